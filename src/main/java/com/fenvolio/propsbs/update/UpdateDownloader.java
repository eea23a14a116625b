package com.fenvolio.propsbs.update;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.fenvolio.propsbs.checksum.ChecksumIndex;
import com.fenvolio.propsbs.config.AppPaths;
import com.fenvolio.propsbs.context.AppContext;

/**
 * Consulta el servidor de actualizaciones (configuracion "update server") y
 * descarga la version mas reciente en la carpeta del programa:
 * <ul>
 * <li>{server}/{sistema}/latest: numero de la version mas reciente</li>
 * <li>{server}/{sistema}/{version}/{so}/version: indice "ruta huella" de los archivos</li>
 * <li>{server}/{sistema}/{version}/{so}/{ruta}: cada archivo</li>
 * </ul>
 * En Windows se descarga setupUpdate.exe; en los demas Update.jar y la carpeta update/.
 */
public class UpdateDownloader implements Runnable {

    private final int system;
    private final int version;
    private Integer latestVersion;
    private Exception failure;

    /**
     * @param system  identificador del sistema en el servidor de actualizaciones
     * @param version version instalada
     */
    public UpdateDownloader(int system, int version) {
        this.system = system;
        this.version = version;
    }

    private static String server() {
        String url = AppContext.settings.get("update server");
        if (url == null || url.isBlank()) {
            return null;
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private static String os() {
        // The name is lowercased to match the server folder and the "windows" check in run. With
        // no known system, linux is used.
        return AppContext.operatingSystem == null ? "linux" : AppContext.operatingSystem.toLowerCase();
    }

    private HttpResponse<InputStream> get(String path) throws IOException, InterruptedException {
        // A new client is built per request: 10 seconds to connect, 5 minutes for the whole
        // response.
        HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
        HttpResponse<InputStream> response = client.send(HttpRequest.newBuilder(URI.create(server() + path))
                .timeout(Duration.ofMinutes(5)).GET().build(), HttpResponse.BodyHandlers.ofInputStream());
        // Any status other than 200 closes the body and fails, so an error page is never written
        // as a file.
        if (response.statusCode() != 200) {
            response.body().close();
            throw new IOException("update server answered " + response.statusCode() + " for " + path);
        }
        return response;
    }

    /**
     * Consulta la version mas reciente en el servidor.
     *
     * @param quiet una falla solo se registra con nivel bajo
     * @return el servidor respondio
     */
    public boolean checkAvailable(boolean quiet) {
        if (server() == null) {
            return false;
        }
        try (InputStream in = get("/" + system + "/latest").body()) {
            // The body must be just a number. Any other text throws, and the catch reports that
            // the server is not available.
            latestVersion = Integer.valueOf(new String(in.readAllBytes()).trim());
            return true;
        } catch (Exception ex) {
            Logger.getGlobal().log(quiet ? Level.FINE : Level.WARNING, "update server not available", ex);
            return false;
        }
    }

    /** El servidor tiene una version mas reciente que la instalada. */
    public boolean checkForUpdate(boolean quiet) {
        // The comparison only runs when the check succeeded, so latestVersion is not null there.
        return checkAvailable(quiet) && latestVersion > version;
    }

    public Integer getLatestVersion() {
        return latestVersion;
    }

    /** La falla de la ultima descarga, o null. */
    public Exception getFailure() {
        return failure;
    }

    /** Descarga el indice y los archivos de la version mas reciente. */
    @Override
    public void run() {
        failure = null;
        try {
            // latestVersion must already be set by checkAvailable or checkForUpdate.
            String base = "/" + system + "/" + latestVersion + "/" + os() + "/";
            Path dir = new File(AppPaths.appDir).toPath();
            Path index = dir.resolve(ChecksumIndex.FILE_NAME);
            download(base + ChecksumIndex.FILE_NAME, index);
            List<String> files = new ArrayList<>();
            for (String line : Files.readAllLines(index)) {
                // Each line ends in a space and the hash. The path is everything before the last
                // space, so paths may contain spaces. Lines without a space are skipped.
                int space = line.trim().lastIndexOf(' ');
                if (space > 0) {
                    files.add(line.trim().substring(0, space).trim());
                }
            }
            if (!os().equals("windows")) {
                files.add("Update.jar");
            }
            for (String file : files) {
                download(base + file, dir.resolve(file));
            }
        } catch (Exception ex) {
            // Files downloaded before the failure stay written. The exception is kept for
            // getFailure.
            failure = ex;
            Logger.getGlobal().log(Level.SEVERE, "update download failed", ex);
        }
    }

    private void download(String path, Path target) throws IOException, InterruptedException {
        // This creates any subfolders that the index path needs.
        Files.createDirectories(target.toAbsolutePath().getParent());
        try (InputStream in = get(path).body()) {
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
