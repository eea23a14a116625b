/*
 * Tests two wrapping screens that open as internal frames on the main desktop. The relation frame
 * links a product to a wrapping product with a tare and a per-box flag, and the movements search
 * adds manual wrapping moves for a client and lists them with a total. Setup seeds A100 and the
 * wrappings E1 and E2, and the movement tests rely on E1 having id 2. The helpers find a frame by
 * polling the desktop, enter a code by handing an Enter key press straight to the field's key
 * listeners, and save by waiting until the dialog is no longer displayable.
 */
package com.fenvolio.bspos.envase;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;
import java.util.Arrays;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.productsearch.ProductSearch;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/**
 * The wrapping jobs: the product - wrapping relations (inventory->wrapping->relation: add, edit in place,
 * remove) and a client's manual wrapping moves (inventory->wrapping->movements), listed with their total.
 */
class WrappingRelationTest {

    /**
     * Set by openRelations; the relation tests act on this frame and its table.
     */
    private EnvaseRelacionFrame frame;
    private JTable table;
    /**
     * Set by openMovements.
     */
    private EnvaseSearch search;

    @BeforeEach
    void open() throws Exception {
        Program.start();
        TestDatabase.execute("INSERT INTO producto(clave, nombre, tipo, estatus) VALUES"
                + " ('A100', 'Refresco', 'product', true), ('E1', 'Botella', 'product', true), ('E2', 'Caja', 'product', true)");
    }

