/*
 * Tests the offers-per-period screen through its buttons and dialogs and checks the results in the
 * ofertas and ofertas_det tables. One test creates an open-ended period, opens it with a double
 * click and adds a product by typing its code and calling the code field's key listeners with
 * Enter. The other seeds two active periods, expires one and cancels the other. The offers screen
 * and the edit dialog are internal frames, so they are found by polling the main window's desktop.
 */
package com.fenvolio.bspos.offers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.productsearch.ProductSearch;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** Offers per period (inventory->price->offers per period): a period with its products, expired or cancelled. */
class OffersTest {

    @BeforeEach
    void open() throws Exception {
        Program.start();
        // The product A100 that the period's detail picks up by its code.
        TestDatabase.execute("INSERT INTO producto(clave, nombre, tipo) VALUES ('A100', 'Refresco', 'product')");
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    /** Waits for the screen of that class on the main window's desktop. */
    private static <T extends JInternalFrame> T awaitFrame(Class<T> type) {
        // The holder is filled on the EDT and read on the test thread.
        AtomicReference<T> found = new AtomicReference<>();
        // At most 200 polls 100 ms apart, about 20 s; it stops after the first poll that found a
        // frame.
        for (int i = 0; i < 200 && found.get() == null; i++) {
            Ui.onEdt(() -> {
                for (JInternalFrame f : MainFrame.desktop.getAllFrames()) {
                    // Only a visible frame counts; if several match, the last one in getAllFrames
                    // wins.
                    if (type.isInstance(f) && f.isVisible()) {
                        found.set(type.cast(f));
                    }
                }
            });
            Ui.sleep(100);
        }
        if (found.get() == null) {
            throw new AssertionError("no screen " + type.getSimpleName());
        }
        return found.get();
    }

    private static OffersFrame openOffers() {
        Program.menu("inventory->price->offers per period");
        return awaitFrame(OffersFrame.class);
    }

    /** Selects the first period of the list; double-clicked, as the user opens it. */
    private static void selectFirst(OffersFrame offers, int clicks) {
        JTable table = Program.field(offers, "offersTable");
        Ui.onEdt(() -> {
            // The row is selected first, then a MOUSE_CLICKED at (5, 5) carrying the click count
            // is dispatched to the table.
            table.changeSelection(0, 0, false, false);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, clicks, false));
        });
    }

    @Test
    void aPeriodWithoutEndGetsAProductWithItsDiscount() throws Exception {
        OffersFrame offers = openOffers();
        Ui.click(offers, "new");
        NewOfferPeriodDialog dialog = Ui.await(NewOfferPeriodDialog.class, d -> true);
        Program.type(dialog, "nameField", "Buen fin");
        // a start after the (disabled) end date the field still shows: it has no end
        Program.type(dialog, "startDateField", "01/01/2030 08:00");
        // The checked infiniteCheckBox gives the null fecha_fin and indefinida true checked below;
        // the spinner's 10 becomes descuento 10.0000.
        Ui.onEdt(() -> {
            ((JCheckBox) Program.field(dialog, "infiniteCheckBox")).setSelected(true);
            ((JSpinner) Program.field(dialog, "discountSpinner")).setValue(10);
        });
        Ui.click(dialog, "Accept");
        // Waits until the dialog is no longer showing, so the row is read only after Accept has
        // finished.
        Ui.await(MainFrame.class, f -> !dialog.isShowing());
        // One string from the single ofertas row: name, start, end or 'null', the infinite flag,
        // status and discount.
        assertEquals("Buen fin 2030-01-01 08:00:00 null true active 10.0000", TestDatabase.value("select nombre || ' '"
                + " || fecha_inicio || ' ' || coalesce(fecha_fin::text, 'null') || ' ' || indefinida || ' ' || estatus"
                + " || ' ' || descuento from ofertas"));

        selectFirst(offers, 2);
        OfferPeriodEditDialog edit = awaitFrame(OfferPeriodEditDialog.class);
        JTextField code = ((ProductSearch) Program.field(edit, "detailsPanel")).getCodeField();
        Ui.onEdt(() -> {
            code.setText("A100");
            KeyEvent enter = new KeyEvent(code, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');
            // The listeners are called directly on the EDT with a KEY_PRESSED Enter, as a real key
            // press on the field would reach them.
            for (KeyListener l : code.getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
        // The product gets the period's discount of 10 and a maximo of 0.
        assertEquals("A100 10.0000 0.0000", TestDatabase.value("select p.clave || ' ' || d.descuento || ' ' || d.maximo"
                + " from ofertas_det d join producto p on p.id = d.producto_id join ofertas o on o.id = d.ofertas_id"
                + " where o.nombre = 'Buen fin'"));
    }

    @Test
    void anActivePeriodIsExpiredOrCancelled() throws Exception {
        // Two active open-ended periods, so the list starts with two rows.
        TestDatabase.execute("INSERT INTO ofertas(nombre, fecha_inicio, indefinida, estatus, descuento, descuento_dos)"
                + " VALUES ('Julio', now(), true, 'active', 5, 0), ('Agosto', now(), true, 'active', 5, 0)");
        OffersFrame offers = openOffers();
        Ui.click(offers, "expired");
        // With no row selected, 'expired' shows a message; it is answered with OK and its text is
        // checked.
        assertEquals("select document", Ui.answer(JOptionPane.OK_OPTION));
        selectFirst(offers, 1);
        // With a row selected, 'expired' marks that period expired.
        Ui.click(offers, "expired");
        // the list shows the active periods only: the other one is now the first
        selectFirst(offers, 1);
        Ui.click(offers, "cancel");
        JTable table = Program.field(offers, "offersTable");
        // No active period is left, so the table is empty.
        Ui.onEdt(() -> assertEquals(0, table.getRowCount()));
        // The statuses sorted and joined: one canceled and one expired.
        assertEquals("canceled expired", TestDatabase.value("select string_agg(estatus, ' ' order by estatus) from ofertas"));
    }
}
