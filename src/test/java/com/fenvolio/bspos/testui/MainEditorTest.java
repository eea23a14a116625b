/*
 * Starts two windows through their own main methods and checks them: the report editor adds a text
 * element, exports it to a JRXML file in the working directory and opens a Jasper preview, and the
 * prototype main window shows its desktop pane. Each test disposes its windows on the event
 * thread, and cleanUp closes any window still open and deletes the exported file, so a later run
 * cannot pass on a file left behind.
 */
package com.fenvolio.bspos.testui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.main.PrincipalA;
import com.fenvolio.testsupport.Ui;

import net.sf.jasperreports.view.JasperViewer;

/** The two windows with their own main: the report editor and the prototype main window. */
class MainEditorTest {

    /**
     * The path is relative, so it is the file the editor's export writes into the working
     * directory.
     */
    private final File report = new File("mi_reporte.jrxml");

    @AfterEach
    void cleanUp() {
        Ui.closeAll();
        report.delete();
    }

    @Test
    void theReportEditorExportsAndPreviewsItsReport() throws Exception {
        MainEditor.main(new String[0]);
        MainEditor editor = Ui.await(MainEditor.class, f -> true);
        assertEquals("Editor Gráfico de Reportes Jasper", editor.getTitle());
        Ui.click(editor, "Agregar Texto");
        Ui.click(editor, "Exportar JRXML");
        assertEquals("JRXML exportado correctamente.", Ui.answer(JOptionPane.OK_OPTION));
        // The text element added a moment before is exported with its default content in a CDATA
        // section.
        assertTrue(Files.readString(report.toPath()).contains("<![CDATA[Texto...]]>"));
        Ui.click(editor, "Vista Previa");
        JasperViewer viewer = Ui.await(JasperViewer.class, v -> true);
        Ui.onEdt(viewer::dispose);
        Ui.onEdt(editor::dispose);
    }

    @Test
    void thePrototypeMainWindowStarts() {
        PrincipalA.main(new String[0]);
        PrincipalA window = Ui.await(PrincipalA.class, f -> true);
        assertTrue(window.getDesktopPane().isShowing());
        Ui.onEdt(((JFrame) window)::dispose);
    }
}
