/*
 * Drives the supplier credit and debit note screens. Notes are entered through their dialogs from
 * the purchase menu. The cancel screen lists active notes on two tabs and cancels the selected one
 * after a confirmation. Each test starts the program and inserts supplier 5 so the provider field
 * can find it by id, and results are read back from the note tables.
 */
package com.fenvolio.bspos.notes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.provider.ProviderField;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** The supplier notes (purchase, provider): a credit and a debit note are saved, listed and cancelled. */
class SupplierNotesTest {

    @BeforeEach
    void start() throws Exception {
        Program.start();
        // The id is given explicitly so the dialogs can find the supplier by typing 5.
        TestDatabase.execute("insert into proveedor(id, nombre, activo) values (5, 'Abarrotes Sur', true)");
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    /** Fills the note dialog for supplier 5 (its id and Enter), saves it and waits for it to close. */
    private static void saveNote(Window dialog, String description, String amount) {
        // The provider field's code text field takes the supplier id, and the field reacts to
        // Enter through its key listeners.
        JTextField code = Program.<ProviderField>field(dialog, "providerField").getCodeField();
        Ui.onEdt(() -> {
            code.setText("5");
            // The Enter press is handed straight to each listener on the event dispatch thread
            // rather than posted, so it reaches them without keyboard focus.
            KeyEvent enter = new KeyEvent(code, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : code.getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
        Program.type(dialog, "descriptionField", description);
        Program.type(dialog, "amountField", amount);
        Ui.click(dialog, "save");
        // Waits up to 100 × 100 ms = 10 s for the dialog to close and returns either way; the
        // assertions that follow show whether the save went through.
        for (int i = 0; i < 100 && dialog.isShowing(); i++) {
            Ui.sleep(100);
        }
    }

    @Test
    void aCreditAndADebitNoteAreSaved() throws Exception {
        Program.menu("purchase->provider->credit note");
        saveNote(Ui.await(CreditNoteDialog.class, d -> true), "Bonificacion", "40");
        Program.menu("purchase->provider->debit note");
        saveNote(Ui.await(DebitNoteDialog.class, d -> true), "Flete", "15");
        // One row per table is read, joined with '|'; amounts are cast to numeric(8,0) so 40 reads
        // as '40' whatever scale it is stored with.
        String row = "select proveedor_id || '|' || observacion || '|' || monto::numeric(8,0) || '|' || monto_pagado::numeric(8,0)"
                + " || '|' || pagada || '|' || estatus from ";
        // A new note is active and unpaid, with nothing paid on it.
        assertEquals("5|Bonificacion|40|0|false|active", TestDatabase.value(row + "proveedor_nota_credito"));
        assertEquals("5|Flete|15|0|false|active", TestDatabase.value(row + "proveedor_nota_cargo"));
    }

    @Test
    void bothTabsListTheActiveNotesAndOneOfEachIsCancelled() throws Exception {
        // One active note of each kind for supplier 5, so each tab's table starts with one row.
        TestDatabase.execute("insert into proveedor_nota_credito(proveedor_id, fecha, monto, monto_pagado, estatus, observacion)"
                + " values (5, now(), 40, 0, 'active', 'Bonificacion');"
                + "insert into proveedor_nota_cargo(proveedor_id, fecha, monto, monto_pagado, estatus, observacion)"
                + " values (5, now(), 15, 0, 'active', 'Flete')");
        Program.menu("purchase->provider->cancel notes");
        CancelNotesFrame frame = Ui.await(CancelNotesFrame.class, d -> true);
        JTable credits = Program.field(frame, "creditTable");
        JTable debits = Program.field(frame, "debitTable");
        Ui.onEdt(() -> {
            assertEquals(1, credits.getRowCount());
            assertEquals(1, debits.getRowCount());
            // Column 1 of the debit table shows the supplier name.
            assertEquals("Abarrotes Sur", debits.getValueAt(0, 1));
            credits.setRowSelectionInterval(0, 0);
        });
        // With the first tab showing, cancel works on the selected credit note, and a confirmation
        // and a result message follow.
        Ui.click(frame, "cancel");
        assertEquals("sure cancel credit note", Ui.answer(JOptionPane.YES_OPTION));
        assertEquals("credit note has been cenceled", Ui.answer(JOptionPane.OK_OPTION));

        Ui.onEdt(() -> {
            // Switching to tab 1 makes the next cancel act on the debit table.
            Program.<JTabbedPane>field(frame, "tabbedPane").setSelectedIndex(1);
            debits.setRowSelectionInterval(0, 0);
        });
        Ui.click(frame, "cancel");
        assertEquals("sure cancel debit note", Ui.answer(JOptionPane.YES_OPTION));
        assertEquals("debit note has been cenceled", Ui.answer(JOptionPane.OK_OPTION));
        assertEquals("canceled", TestDatabase.value("select estatus from proveedor_nota_credito"));
        assertEquals("canceled", TestDatabase.value("select estatus from proveedor_nota_cargo"));
        // Both tables are reloaded after cancelling and list no rows, since only active notes are
        // shown.
        Ui.onEdt(() -> assertEquals(0, credits.getRowCount() + debits.getRowCount()));
    }
}
