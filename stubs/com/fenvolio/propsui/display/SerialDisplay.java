/*
 * STAND-IN for the customer pole display on a serial port (com.fenvolio.propsui.display.SerialDisplay):
 * the device is not rebuilt. It keeps the text the sale window shows (two lines of 20 characters) so a
 * run or a test can read it with getText(), and logs each change. See README, "Stand-ins".
 */
package com.fenvolio.propsui.display;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Customer display: 40 characters (two lines of 20). */
public class SerialDisplay {

    /** Characters the display shows. */
    public static final int SIZE = 40;

    private final String port;
    private boolean open;
    private String text = "";

    public SerialDisplay(String port) {
        this.port = port;
    }

    /** Opens the display's port; the stand-in always succeeds. */
    public void open() {
        open = true;
    }

    public boolean isOpen() {
        return open;
    }

    public void close() {
        open = false;
    }

    public String getPort() {
        return port;
    }

    /** Shows a message: the first 40 characters, padded with blanks. */
    public void write(String message) {
        String shown = String.format("%-" + SIZE + "." + SIZE + "s", message == null ? "" : message);
        text = shown;
        Logger.getLogger(SerialDisplay.class.getName()).log(Level.FINE, "display [{0}] {1}", new Object[] {port, shown});
    }

    /** Blanks the display. */
    public void clear() {
        write("");
    }

    /** What the display shows now. */
    public String getText() {
        return text;
    }
}
