package com.fenvolio.propsbs.config;

import java.io.File;

/** Carpetas de la instalacion. */
public final class AppPaths {

    /** Carpeta de trabajo del programa, con separador final: ahi se descargan las actualizaciones */
    public static String appDir = new File(System.getProperty("user.dir")).getAbsolutePath() + File.separator;

    /**
     * This class only holds static values. appDir is not final and can be reassigned.
     */
    private AppPaths() {
    }
}
