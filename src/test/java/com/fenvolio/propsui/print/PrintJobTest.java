/*
 * Checks PrintJob: a job is given a name and a fill step, start() runs that step on the job's own
 * thread, and the test waits by joining that thread. A good fill exposes a PDF and the filled
 * JasperPrint. A failing fill sets hasFailed, leaves no PDF, and makes waitFor throw
 * PrintException.
 */
package com.fenvolio.propsui.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

import org.junit.jupiter.api.Test;

/** Un trabajo de impresion llena su reporte en su hilo y lo entrega en PDF; los fallos se reportan. */
class PrintJobTest {

    /**
     * A minimal report compiled inside the test: one title band with a single static text, so
     * filling it with an empty data source yields one page.
     */
    private static final String REPORT = "<?xml version=\"1.0\"?>"
            + "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\" name=\"smoke\""
            + " pageWidth=\"200\" pageHeight=\"200\" columnWidth=\"180\" leftMargin=\"10\" rightMargin=\"10\""
            + " topMargin=\"10\" bottomMargin=\"10\"><title><band height=\"30\"><staticText>"
            + "<reportElement x=\"0\" y=\"0\" width=\"100\" height=\"20\"/><text><![CDATA[Hola]]></text>"
            + "</staticText></band></title></jasperReport>";

    @Test
    void fillsInItsThreadAndExportsPdf() throws Exception {
        JasperReport report = JasperCompileManager.compileReport(
                new ByteArrayInputStream(REPORT.getBytes(StandardCharsets.UTF_8)));
        // The supplier calls JasperFillManager itself, so the test controls the fill step.
        PrintJob job = new PrintJob("smoke",
                () -> JasperFillManager.fillReport(report, new HashMap<>(), new JREmptyDataSource())).start();
        // Joining the job's thread makes the checks that follow see the finished result.
        job.getThread().join();

        assertFalse(job.hasFailed());
        byte[] pdf = job.getPdf();
        assertNotNull(pdf);
        // A PDF file starts with the ASCII bytes "%PDF".
        assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.US_ASCII));
        JasperPrint filled = job.getJasperPrint();
        assertEquals(1, filled.getPages().size());
    }

    @Test
    void aFailedFillIsReported() throws Exception {
        // The cast picks the fill overload that takes a data source, since a bare null would match
        // more than one; the missing .jasper path makes the fill fail.
        PrintJob job = new PrintJob("broken", () -> PrintJob.fill("/no/such/report.jasper", null,
                (net.sf.jasperreports.engine.JRDataSource) null)).start();
        job.getThread().join();

        assertTrue(job.hasFailed());
        assertNull(job.getPdf());
        // A failed job gives no PDF, and waitFor raises the failure as PrintException.
        assertThrows(PrintException.class, job::waitFor);
    }
}
