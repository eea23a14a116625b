/*
 * STAND-IN for the vendor portal, which is not available. A small HTTP/JSON server on this machine:
 *   POST /api/installations               registers an installation: 400 with a message when a required
 *                                         field is empty, else 201 with a new token
 *   GET  /api/installations/{id}/status   with "Authorization: Bearer <token>": 200 {notice, message},
 *                                         401 for an unknown token
 * Start: java -cp "target/bspos.jar:target/lib/*" com.fenvolio.bspos.portal.PortalServer PORT ["notice text"]
 * and set the setting "portal url" to http://localhost:PORT. See README, "Stand-ins".
 */
package com.fenvolio.bspos.portal;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PortalServer {

    private static final String[] REQUIRED = { "installationId", "businessName", "contactName", "phone", "email",
            "city", "state" };

    private final HttpServer server;
    private final String notice;
    /** token -> installation id */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public PortalServer(int port, String notice) throws IOException {
        this.notice = notice;
        this.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/installations", this::handle);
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

    /** The installations registered so far, by token. */
    public Map<String, String> getRegistrations() {
        return tokens;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, Object> reply = new LinkedHashMap<>();
        int status;
        if (exchange.getRequestMethod().equals("POST") && path.equals("/api/installations")) {
            Map<String, Object> body = JsonUtil.parse(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8));
            String missing = null;
            for (String field : REQUIRED) {
                Object value = body.get(field);
                if (missing == null && (value == null || value.toString().isBlank())) {
                    missing = field;
                }
            }
            if (missing != null) {
                status = 400;
                reply.put("message", "missing " + missing);
            } else {
                String token = UUID.randomUUID().toString();
                tokens.put(token, body.get("installationId").toString());
                status = 201;
                reply.put("token", token);
            }
        } else if (exchange.getRequestMethod().equals("GET") && path.endsWith("/status")) {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth == null ? null : auth.replaceFirst("^Bearer ", "");
            String id = path.substring("/api/installations/".length(), path.length() - "/status".length());
            if (token == null || !id.equals(tokens.get(token))) {
                status = 401;
                reply.put("message", "unknown installation");
            } else {
                status = 200;
                reply.put("notice", notice != null);
                reply.put("message", notice);
            }
        } else {
            status = 404;
        }
        byte[] bytes = JsonUtil.encode(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        PortalServer server = new PortalServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        server.start();
        System.out.println("portal on http://localhost:" + server.getPort());
    }
}
