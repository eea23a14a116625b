/*
 * Runs pg_dump as a child process to write one database, in PostgreSQL's compressed custom format,
 * into a timestamped file in the given folder; if the tool fails, the file is removed and the
 * tool's own output is reported.
 */
package com.fenvolio.propsbs.backup;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;

/** Respaldo de la base de datos con pg_dump, en formato comprimido de PostgreSQL. */
public class BackupWriter {

    /**
     * Escribe el respaldo en la carpeta y regresa el archivo creado
     * (<base de datos>_<aaaaMMdd_HHmmss>.backup).
     */
    public File write(String folder, String host, String user, String password, String database)
            throws IOException, InterruptedException, AppException {
        // The second-resolution timestamp keeps repeated backups of the same database from
        // overwriting one another.
        File file = new File(folder, database + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".backup");
        ProcessBuilder builder = new ProcessBuilder("pg_dump", "-h", host,
                "-p", AppContext.port == null ? "5432" : AppContext.port, "-U", user,
                "-F", "c", "-f", file.getAbsolutePath(), database);
        // The password goes through PGPASSWORD, so pg_dump never waits for a prompt.
        builder.environment().put("PGPASSWORD", password == null ? "" : password);
        builder.redirectErrorStream(true);
        Process process = builder.start();
        // The whole output is read before waitFor, so the child cannot block on a full pipe.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A non-zero exit deletes any partial file and keeps the merged output as the cause.
        if (process.waitFor() != 0) {
            file.delete();
            throw new AppException("backup was not made", new IOException(output));
        }
        return file;
    }
}
