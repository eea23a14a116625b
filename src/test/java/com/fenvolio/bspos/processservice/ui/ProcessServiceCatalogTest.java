/*
 * Creates a process service through the browser's new dialog (name, cost, priority, charge type
 * and the supervise toggle), saves it and checks the proceso row, then opens it again with edit,
 * toggles active and checks that false was stored. proceso holds only this one row, which lets
 * single-value queries and a select of row 0 find it.
 */
package com.fenvolio.bspos.processservice.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.propsbs.processservice.domain.ChargeType;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** The workshop's process services: a new one with its priority, cost and charge type, and its edit. */
class ProcessServiceCatalogTest {

    @BeforeEach
    void start() throws Exception {
        Program.start();
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    @Test
    void aProcessIsSavedAndEdited() throws Exception {
        Program.menu("sales->process order->process service");
        // The browser is opened from the menu and awaited before its buttons are used.
        ProcessServiceBrowser browser = Ui.await(ProcessServiceBrowser.class, d -> true);
        Ui.click(browser, "new");
        ProcessServiceDialog dialog = Ui.await(ProcessServiceDialog.class, d -> true);
        Program.type(dialog.getForm(), "nameField", "Templado");
        // The numeric field holds the cost, as the 35.50 in the assertion shows.
        Program.type(dialog.getForm(), "numericField", "35.50");
        // The spinner and the combo are Swing components, so they are set on the EDT.
        Ui.onEdt(() -> {
            Program.<JSpinner>field(dialog.getForm(), "priorityField").setValue(20);
            Program.<JComboBox<?>>field(dialog.getForm(), "categoryCombo").setSelectedItem(ChargeType.PER_SERVICE);
        });
        // This click turns supervisado on, as the assertion expects true.
        Ui.click(dialog, "supervice");
        Ui.click(dialog, "save");
        // Saving closes the dialog; waiting for that keeps the query from running before the save.
        Ui.await(ProcessServiceBrowser.class, d -> !dialog.isShowing());
        // costo is cast to numeric(8,2) so the text is 35.50 whatever scale is stored; activo is
        // true although the test never touched it.
        assertEquals("Templado|20|35.50|true|true|PER_SERVICE", TestDatabase.value("select nombre || '|' || prioridad || '|'"
                + " || costo::numeric(8,2) || '|' || supervisado || '|' || activo || '|' || tipo_cobro from proceso"));

        JTable table = Ui.find(browser, JTable.class);
        // Row 0 is the one saved process, selected so edit opens it.
        Ui.onEdt(() -> table.setRowSelectionInterval(0, 0));
        Ui.click(browser, "edit");
        ProcessServiceDialog edit = Ui.await(ProcessServiceDialog.class, d -> true);
        // The click switches active from true to false.
        Ui.click(edit, "active");
        Ui.click(edit, "save");
        Ui.await(ProcessServiceBrowser.class, d -> !edit.isShowing());
        assertEquals(false, TestDatabase.value("select activo from proceso"));
    }
}
