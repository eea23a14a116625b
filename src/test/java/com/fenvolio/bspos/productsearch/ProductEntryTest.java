/*
 * Tests the product search field on its own in a plain JFrame, with the code, quantity and "+"
 * controls shown. A listener set in open counts product changes and records each confirmation as
 * "code x quantity". The tests type into the field with Enter and assert on those two values.
 * Three products are seeded: an active plain one, an active divisible one used for weights, and an
 * inactive one.
 */
package com.fenvolio.bspos.productsearch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.product.ProductPanel2;
import com.fenvolio.bspos.product2.ProductEntryListener;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/**
 * The product entry field as its host screens use it (code, quantity and "+" shown, a listener): a typed code
 * or a scale's weight barcode selects the product, an inactive one is refused, "+" creates a new product.
 */
class ProductEntryTest {

    private ProductSearch entry;
    /**
     * Counts onProductChanged calls and is written on the EDT by the listener.
     */
    private int changed;
    /**
     * Holds the last confirmation as "code x quantity" and stays null until a confirmation
     * happens.
     */
    private String confirmed;

    @BeforeEach
    void open() throws Exception {
        Program.start();
        TestDatabase.execute("INSERT INTO producto(clave, nombre, tipo, estatus, divisible) VALUES"
                + " ('A100', 'Refresco', 'product', true, false), ('00123', 'Queso', 'product', true, true),"
                + " ('X9', 'Descontinuado', 'product', false, false)");
        // The field and its host window are built and shown on the EDT.
        Ui.onEdt(() -> {
            entry = new ProductSearch();
            entry.setAddButtonVisible(true);
            entry.setQuantityVisible(true);
            entry.setListener(new ProductEntryListener() {
                public void onProductChanged() {
                    changed++;
                }

                public void onProductConfirmed() {
                    confirmed = entry.getSelectedProduct().getCode() + " x " + entry.getQuantity();
                }

                public void onIdEntered(Integer id) {
                }
            });
            JFrame host = new JFrame();
            host.add(entry);
            host.pack();
            host.setVisible(true);
        });
    }

    @AfterEach
    void stop() {
        // Only one test switches the weight barcode setting on, and it is cleared here so it does
        // not carry into the next test.
        AppContext.settings.put("weight barcode", null);
        Program.stop();
    }

    /** Types the text in the field and presses Enter (later, on the EDT). */
    private static void enter(JTextField field, String text) {
        Ui.onEdt(() -> field.setText(text));
        SwingUtilities.invokeLater(() -> {
            KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : field.getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
    }

    @Test
    void aTypedCodeSelectsTheProductAndTheQuantityConfirmsIt() {
        // The lowercase "a100" still finds A100, so the code lookup ignores case.
        enter(entry.getCodeField(), "a100");
        // The checks run on the EDT, where the listener writes both fields.
        Ui.onEdt(() -> {
            assertEquals(1, changed);
            assertEquals("Refresco", entry.getSelectedProduct().getName());
        });
        enter(entry.getQuantityField(), "3");
        Ui.onEdt(() -> assertEquals("A100 x 3", confirmed));
    }

    @Test
    void aWeightBarcodeSelectsTheProductWithTheWeightAsQuantity() {
        AppContext.settings.put("weight barcode", "true");
        // 2 0, product 00123, 1250 g, check digit 6
        enter(entry.getCodeField(), "2000123012506");
        // No quantity is typed: the barcode alone confirms the product, with the 1250 g weight
        // given as 1.250.
        Ui.onEdt(() -> assertEquals("00123 x 1.250", confirmed));
    }

    @Test
    void anInactiveProductIsRefused() {
        enter(entry.getCodeField(), "X9");
        assertEquals("this code is not active", Ui.answer(JOptionPane.OK_OPTION));
        // the refused product is not left selected: a quantity does not add it
        enter(entry.getQuantityField(), "1");
        // The quantity's Enter is refused with a message because no product is selected.
        assertEquals("select product", Ui.answer(JOptionPane.OK_OPTION));
        Ui.onEdt(() -> {
            assertNull(confirmed);
            // changed stays 0, so the refused product fired no onProductChanged.
            assertEquals(0, changed);
        });
    }

    @Test
    void theAddButtonSavesANewProductAndSelectsItButRefusesARepeatedCode() throws Exception {
        Ui.click(entry, "+");
        ProductPanel2 dialog = Ui.await(ProductPanel2.class, d -> true);
        // A100 already exists, so the first save below is refused.
        Program.type(dialog.getForm(), "codeField", "A100");
        Program.type(dialog.getForm(), "nameField", "Galletas");
        Ui.click(dialog, "save");
        assertEquals("code already exists", Ui.answer(JOptionPane.OK_OPTION));
        Program.type(dialog.getForm(), "codeField", "B200");
        Ui.click(dialog, "save");
        // Waits until the product dialog has closed after the second save.
        Ui.await(JFrame.class, f -> !dialog.isShowing());
        Ui.onEdt(() -> {
            assertEquals("B200", entry.getSelectedProduct().getCode());
            // The saved product becomes the selection and fires exactly one change.
            assertEquals(1, changed);
        });
        // The new product is stored with type product and status true, though neither is typed in
        // the form.
        assertEquals("Galletas product true", TestDatabase.value(
                "select nombre || ' ' || tipo || ' ' || estatus from producto where clave = 'B200'"));
    }
}
