/*
 * STAND-IN for the label and receipt printer (and the cash drawer it opens): the device is not rebuilt.
 * The printing facade (MainFrame.cashDrawer) fills each document for real and hands it here; the stand-in
 * writes each print job as a PDF into the folder that the setting "print folder" names (default
 * <user.home>/bspos-print), as <job>-<timestamp>.pdf, so a run or a test can read what was printed.
 * See README, "Stand-ins".
 */
package com.fenvolio.bspos.device;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.logging.Logger;

import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.print.PrintException;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;

/** The printer: prints filled reports. */
public final class LabelPrinter {

    /** Setting with the folder the print jobs are written to. */
    public static final String FOLDER_SETTING = "print folder";

    private static final Logger LOG = Logger.getLogger(LabelPrinter.class.getName());

    private LabelPrinter() {
    }

    /** The folder the print jobs go to. */
    public static File getFolder() {
        String folder = AppContext.settings.get(FOLDER_SETTING);
        return folder == null || folder.isBlank()
                ? new File(System.getProperty("user.home"), "bspos-print") : new File(folder.trim());
    }

    /**
     * Prints {@code copies} copies of the filled report as one job.
     *
     * @return the file the job was written to
     */
    public static synchronized File print(String jobName, JasperPrint print, int copies) throws PrintException {
        if (print == null) {
            throw new PrintException("nothing to print");
        }
        File folder = getFolder();
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new PrintException("cant create print folder: " + folder);
        }
        String name = (jobName == null || jobName.isBlank() ? "print" : jobName.trim()).replaceAll("[^A-Za-z0-9._-]", "_")
                + "-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date());
        File file = new File(folder, name + ".pdf");
        for (int n = 2; file.exists(); n++) {
            file = new File(folder, name + "-" + n + ".pdf");
        }
        JRPdfExporter exporter = new JRPdfExporter();
        exporter.setExporterInput(SimpleExporterInput.getInstance(Collections.nCopies(Math.max(1, copies), print)));
        exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(file));
        try {
            exporter.exportReport();
        } catch (JRException | RuntimeException ex) {
            throw new PrintException("cant print", ex);
        }
        LOG.info("printed " + file);
        return file;
    }
}
