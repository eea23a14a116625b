package com.fenvolio.propsbs.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copia de flujos. */
public final class StreamUtils {

    private StreamUtils() {
    }

    /** Copia todo lo que queda en {@code in} a {@code out}; devuelve los bytes copiados. */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        // Unlike DateUtil.copy, this flushes the output. Neither stream is closed.
        out.flush();
        return total;
    }
}
