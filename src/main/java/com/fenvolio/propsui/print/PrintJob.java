package com.fenvolio.propsui.print;

import java.awt.BorderLayout;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimplePrintServiceExporterConfiguration;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.view.JasperViewer;

import com.fenvolio.propsui.forms.FormFrame;

/**
 * Un trabajo de impresion de JasperReports: un reporte que se llena en un hilo propio ({@link #getThread()})
 * y que, ya lleno, puede imprimirse, verse o exportarse a PDF.
 * <p>
 * El trabajo es a la vez la ventana interna de vista previa del reporte ({@link FormFrame}): las pantallas
 * lo abren con {@code MainFrame.openFrame(job, ruta)} o lo agregan a su escritorio o panel de vista previa
 * ({@code setBounds(...); setVisible(true); pane.add(job)}), y la ventana muestra el visor de JasperReports en
 * cuanto el reporte esta lleno. Para enviar el reporte por correo, las pantallas
 * esperan el hilo ({@code getThread().join()}), revisan {@link #hasFailed()} y toman {@link #getPdf()}.
 * <p>
 * Uso (la fachada de impresion de la ventana principal):
 * <pre>
 *   PrintJob job = new PrintJob("ticket", () -&gt; PrintJob.fill("/com/.../ticket.jasper", params, dataSource));
 *   job.printAfterFill(false, 1, printerName);   // opcional: mandarlo a la impresora al terminar de llenarlo
 *   job.start();
 * </pre>
 */
public class PrintJob extends FormFrame {

    private static final long serialVersionUID = 1L;
    private static final Logger LOG = Logger.getLogger(PrintJob.class.getName());

    /** Lo que llena el reporte (se corre en el hilo del trabajo). */
    @FunctionalInterface
    public interface Source {
        JasperPrint fill() throws Exception;
    }

    private final String jobName;
    private final Source source;
    private final Thread thread;

    /**
     * Written by the job thread and read by the event thread and by waiters. jasperPrint is set
     * before showViewer is queued, so the viewer always finds it.
     */
    private volatile JasperPrint jasperPrint;
    private volatile Throwable failure;
    private volatile byte[] pdf;

    /**
     * Read by the job thread once filling ends, so printAfterFill only takes effect if called
     * before the fill finishes.
     */
    private volatile boolean printWhenFilled;
    private volatile boolean printDialog;
    private volatile int printCopies = 1;
    private volatile String printerName;

    private final JLabel statusLabel = new JLabel("...", SwingConstants.CENTER);

    /** Trabajo que llena el reporte con {@code source} cuando se llama {@link #start()}. */
    public PrintJob(String name, Source source) {
        // A null name becomes "report" for the title, the job name and the thread name.
        super(name != null ? name : "report");
        this.jobName = name != null ? name : "report";
        this.source = source;
        this.thread = new Thread(this::run, "print-" + this.jobName);
        // Daemon, so a fill still running does not keep the JVM alive at exit.
        this.thread.setDaemon(true);
        setName(this.jobName);
        getContentPane().setLayout(new BorderLayout());
        // The status label stays until the fill ends; on failure it shows the error message.
        getContentPane().add(statusLabel, BorderLayout.CENTER);
        setSize(900, 650);
    }

    /** Trabajo de un reporte ya lleno; el hilo arranca de inmediato (solo prepara la vista previa). */
    public PrintJob(String name, JasperPrint print) {
        this(name, () -> print);
        // Starts at once. A null print still fails with "cant fill report".
        start();
    }

    // ------------------------------------------------------------------ llenado

    /**
     * Carga un reporte compilado ({@code .jasper}) de los recursos; si no esta, compila su {@code .jrxml}.
     */
    public static JasperReport loadReport(String resource) throws PrintException {
        // ".jrxml" is 6 characters, so "a/b.jrxml" becomes "a/b.jasper". Any other name is used as
        // is.
        String jasper = resource.endsWith(".jrxml") ? resource.substring(0, resource.length() - 6) + ".jasper" : resource;
        try (InputStream in = PrintJob.class.getResourceAsStream(jasper)) {
            // A missing .jasper falls through to compiling. A .jasper that exists but cannot be
            // read is thrown without trying the .jrxml.
            if (in != null) {
                return (JasperReport) JRLoader.loadObject(in);
            }
        } catch (Exception ex) {
            throw new PrintException("cant load report", ex);
        }
        // ".jasper" is 7 characters, so "x.jasper" becomes "x.jrxml". A name with no extension
        // gets ".jrxml" appended. The report is compiled again on every call.
        String jrxml = jasper.endsWith(".jasper") ? jasper.substring(0, jasper.length() - 7) + ".jrxml" : jasper + ".jrxml";
        try (InputStream in = PrintJob.class.getResourceAsStream(jrxml)) {
            if (in == null) {
                throw new PrintException("report not found: " + resource);
            }
            return JasperCompileManager.compileReport(in);
        } catch (PrintException ex) {
            // Rethrown as is, so "report not found" is not wrapped as "cant load report".
            throw ex;
        } catch (Exception ex) {
            throw new PrintException("cant load report", ex);
        }
    }

