package com.fenvolio.propsbs.checksum;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fenvolio.propsbs.config.AppPaths;

/**
 * El indice de huellas de los archivos de una actualizacion: el archivo
 * "version" que se descarga con ella, una linea "ruta huella" por archivo, buscado por el nombre del archivo.
 */
public class ChecksumIndex {

    public static final String FILE_NAME = "version";

    private final Map<String, String> checksums = new LinkedHashMap<>();

    public ChecksumIndex() throws IOException {
        // appDir already ends with a separator, so the name is appended directly.
        this(new File(AppPaths.appDir + FILE_NAME));
    }

    public ChecksumIndex(File file) throws IOException {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            // The line is split at its last space, so a path that contains spaces keeps them. For
            // example, "lib/my app.jar ab12" is stored as "my app.jar" with the value "ab12".
            // Lines without a space are skipped. Only the file name is kept, so when two paths
            // share a name the later line wins.
            int space = line.lastIndexOf(' ');
            if (space > 0) {
                checksums.put(new File(line.substring(0, space).trim()).getName(), line.substring(space + 1));
            }
        }
    }

    /** La huella esperada del archivo, o null si el indice no lo tiene. */
    public String checksumOf(String name) {
        return checksums.get(name);
    }

    /** Numero de archivos del indice. */
    public int getSize() {
        return checksums.size();
    }

    public Iterable<String> getNames() {
        return checksums.keySet();
    }
}
