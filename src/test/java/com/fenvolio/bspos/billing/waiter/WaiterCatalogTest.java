/*
 * Tests the waiter catalogue: a waiter is created or edited through WaiterFinder and WaiterDialog,
 * and the PIN is typed twice and saved. openEditor() opens the catalogue and either starts a new
 * waiter (row -1) or selects and edits an existing row. The saved row is checked in the database,
 * where the PIN is stored as md5. A PIN is accepted when the edited waiter already has it and
 * refused when another waiter does.
 */
package com.fenvolio.bspos.billing.waiter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** The waiter catalogue: a waiter with his PIN (stored as MD5), which no other waiter may have. */
class WaiterCatalogTest {

    /**
     * Kept so that after saving, the test can wait for the dialog to close while the catalogue is
     * showing.
     */
    private WaiterFinder finder;

    @BeforeEach
    void open() throws Exception {
        Program.start();
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    /** Opens the catalogue and the editor: new, or the waiter in that row. */
    private WaiterDialog openEditor(int row) {
        Program.menu("sales->restaurant->waiters");
        finder = Ui.await(WaiterFinder.class, d -> true);
        // A negative row means a new waiter; otherwise that row is selected before clicking edit.
        if (row >= 0) {
            Ui.onEdt(() -> Ui.find(finder, JTable.class).setRowSelectionInterval(row, row));
        }
        Ui.click(finder, row >= 0 ? "edit" : "new");
        return Ui.await(WaiterDialog.class, d -> true);
    }

    private static void typePin(WaiterDialog dialog, String pin) {
        // The PIN goes into both the new and the confirm field, so the two always match, and then
        // the waiter is saved.
        Program.type(dialog.getForm(), "newPassword", pin);
        Program.type(dialog.getForm(), "confirmPassword", pin);
        Ui.click(dialog, "save");
    }

    @Test
    void aNewWaiterIsSavedWithHisPin() throws Exception {
        WaiterDialog dialog = openEditor(-1);
        Program.type(dialog.getForm(), "nameField", "Ana");
        typePin(dialog, "1234");
        Ui.await(WaiterFinder.class, d -> !dialog.isShowing());
        // A new waiter is expected active, not allowed to print bills, in company 1, with the PIN
        // stored as md5('1234').
        assertEquals("true false 1", TestDatabase.value("select activo || ' ' || imprime_cuenta || ' ' || empresa_id"
                + " from mesero where nombre = 'Ana' and pin = md5('1234')"));
    }

    @Test
    void aPinIsRefusedOnlyWhenAnotherWaiterHasIt() throws Exception {
        TestDatabase.execute("INSERT INTO mesero(nombre, activo, imprime_cuenta, pin, empresa_id) VALUES"
                + " ('Ana', true, false, md5('1234'), 1), ('Luis', true, false, md5('5678'), 1)");
        // Row 0 is expected to be Ana; her active flag is cleared and she is saved with her own
        // PIN 1234, which is accepted.
        WaiterDialog ana = openEditor(0);
        Ui.onEdt(() -> Program.<JCheckBox>field(ana.getForm(), "activeCheck").setSelected(false));
        typePin(ana, "1234");
        Ui.await(WaiterFinder.class, d -> !ana.isShowing());
        assertEquals(false, TestDatabase.value("select activo from mesero where nombre = 'Ana'"));

        WaiterDialog pedro = openEditor(-1);
        Program.type(pedro.getForm(), "nameField", "Pedro");
        typePin(pedro, "5678");
        // Pedro's PIN 5678 belongs to Luis, so the save is refused with this message and the count
        // stays at the two inserted waiters.
        assertEquals("this pin already exist", Ui.answer(JOptionPane.OK_OPTION));
        assertEquals(2L, TestDatabase.value("select count(*) from mesero"));
    }
}
