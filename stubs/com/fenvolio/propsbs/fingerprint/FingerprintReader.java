/*
 * STAND-IN for the fingerprint reader device of the time clock (com.fenvolio.propsbs.fingerprint.FingerprintReader):
 * the reader is not rebuilt. Like the enrolment stand-in (bspos.footprint.FootprintReadingFrame), a finger
 * placed on the reader is the image file that the setting "fingerprint image" names: while started, the
 * stand-in watches that file and, each time it is written, reads its bytes and reports the employee whose
 * registered print (empleado.huella) has those bytes (Empleado.findByFootprint). See README, "Stand-ins".
 */
package com.fenvolio.propsbs.fingerprint;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import com.fenvolio.propsbs.persist.Empleado;
import com.fenvolio.propsbs.prefs.UserPreferences;

/** The time clock's fingerprint reader: reports each finger read to its observer. */
public class FingerprintReader {

    /** Setting with the image file that stands for the finger on the reader. */
    public static final String IMAGE_SETTING = "fingerprint image";

    private static final Logger LOG = Logger.getLogger(FingerprintReader.class.getName());
    private static final long POLL_MILLIS = 300;

    private final FingerprintObserver observer;
    private final UserPreferences settings;
    private volatile boolean running;
    private Thread thread;

    public FingerprintReader(FingerprintObserver observer, UserPreferences settings) {
        this.observer = observer;
        this.settings = settings;
    }

    /** Starts reading: a finger already on the reader (the file as it is now) is not read. */
    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        thread = new Thread(this::watch, "fingerprint-reader");
        thread.setDaemon(true);
        thread.start();
    }

    /** Stops reading. */
    public synchronized void stop() {
        running = false;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    private void watch() {
        FileTime seen = modified(imageFile());
        FileTime candidate = null;
        while (running) {
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException ex) {
                return;
            }
            Path file = imageFile();
            FileTime current = modified(file);
            if (current == null || current.equals(seen)) {
                candidate = null;
                continue;
            }
            // the file is read once it stays unchanged for one poll (not while it is being written)
            if (!current.equals(candidate)) {
                candidate = current;
                continue;
            }
            seen = current;
            candidate = null;
            read(file);
        }
    }

    private void read(Path file) {
        try {
            byte[] finger = Files.readAllBytes(file);
            List<Empleado> found = Empleado.findByFootprint(finger);
            if (found.isEmpty()) {
                LOG.info("fingerprint not registered: " + file);
                return;
            }
            Empleado employee = found.get(0);
            SwingUtilities.invokeLater(() -> {
                if (running) {
                    observer.onEmployeeIdentified(employee);
                }
            });
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "fingerprint reader: " + ex.getMessage(), ex);
        }
    }

    private Path imageFile() {
        String path = settings == null ? null : settings.get(IMAGE_SETTING);
        return path == null || path.isBlank() ? null : Paths.get(path.trim());
    }

    private static FileTime modified(Path file) {
        try {
            return file != null && Files.isRegularFile(file) ? Files.getLastModifiedTime(file) : null;
        } catch (java.io.IOException ex) {
            return null;
        }
    }
}
