/*
 * Tests returning goods to a supplier, both from the supplier's return screen and from one
 * purchase picked by id. The setup creates the purchase through PurchaseManager, so its detail,
 * stock and payment rows are the ones the program writes. The tests then drive the screens and
 * read the return, the purchase line, stock and kardex back with SQL. returnQuantity is the shared
 * step that opens the quantity dialog from the purchase table and accepts an amount.
 */
package com.fenvolio.bspos.providerreturn;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.dialogs.AmountInputDialog;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.productsearch.AllProductSearch;
import com.fenvolio.bspos.provider.ProviderField;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.payment.PaymentEntry;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Proveedor;
import com.fenvolio.propsbs.purchase.PurchaseItem;
import com.fenvolio.propsbs.purchase.PurchaseManager;
import com.fenvolio.propsui.components.DataLabel;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** Returning goods to supplier Lala: purchase 1, saved by the program, brought 10 of A1 at 20, all still in warehouse General. */
class ProviderReturnTest {

    @BeforeEach
    void open() throws Exception {
        Program.start();
        TestDatabase.execute("insert into proveedor(nombre, activo) values ('Lala', true);"
                + "insert into producto(clave, nombre, descripcion, tipo, estatus) values ('A1', 'Arroz', 'Arroz 1 kg', 'product', true)");
        // Creates a "counted" purchase for supplier 1 with one line of product 1. It is paid in
        // full with 200, which is 10 × 20, using payment form 1.
        PurchaseManager purchase = new PurchaseManager(AppContext.session);
        purchase.create(true, true, "counted", Proveedor.findById(1));
        purchase.addItem(new PurchaseItem(null, BigDecimal.ONE, new BigDecimal(20), BigDecimal.TEN, Producto.findById(1)));
        // Map.of gives an immutable map, so its entries are copied into a HashMap before it is
        // passed to pay.
        purchase.pay(new HashMap<>(Map.of("pay condition", "counted",
                "mpayment", List.of(new PaymentEntry(new BigDecimal(200), FormaDePago.findById(1))))));
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    /**
     * Unlike the helpers that queue the key press, this one sets the text and runs the Enter
     * listeners in the same EDT task.
     */
    private static void enter(JTextField field, String text) {
        Ui.onEdt(() -> {
            field.setText(text);
            for (KeyListener l : field.getKeyListeners()) {
                l.keyPressed(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            }
        });
    }

    /** Double-clicks the "available" cell of the purchase line and types the quantity to return. */
    private static void returnQuantity(Container screen, String quantity) {
        // Column 6 is the available-quantity cell. changeSelection moves both the row and the
        // column there, so the double click acts on that cell.
        JTable table = Program.field(screen, "detailTable");
        Ui.onEdt(() -> table.changeSelection(0, 6, false, false));
        // The double click is queued with invokeLater because it opens the modal
        // AmountInputDialog. The test thread is therefore not held while the dialog is open, and
        // it waits for the dialog with Ui.await instead.
        SwingUtilities.invokeLater(() -> {
            MouseEvent click = new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false);
            for (MouseListener l : table.getMouseListeners()) {
                l.mouseClicked(click);
            }
        });
        AmountInputDialog amount = Ui.await(AmountInputDialog.class, d -> true);
        Program.type(amount, "amountField", quantity);
        Ui.click(amount, "accept");
    }

    @Test
    void goodsAreReturnedFromTheSuppliersPurchases() throws Exception {
        Program.menu("purchase->provider->return");
        JInternalFrame[] screen = new JInternalFrame[1];
        // Waits up to 20 seconds, polling every 100 ms, for the return screen among the desktop
        // frames.
        for (long end = System.currentTimeMillis() + 20_000; screen[0] == null && System.currentTimeMillis() < end; Ui.sleep(100)) {
            Ui.onEdt(() -> screen[0] = Arrays.stream(MainFrame.desktop.getAllFrames())
                    .filter(f -> f instanceof NewProviderReturnDialog).findFirst().orElse(null));
        }
        enter(Program.<ProviderField>field(screen[0], "providerSelector").getCodeField(), "1");
        enter(Program.<AllProductSearch>field(screen[0], "productSelector").getCodeField(), "A1");
        returnQuantity(screen[0], "4");
        Program.type(screen[0], "observationField", "caducado");
        Ui.click(screen[0], "save");
        assertEquals("the devolution was made", Ui.answer(JOptionPane.OK_OPTION));

        // Four units at the purchase price of 20 give a return total of 4 × 20 = 80.00, stored
        // with the note.
        assertEquals("1 80.00 caducado", TestDatabase.value("select proveedor_id || ' ' || round(total, 2) || ' ' || observacion"
                + " from proveedor_devolucion"));
        assertEquals("1 4.00 80.00", TestDatabase.value("select compra_det_id || ' ' || round(devuelto, 2) || ' ' || round(total, 2)"
                + " from proveedor_devolucion_det"));
        // The purchase line now records 4 returned, and stock falls from 10 to 10 − 4 = 6.
        assertEquals("4.00 6.00", TestDatabase.value("select round(devuelto, 2) || ' ' || (select round(sum(cantidad), 2) from inventario)"
                + " from compra_det"));
        // The stock leaves as a single negative kardex row.
        assertEquals("-4.00 provider return", TestDatabase.value("select round(cantidad, 2) || ' ' || tipo from kardex where cantidad < 0"));
    }

    @Test
    void aPurchaseChosenByIdCannotReturnMoreThanIsLeft() throws Exception {
        // With 7 of the 10 already marked as returned, only 3 are left.
        TestDatabase.execute("update compra_det set devuelto = 7");
        Program.menu("purchase->provider->purchase return");
        JDialog ask = Ui.awaitMessage();
        JOptionPane pane = Ui.find(ask, JOptionPane.class);
        // The id prompt is a JOptionPane input. Setting its input value and then its value to OK
        // on the EDT answers it as if "1" were typed and OK pressed.
        SwingUtilities.invokeLater(() -> {
            pane.setInputValue("1");
            pane.setValue(JOptionPane.OK_OPTION);
        });
        PurchaseReturnDialog dialog = Ui.await(PurchaseReturnDialog.class, d -> true);
        // The dialog opens purchase 1, and its ticket label reads 1.
        assertEquals("1", Program.<DataLabel>field(dialog, "ticketField").getText());
        returnQuantity(dialog, "4");
        // Asking for 4 against the 3 left is refused, and nothing is added to the return table.
        assertEquals("quantity not available", Ui.answer(JOptionPane.OK_OPTION));
        assertEquals(0, Program.<JTable>field(dialog, "returnTable").getRowCount());
    }
}