    private void openRelations() {
        Program.menu("inventory->wrapping->relation");
        frame = (EnvaseRelacionFrame) awaitFrame(EnvaseRelacionFrame.class);
        table = Ui.find(frame, JTable.class);
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    /** Waits for the internal frame of that class on the main window's desktop. */
    private static JInternalFrame awaitFrame(Class<?> type) {
        // Polls up to 200 times, 100 ms apart, about 20 s, and counts only frames that are
        // showing.
        for (int i = 0; i < 200; i++) {
            JInternalFrame[] found = new JInternalFrame[1];
            // The desktop is read on the event thread, and the array carries the found frame out
            // of the lambda.
            Ui.onEdt(() -> found[0] = Arrays.stream(MainFrame.desktop.getAllFrames())
                    .filter(f -> type.isInstance(f) && f.isShowing()).findFirst().orElse(null));
            if (found[0] != null) {
                return found[0];
            }
            Ui.sleep(100);
        }
        // If no frame shows in time, the test fails with the frame class's name.
        throw new AssertionError("no frame " + type.getSimpleName());
    }

    /** Types the code in the product entry field and presses Enter, as the user does. */
    private static void enterCode(ProductSearch entry, String code) {
        JTextField field = entry.getCodeField();
        Ui.onEdt(() -> field.setText(code));
        Ui.onEdt(() -> {
            // A synthetic Enter press with time 0 and no modifiers is passed to each key
            // listener's keyPressed directly, without going through the event queue.
            KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : field.getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
    }

    private void selectRow(int row) {
        // Selects one row; the frame's modify and remove buttons act on the selected row.
        Ui.onEdt(() -> table.setRowSelectionInterval(row, row));
    }

    private WrappingRelationDialog awaitDialog(String button) {
        Ui.click(frame, button);
        return Ui.await(WrappingRelationDialog.class, d -> true);
    }

    /** Presses "save" and waits for the dialog to close. */
    private static void save(Window dialog) {
        Ui.click(dialog, "save");
        // Waits up to 100 polls of 100 ms, about 10 s, for the dialog to be disposed; it does not
        // fail on timeout, so the assertions that follow catch a save that never closed.
        for (int i = 0; i < 100 && dialog.isDisplayable(); i++) {
            Ui.sleep(100);
        }
    }

    @Test
    void aRelationIsAddedChangedInPlaceAndRemoved() throws Exception {
        openRelations();
        WrappingRelationDialog add = awaitDialog("add");
        enterCode(Program.field(add, "productField"), "A100");
        enterCode(Program.field(add, "containerField"), "E1");
        // A tare of 0.5 is stored as 0.5000, and the per-box flag defaults to false.
        Program.type(add, "tareField", "0.5");
        save(add);
        assertEquals("A100 E1 0.5000 false", TestDatabase.value("select p.clave || ' ' || e.clave || ' ' || r.tara"
                + " || ' ' || r.por_caja from envase_relacion r join producto p on p.id = r.producto_id"
                + " join producto e on e.id = r.envase_id"));

        selectRow(0);
        WrappingRelationDialog edit = awaitDialog("modify");
        // Only the wrapping and the per-box flag change here, and the tare stays 0.5.
        enterCode(Program.field(edit, "containerField"), "E2");
        Ui.onEdt(() -> Program.<javax.swing.JCheckBox>field(edit, "byBoxBox").setSelected(true));
        save(edit);
        // the one relation changed: no second row
        assertEquals(1L, TestDatabase.value("select count(*) from envase_relacion"));
        assertEquals("E2 0.5000 true", TestDatabase.value("select e.clave || ' ' || r.tara || ' ' || r.por_caja"
                + " from envase_relacion r join producto e on e.id = r.envase_id"));
        Ui.onEdt(() -> {
            assertEquals(1, table.getRowCount());
            // Column 4 of the table shows the wrapping's code.
            assertEquals("E2", table.getValueAt(0, 4));
        });

        selectRow(0);
        Ui.click(frame, "remove");
        // Removing the selected row empties both the table and the database table.
        Ui.onEdt(() -> assertEquals(0, table.getRowCount()));
        assertEquals(0L, TestDatabase.value("select count(*) from envase_relacion"));
    }

    @Test
    void aRelationWithoutWrappingOfItselfOrWithANegativeTareIsRefused() throws Exception {
        openRelations();
        WrappingRelationDialog add = awaitDialog("add");
        enterCode(Program.field(add, "productField"), "A100");
        // Without a wrapping, saving is refused as missing required fields.
        Ui.click(add, "save");
        assertEquals("need fill required fields", Ui.answer(JOptionPane.OK_OPTION));
        // Choosing the product as its own wrapping is the next refusal, then a negative tare; none
        // of the three saves writes a row.
        enterCode(Program.field(add, "containerField"), "A100");
        Ui.click(add, "save");
        assertEquals("the product cannot be its own wrapping", Ui.answer(JOptionPane.OK_OPTION));
        enterCode(Program.field(add, "containerField"), "E1");
        Program.type(add, "tareField", "-1");
        Ui.click(add, "save");
        assertEquals("invalid tare", Ui.answer(JOptionPane.OK_OPTION));
        assertEquals(0L, TestDatabase.value("select count(*) from envase_relacion"));
    }

    /** The movements screen; Ana (1) and Beto (2) are clients, Beto took 7 bottles. */
    private void openMovements() throws Exception {
        // Two statements in one call; Beto (id 2) takes 7 of product 2, E1, as an 'out' move, so
        // the list has another client's row to leave out.
        TestDatabase.execute("INSERT INTO cliente(nombre, activo, sucursal_id) VALUES ('Ana', true, 1), ('Beto', true, 1);"
                + " INSERT INTO envase(cliente_id, producto_id, cantidad, fecha, tipo) VALUES (2, 2, 7, now(), 'out')");
        Program.menu("inventory->wrapping->movements");
        search = (EnvaseSearch) awaitFrame(EnvaseSearch.class);
    }

    /** Types the client's id and presses Enter, as the user does. */
    private void chooseClient(int id) {
        // The client panel's id field takes Enter through its key listeners, the same way as
        // product codes.
        JTextField field = Program.<ClientPanel>field(search, "clientField").getIdField();
        Ui.onEdt(() -> {
            field.setText(String.valueOf(id));
            KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : field.getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
    }

    /** "add" for the chosen client: the manual movement dialog with the wrapping E1. */
    private ManualMovementDialog addMovement() {
        Ui.click(search, "add");
        ManualMovementDialog dialog = Ui.await(ManualMovementDialog.class, d -> true);
        // Each new movement dialog has wrapping E1 entered, and the caller supplies the quantity.
        enterCode(Program.field(dialog, "containerField"), "E1");
        return dialog;
    }

    @Test
    void theClientsManualMovesAreSavedAndListedWithTheirTotal() throws Exception {
        openMovements();
        chooseClient(1);
        ManualMovementDialog takes = addMovement();
        // With the default kind, 3 is stored as an 'out' move of 3.
        Program.type(takes, "quantityField", "3");
        save(takes);
        ManualMovementDialog returns = addMovement();
        Program.type(returns, "quantityField", "1");
        // 'client returns' stores the move as 'in' with the quantity negated, so 1 becomes -1.
        Ui.click(returns, "client returns");
        save(returns);
        // string_agg ordered by id lists the moves in the order they were saved.
        assertEquals("out 3.0000, in -1.0000", TestDatabase.value("select string_agg(tipo || ' ' || cantidad, ', ' order by id)"
                + " from envase where cliente_id = 1 and producto_id = 2"));

        Ui.click(search, "search");
        JTable movements = Ui.find(search, JTable.class);
        Ui.onEdt(() -> {
            // Beto's movement is not listed: Ana's two and the total
            assertEquals(3, movements.getRowCount());
            assertEquals("Ana", movements.getValueAt(0, 1));
            // Row 1, column 4 holds the return's signed quantity.
            assertEquals(new BigDecimal("-1.0000"), movements.getValueAt(1, 4));
            assertEquals("Total", movements.getValueAt(2, 3));
            // The total row is 3 + (-1) = 2, compared with compareTo so the total's scale does not
            // matter.
            assertEquals(0, new BigDecimal("2").compareTo((BigDecimal) movements.getValueAt(2, 4)));
        });
    }

    @Test
    void aMoveWithoutClientOrWithoutQuantityIsRefused() throws Exception {
        openMovements();
        // No client is chosen before this dialog opens.
        ManualMovementDialog dialog = addMovement();
        Program.type(dialog, "quantityField", "2");
        Ui.click(dialog, "save");
        assertEquals("need fill required fields", Ui.answer(JOptionPane.OK_OPTION));
        // The refused dialog is disposed on the event thread before a client is chosen and a fresh
        // dialog opens.
        Ui.onEdt(dialog::dispose);
        chooseClient(1);
        ManualMovementDialog zero = addMovement();
        Program.type(zero, "quantityField", "0");
        Ui.click(zero, "save");
        // Zero is refused; the one row left is Beto's seeded move, so neither attempt saved.
        assertEquals("quantity greater than zero", Ui.answer(JOptionPane.OK_OPTION));
        assertEquals(1L, TestDatabase.value("select count(*) from envase"));
    }
}