    /** Llena un reporte de los recursos con sus parametros y su fuente de datos (null: un renglon vacio). */
    public static JasperPrint fill(String resource, Map<String, Object> parameters, JRDataSource data)
            throws PrintException {
        JasperReport report = loadReport(resource);
        try {
            // The parameters are copied, so the caller's map is never modified by the fill. With
            // null data, JREmptyDataSource gives one empty record.
            return JasperFillManager.fillReport(report,
                    parameters != null ? new HashMap<>(parameters) : new HashMap<>(),
                    data != null ? data : new JREmptyDataSource());
        } catch (JRException ex) {
            throw new PrintException("cant fill report", ex);
        }
    }

    /** Llena un reporte de los recursos con una conexion JDBC (reportes con consulta propia). */
    public static JasperPrint fill(String resource, Map<String, Object> parameters, java.sql.Connection connection)
            throws PrintException {
        JasperReport report = loadReport(resource);
        try {
            return JasperFillManager.fillReport(report,
                    parameters != null ? new HashMap<>(parameters) : new HashMap<>(), connection);
        } catch (JRException ex) {
            throw new PrintException("cant fill report", ex);
        }
    }

    /** Pide que el reporte se mande a la impresora en cuanto este lleno. */
    public PrintJob printAfterFill(boolean showPrintDialog, int copies, String printer) {
        this.printWhenFilled = true;
        this.printDialog = showPrintDialog;
        // Counts below 1 become 1.
        this.printCopies = Math.max(1, copies);
        this.printerName = printer;
        return this;
    }

    /** Arranca el hilo del trabajo (una sola vez). */
    public synchronized PrintJob start() {
        if (thread.getState() == Thread.State.NEW) {
            thread.start();
        }
        return this;
    }

    private void run() {
        try {
            // Runs on the job thread. Any Throwable, including Errors, is recorded as the failure.
            JasperPrint filled = source.fill();
            if (filled == null) {
                throw new PrintException("cant fill report");
            }
            jasperPrint = filled;
            // Printing runs on the job thread before the viewer. A print failure marks the job
            // failed and no viewer is shown, though jasperPrint stays set.
            if (printWhenFilled) {
                doPrint(filled, printDialog, printCopies, printerName);
            }
            // Swing components are changed only on the event thread.
            SwingUtilities.invokeLater(this::showViewer);
        } catch (Throwable ex) {
            failure = ex;
            LOG.log(Level.SEVERE, "print job " + jobName + " failed", ex);
            SwingUtilities.invokeLater(() -> {
                // Falls back to toString when the exception has no message.
                statusLabel.setText(ex.getMessage() != null ? ex.getMessage() : ex.toString());
                getContentPane().revalidate();
                getContentPane().repaint();
            });
        }
    }

    private void showViewer() {
        getContentPane().removeAll();
        getContentPane().add(new JRViewer(jasperPrint), BorderLayout.CENTER);
        getContentPane().revalidate();
        getContentPane().repaint();
    }

    // ------------------------------------------------------------------ estado

    /** El hilo que llena (e imprime) el reporte; las pantallas lo esperan con {@code join()}. */
    public Thread getThread() {
        return thread;
    }

    /** Verdadero si el llenado o la impresion fallaron. */
    public boolean hasFailed() {
        return failure != null;
    }

    public Throwable getFailure() {
        return failure;
    }

    public boolean isDone() {
        // Also true when the job failed; false before start.
        return thread.getState() == Thread.State.TERMINATED;
    }

    public String getJobName() {
        return jobName;
    }

    /** Espera a que el reporte este lleno y lo devuelve. */
    public JasperPrint getJasperPrint() throws PrintException {
        waitFor();
        return jasperPrint;
    }

    /** Espera el hilo del trabajo; lanza PrintException si fallo. */
    public void waitFor() throws PrintException {
        // Starts the job if needed and blocks the calling thread, the event thread included, until
        // filling and any printing end.
        start();
        try {
            thread.join();
        } catch (InterruptedException ex) {
            // Restores the interrupt flag for the caller.
            Thread.currentThread().interrupt();
            throw new PrintException("cant print", ex);
        }
        if (failure != null) {
            // Failures that are not PrintException are wrapped, keeping the cause.
            throw failure instanceof PrintException ? (PrintException) failure : new PrintException("cant print", failure);
        }
    }

