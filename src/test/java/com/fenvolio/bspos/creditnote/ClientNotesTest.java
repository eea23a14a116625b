/*
 * Each test starts the program with client 7 holding a balance of 100 and works the credit-note
 * screens through the main menu. The helpers find the opened internal frame on the desktop, and
 * choose the client by typing its id and firing Enter at the id field's listeners. A further
 * helper reads the balance as plain text without trailing zeros. A manual credit of 30 and a
 * discount note of 20 are saved and lower the balance to 70 and 80. In the notes screen,
 * cancelling the discount note raises a balance of 50 to 70, and the manual note is refused and
 * left active.
 */
package com.fenvolio.bspos.creditnote;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;
import java.util.Arrays;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/**
 * The client notes (sales, client): a manual credit and a discount credit note lower the client's balance;
 * the client's notes are listed and a non-manual one is cancelled, giving the balance back.
 */
class ClientNotesTest {

    @BeforeEach
    void start() throws Exception {
        Program.start();
        // The balance of 100 is the base for the expected 70 and 80.
        TestDatabase.execute("insert into cliente(id, nombre, activo, saldo, sucursal_id) values (7, 'Luis Mora', true, 100, 1)");
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    /** Waits for the internal frame of that class on the main window's desktop. */
    private static JInternalFrame awaitFrame(Class<?> type) {
        // Up to 200 tries at 100 ms, about 20 s, before the test fails.
        for (int i = 0; i < 200; i++) {
            JInternalFrame[] found = new JInternalFrame[1];
            // The desktop is read on the event thread; the one-element array carries the found
            // frame out of the lambda.
            Ui.onEdt(() -> found[0] = Arrays.stream(MainFrame.desktop.getAllFrames())
                    .filter(f -> type.isInstance(f) && f.isShowing()).findFirst().orElse(null));
            if (found[0] != null) {
                return found[0];
            }
            Ui.sleep(100);
        }
        throw new AssertionError("no frame " + type.getSimpleName());
    }

    /** Types the client's id in the screen's client panel and presses Enter. */
    private static void chooseClient(Object screen, String panel, int id) {
        JTextField field = Program.<ClientPanel>field(screen, panel).getIdField();
        Ui.onEdt(() -> {
            field.setText(String.valueOf(id));
            // Each key listener gets the Enter press directly, so the client lookup runs in the
            // same event-thread task as the typed id.
            KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : field.getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
    }

    private static String balance() throws Exception {
        // stripTrailingZeros with toPlainString turns 70.00 into "70" and keeps 100 as "100"
        // instead of 1E+2.
        return ((BigDecimal) TestDatabase.value("select saldo from cliente where id = 7")).stripTrailingZeros().toPlainString();
    }

    @Test
    void aManualCreditIsSavedAndLowersTheBalance() throws Exception {
        Program.menu("sales->client->manual credit");
        // This menu opens an internal frame, so it is searched on the desktop instead of awaited
        // as a dialog.
        JInternalFrame frame = awaitFrame(ClientAmountCreditDialog.class);
        chooseClient(frame, "clientPanel", 7);
        Program.type(frame, "descriptionField", "Saldo a favor");
        Program.type(frame, "amountField", "30");
        Ui.click(frame, "save");
        // Waits up to 10 s for the frame to close after the save before the row is read.
        for (int i = 0; i < 100 && frame.isShowing(); i++) {
            Ui.sleep(100);
        }
        // The cast to numeric(8,0) prints the amount as 30 without decimals.
        assertEquals("Saldo a favor|30|manual|true|active", TestDatabase.value("select descripcion || '|' || importe::numeric(8,0)"
                + " || '|' || tipo || '|' || manual || '|' || estatus from cliente_nota_credito where cliente_id = 7"));
        // 100 less the 30 credit.
        assertEquals("70", balance());
    }

    @Test
    void aDiscountCreditNoteIsSavedAndLowersTheBalance() throws Exception {
        Program.menu("sales->client->credit note");
        ClientCreditNoteDialog dialog = Ui.await(ClientCreditNoteDialog.class, d -> true);
        chooseClient(dialog, "clientPanel", 7);
        Program.type(dialog, "descriptionField", "Descuento");
        Program.type(dialog, "amountField", "20");
        Ui.click(dialog, "save");
        // The message shown after saving is dismissed with OK; its text is not checked.
        Ui.answer(JOptionPane.OK_OPTION);
        // The first discount note of the table gets folio 1.
        assertEquals("1|Descuento|20|discount|false|active", TestDatabase.value("select folio || '|' || descripcion || '|'"
                + " || importe::numeric(8,0) || '|' || tipo || '|' || manual || '|' || estatus from cliente_nota_credito"));
        // 100 less the 20 note.
        assertEquals("80", balance());
    }

    /** The notes screen with the client's notes: a discount note (row 0, newer) and a manual one (row 1). */
    private JTable openNotes() throws Exception {
        // The balance is set to 50, the base the cancel test expects to rise to 70 and the refused
        // cancel to keep.
        TestDatabase.execute("update cliente set saldo = 50 where id = 7;"
                + "insert into cliente_nota_credito(folio, fecha, descripcion, importe, aplicado, estatus, tipo, manual, cliente_id)"
                + " values (1, now() - interval '1 day', 'A mano', 30, 0, 'active', 'manual', true, 7),"
                + " (2, now(), 'Descuento', 20, 0, 'active', 'discount', false, 7)");
        Program.menu("sales->client->notes");
        JInternalFrame frame = awaitFrame(CustomerNotesDialog.class);
        chooseClient(frame, "customerPanel", 7);
        JTable table = Program.field(frame, "creditNoteTable");
        // Polls up to 10 s until both notes have loaded.
        for (int i = 0; i < 100 && table.getRowCount() < 2; i++) {
            Ui.sleep(100);
        }
        Ui.onEdt(() -> {
            assertEquals(2, table.getRowCount());
            // Column 4 holds the note's description.
            assertEquals("Descuento", table.getValueAt(0, 4));
            assertEquals("A mano", table.getValueAt(1, 4));
        });
        return table;
    }

    private static void cancelRow(JTable table, int row) {
        Ui.onEdt(() -> table.setRowSelectionInterval(row, row));
        // The cancel button belongs to the internal frame that holds the table, found as its
        // ancestor.
        Ui.click((Container) SwingUtilities.getAncestorOfClass(JInternalFrame.class, table), "cancel");
    }

    @Test
    void theClientsNotesAreListedAndTheDiscountNoteIsCancelled() throws Exception {
        JTable table = openNotes();
        cancelRow(table, 0);
        // YES confirms the cancellation, and a second message reports it done.
        assertEquals("sure cancel credit note", Ui.answer(JOptionPane.YES_OPTION));
        assertEquals("credit note has been cenceled", Ui.answer(JOptionPane.OK_OPTION));
        assertEquals("canceled", TestDatabase.value("select estatus from cliente_nota_credito where folio = 2"));
        // The cancelled note's 20 goes back to the balance: 50 + 20 = 70.
        assertEquals("70", balance());
    }

    @Test
    void aManualNoteCannotBeCancelled() throws Exception {
        JTable table = openNotes();
        cancelRow(table, 1);
        // The refusal leaves folio 1 active and the balance at 50.
        assertEquals("cant cancel manual note", Ui.answer(JOptionPane.OK_OPTION));
        assertEquals("active", TestDatabase.value("select estatus from cliente_nota_credito where folio = 1"));
        assertEquals("50", balance());
    }
}
