/*
 * STAND-IN for the maker's update server, which is not available. A small HTTP server on this
 * machine that serves the updates kept in a folder, in the protocol UpdateDownloader speaks:
 *   GET /{system}/latest                      the highest version folder under {folder}/{system}/
 *   GET /{system}/{version}/{os}/version      "path checksum" of every file of that folder but Update.jar
 *   GET /{system}/{version}/{os}/{path}       the file
 * Start: java -cp "target/bspos.jar:target/lib/*" com.fenvolio.propsbs.update.UpdateServer PORT FOLDER
 * and set the setting "update server" to http://localhost:PORT. See README, "Stand-ins".
 */
package com.fenvolio.propsbs.update;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.fenvolio.propsbs.util.DateUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class UpdateServer {

    private final HttpServer server;
    private final Path root;

    public UpdateServer(int port, File folder) throws IOException {
        this.root = folder.toPath().toAbsolutePath().normalize();
        this.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().replaceFirst("^/", "").split("/", 4);
        byte[] body;
        try {
            if (parts.length == 2 && parts[1].equals("latest")) {
                try (Stream<Path> versions = Files.list(root.resolve(parts[0]))) {
                    body = String.valueOf(versions.map(p -> p.getFileName().toString())
                            .filter(n -> n.matches("\\d+")).mapToInt(Integer::parseInt).max().orElseThrow())
                            .getBytes(StandardCharsets.UTF_8);
                }
            } else if (parts.length == 4 && parts[3].equals("version")) {
                Path dir = root.resolve(parts[0]).resolve(parts[1]).resolve(parts[2]);
                StringBuilder index = new StringBuilder();
                try (Stream<Path> files = Files.walk(dir)) {
                    List<Path> list = files.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
                    for (Path file : list) {
                        String name = dir.relativize(file).toString().replace(File.separatorChar, '/');
                        if (!name.equals("Update.jar")) {
                            index.append(name).append(' ').append(DateUtil.fileStamp(file.toFile())).append('\n');
                        }
                    }
                }
                body = index.toString().getBytes(StandardCharsets.UTF_8);
            } else if (parts.length == 4) {
                Path file = root.resolve(parts[0]).resolve(parts[1]).resolve(parts[2]).resolve(parts[3]).normalize();
                if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                    throw new IOException("not found");
                }
                body = Files.readAllBytes(file);
            } else {
                throw new IOException("not found");
            }
        } catch (Exception ex) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        UpdateServer server = new UpdateServer(Integer.parseInt(args[0]), new File(args[1]));
        server.start();
        System.out.println("update server on http://localhost:" + server.getPort() + " serving " + args[1]);
    }
}