    // ------------------------------------------------------------------ salidas

    /** El reporte en PDF (espera a que este lleno); null si el trabajo fallo. */
    public byte[] getPdf() {
        // Cached after the first export. Two first calls at the same time may each export, and the
        // last one stored wins.
        byte[] bytes = pdf;
        if (bytes != null) {
            return bytes;
        }
        try {
            JasperPrint filled = getJasperPrint();
            bytes = JasperExportManager.exportReportToPdf(filled);
            pdf = bytes;
            return bytes;
        } catch (PrintException | JRException ex) {
            // A failed export also makes hasFailed true, even if the fill succeeded, unless an
            // earlier failure is already recorded.
            if (failure == null) {
                failure = ex;
            }
            LOG.log(Level.SEVERE, "cant export " + jobName + " to pdf", ex);
            return null;
        }
    }

    public byte[] getOutput() {
        return getPdf();
    }

    public byte[] getBytes() {
        return getPdf();
    }

    /** Guarda el reporte en un archivo PDF. */
    public void exportPdf(File file) throws PrintException {
        try {
            JasperExportManager.exportReportToPdfFile(getJasperPrint(), file.getAbsolutePath());
        } catch (JRException ex) {
            throw new PrintException("cant export report", ex);
        }
    }

    /** Manda el reporte a la impresora predeterminada, con o sin el dialogo de impresion. */
    public boolean print(boolean showPrintDialog) throws PrintException {
        // A null printer and 1 copy take the JasperPrintManager path in doPrint.
        return doPrint(getJasperPrint(), showPrintDialog, 1, null);
    }

    /** Manda el reporte a una impresora por su nombre (null: la predeterminada), con copias. */
    public boolean print(String printer, int copies) throws PrintException {
        return doPrint(getJasperPrint(), false, copies, printer);
    }

    /** Imprime el reporte (en lugar de la pantalla) con el dialogo de impresion. */
    @Override
    public void print() {
        // Prints the report instead of the screen. It waits for the fill and shows errors to the
        // user instead of throwing.
        try {
            print(true);
        } catch (PrintException ex) {
            LOG.log(Level.SEVERE, ex.getMessage(), ex);
            javax.swing.JOptionPane.showMessageDialog(this, ex.getMessage(), jobName,
                    javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }

    private static boolean doPrint(JasperPrint filled, boolean showDialog, int copies, String printer)
            throws PrintException {
        try {
            // An empty report is not sent; false tells the caller nothing was printed.
            if (filled.getPages().isEmpty()) {
                return false;
            }
            // The default printer with one copy uses JasperPrintManager. A named printer or
            // several copies go through the exporter with a Copies attribute.
            if (printer == null && copies <= 1) {
                return JasperPrintManager.printReport(filled, showDialog);
            }
            // Throws for an unknown printer name. With no default service, service is null and the
            // exporter is given no printer.
            PrintService service = findService(printer);
            PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
            attributes.add(new Copies(Math.max(1, copies)));
            SimplePrintServiceExporterConfiguration configuration = new SimplePrintServiceExporterConfiguration();
            if (service != null) {
                configuration.setPrintService(service);
            }
            configuration.setPrintRequestAttributeSet(attributes);
            configuration.setDisplayPrintDialog(showDialog);
            // The page setup dialog is never shown.
            configuration.setDisplayPageDialog(false);
            JRPrintServiceExporter exporter = new JRPrintServiceExporter();
            exporter.setExporterInput(new SimpleExporterInput(filled));
            exporter.setConfiguration(configuration);
            exporter.exportReport();
            return true;
        } catch (JRException ex) {
            throw new PrintException("cant print", ex);
        }
    }

    private static PrintService findService(String printer) throws PrintException {
        if (printer == null || printer.isBlank()) {
            return PrintServiceLookup.lookupDefaultPrintService();
        }
        for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
            // Names match ignoring case; the first match wins.
            if (service.getName().equalsIgnoreCase(printer)) {
                return service;
            }
        }
        throw new PrintException("printer not found: " + printer);
    }

    /** Abre el reporte en la ventana de vista previa de JasperReports (sin cerrar la aplicacion). */
    public void preview() throws PrintException {
        final JasperPrint filled = getJasperPrint();
        // false keeps the JVM running when the viewer closes. The caller blocks until the report
        // is filled.
        SwingUtilities.invokeLater(() -> JasperViewer.viewReport(filled, false));
    }
}
