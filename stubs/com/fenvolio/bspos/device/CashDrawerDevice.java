/*
 * STAND-IN for the cash drawer (the pulse the receipt printer sends to open it): the device is not rebuilt.
 * Each pulse appends a line with its time to cash-drawer.log in the print folder (the setting "print folder",
 * see LabelPrinter), so a run or a test can see that the drawer was opened. See README, "Stand-ins".
 */
package com.fenvolio.bspos.device;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

import com.fenvolio.propsui.print.PrintException;

/** The cash drawer: opens on a pulse. */
public final class CashDrawerDevice {

    /** The file in the print folder where each pulse is written. */
    public static final String LOG_FILE = "cash-drawer.log";

    private static final Logger LOG = Logger.getLogger(CashDrawerDevice.class.getName());

    private CashDrawerDevice() {
    }

    /** The file the pulses are written to. */
    public static File getLogFile() {
        return new File(LabelPrinter.getFolder(), LOG_FILE);
    }

    /**
     * Sends the opening pulse to the drawer.
     *
     * @return the file the pulse was written to
     */
    public static synchronized File pulse() throws PrintException {
        File folder = LabelPrinter.getFolder();
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new PrintException("cant create print folder: " + folder);
        }
        File file = getLogFile();
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " open\n";
        try {
            Files.write(file.toPath(), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND);
        } catch (IOException ex) {
            throw new PrintException("cant open cash drawer", ex);
        }
        LOG.info("cash drawer opened");
        return file;
    }
}
