/*
 * Exercises the product catalogue. Setup seeds two categories, the tag Oferta and product C1, and
 * opens the product list from the menu. Helpers open an editor from a list button, save it and
 * wait for it to close, pick combo items by value or by name, and post key presses to a field's
 * listeners. The first test creates a kit, edits its category, components and tags and reads the
 * change log; the second checks required fields, unique codes and refused package components; the
 * third drives the table model directly.
 */
package com.fenvolio.bspos.product;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.product.buttons.PackageComponentDialog;
import com.fenvolio.bspos.product.buttons.PackageComponentsPanel;
import com.fenvolio.bspos.product2.ProductEntryPanel;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.service.ListOption;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** The product catalogue: a new product, its edit with the change log, a kit's components and its tags. */
class ProductCatalogTest {

    /**
     * Set in start() before each test; the list's buttons open the editor.
     */
    private ProductSearchPanel list;

    @BeforeEach
    void start() throws Exception {
        Program.start();
        TestDatabase.execute("insert into categoria(nombre, activo) values ('Bebidas', true), ('Abarrotes', true);"
                + "insert into etiqueta(nombre, color, activo) values ('Oferta', '#00FF00', true);"
                + "insert into producto(clave, nombre, descripcion, tipo, estatus) values ('C1', 'Vaso', 'Vaso', 'product', true)");
        Program.menu("inventory->catalogs->product");
        list = Ui.await(ProductSearchPanel.class, d -> true);
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    private ProductPanel2 open(String button) {
        Ui.click(list, button);
        return Ui.await(ProductPanel2.class, d -> true);
    }

    private void save(ProductPanel2 editor) {
        Ui.click(editor, "save");
        // Waits until the editor is hidden, so the database is queried only after the save.
        Ui.await(ProductSearchPanel.class, d -> !editor.isShowing());
    }

    private static void select(Object form, String box, Object item) {
        JComboBox<?> combo = Program.field(form, box);
        // A non-editable JComboBox selects by equals against its items, so a newly built
        // ListOption is picked only if it equals one of them.
        Ui.onEdt(() -> combo.setSelectedItem(item));
    }

    /** Presses the key in the field (later, on the EDT: it may open a modal dialog). */
    private static void press(JTextField field, int key) {
        SwingUtilities.invokeLater(() -> {
            // Arrow keys and Enter carry no character, hence CHAR_UNDEFINED; the event goes
            // straight to each key listener.
            KeyEvent event = new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED);
            for (KeyListener l : field.getKeyListeners()) {
                l.keyPressed(event);
            }
        });
    }

    /**
     * Categories are objects in the combo, so the item is found by its text; null items are
     * skipped and a missing name fails the test.
     */
    private static Object categoryNamed(Object form, String name) {
        JComboBox<?> combo = Program.field(form, "categoryBox");
        for (int i = 0; i < combo.getItemCount(); i++) {
            if (combo.getItemAt(i) != null && name.equals(combo.getItemAt(i).toString())) {
                return combo.getItemAt(i);
            }
        }
        throw new AssertionError("no category " + name);
    }

    @Test
    void aKitIsSavedEditedWithComponentsAndTagsAndItsChangesLogged() throws Exception {
        ProductPanel2 editor = open("new");
        ProductPanel form = (ProductPanel) editor.getForm();
        Program.type(form, "codeField", "K1");
        Program.type(form, "nameField", "Kit comida");
        select(form, "typeBox", new ListOption("package"));
        select(form, "categoryBox", categoryNamed(form, "Bebidas"));
        save(editor);
        // The kit is stored with type package and the chosen category.
        assertEquals("Kit comida|package|Bebidas", TestDatabase.value("select p.nombre || '|' || p.tipo || '|' || c.nombre"
                + " from producto p join categoria c on c.id = p.categoria_id where p.clave = 'K1'"));

        // the saved product is the selected row: edit it
        editor = open("edit");
        ProductPanel edit = (ProductPanel) editor.getForm();
        select(edit, "categoryBox", categoryNamed(edit, "Abarrotes"));
        // a component: its code and Enter in the components tab, then its quantity
        PackageComponentsPanel components = Program.field(edit, "componentsPanel");
        ProductEntryPanel entry = Program.field(components, "productField");
        // The code is set on the EDT first; the Enter that follows is posted later because it
        // opens the component dialog.
        Ui.onEdt(() -> entry.getCodeField().setText("C1"));
        press(entry.getCodeField(), KeyEvent.VK_ENTER);
        PackageComponentDialog component = Ui.await(PackageComponentDialog.class, d -> true);
        // A quantity of 2 is stored as 2.0000.
        Program.type(component, "quantityField", "2");
        Ui.click(component, "accept");
        Ui.await(ProductPanel2.class, d -> !component.isShowing());
        // The component row is written when the dialog is accepted, before the kit is saved again.
        assertEquals("C1|2.0000", TestDatabase.value("select c.clave || '|' || pp.cantidad from producto_paquete pp"
                + " join producto c on c.id = pp.producto_id join producto k on k.id = pp.paquete_id where k.clave = 'K1'"));
        // a tag: its name chosen from the suggestions adds it, its button takes it off
        JTextField tag = Program.field(edit, "tagField");
        Ui.onEdt(() -> tag.setText("Ofe"));
        Ui.onEdt(() -> { }); // the suggestions are shown
        press(tag, KeyEvent.VK_DOWN);
        press(tag, KeyEvent.VK_ENTER);
        // An empty EDT task lets the key presses posted before it be handled before the database
        // is read.
        Ui.onEdt(() -> { });
        // The tag row is written as soon as it is chosen.
        assertEquals(1L, TestDatabase.value("select count(*) from producto_etiqueta"));
        // The tag's button carries its name; clicking it takes the tag off.
        Ui.click(edit, "Oferta");
        Ui.onEdt(() -> { });
        assertEquals(0L, TestDatabase.value("select count(*) from producto_etiqueta"));
        save(editor);
        // Saving logs the category change from Bebidas to Abarrotes as one product row.
        assertEquals("category|Bebidas|Abarrotes", TestDatabase.value("select campo || '|' || valor_anterior || '|'"
                + " || valor_nuevo from producto_log where entidad = 'product'"));

        // the change log shows it
        editor = open("edit");
        // The log is opened from a fresh editor on the same product.
        Ui.click(editor, "change log");
        ProductLogDialog log = Ui.await(ProductLogDialog.class, d -> true);
        JTable table = Ui.find(log, JTable.class);
        Ui.onEdt(() -> {
            // The field is shown under a readable label, not as the stored name category.
            assertEquals("product category", table.getValueAt(0, 1));
            assertEquals("Bebidas", table.getValueAt(0, 2));
            assertEquals("Abarrotes", table.getValueAt(0, 3));
        });
    }

    /** A code and a name are required, a code is unique in any case, and a package is no component of a kit. */
    @Test
    void aProductNeedsItsFieldsAUniqueCodeAndNoPackageAsComponent() throws Exception {
        // K1 and K2 are packages; with C1 the table holds 3 products.
        TestDatabase.execute("insert into producto(clave, nombre, tipo, estatus) values"
                + " ('K1', 'Kit comida', 'package', true), ('K2', 'Kit cena', 'package', true)");
        ProductPanel2 editor = open("new");
        Program.type(editor.getForm(), "nameField", "Vaso grande");
        Ui.click(editor, "save");
        // A product with only a name is refused.
        assertEquals("need fill required fields", Ui.answer(JOptionPane.OK_OPTION));
        // The lower-case c1 clashes with the seeded C1, so the check does not depend on case.
        Program.type(editor.getForm(), "codeField", "c1");
        Ui.click(editor, "save");
        assertEquals("code already exists", Ui.answer(JOptionPane.OK_OPTION));
        Ui.click(editor, "cancel");
        Ui.await(ProductSearchPanel.class, d -> !editor.isShowing());
        // Still 3: the refused product was never stored.
        assertEquals(3L, TestDatabase.value("select count(*) from producto"));

        // the kit found by its code; another kit entered as its component is refused
        Program.type(list, "searchField", "k1");
        Ui.click(list, "search");
        ProductPanel2 kit = open("edit");
        PackageComponentsPanel components = Program.field(kit.getForm(), "componentsPanel");
        ProductEntryPanel entry = Program.field(components, "productField");
        Ui.onEdt(() -> entry.getCodeField().setText("K2"));
        press(entry.getCodeField(), KeyEvent.VK_ENTER);
        PackageComponentDialog component = Ui.await(PackageComponentDialog.class, d -> true);
        Program.type(component, "quantityField", "1");
        Ui.click(component, "accept");
        // Accepting K2, itself a package, is refused, and the dialog stays open, so it is
        // cancelled next.
        assertEquals("a package is not allow", Ui.answer(JOptionPane.OK_OPTION));
        Ui.click(component, "cancel");
        Ui.await(ProductPanel2.class, d -> !component.isShowing());
        // No component row was stored for the refused package.
        assertEquals(0L, TestDatabase.value("select count(*) from producto_paquete"));
    }

    /** The category screen's product table: a code edited in its cell replaces the row; the type column sorts by type. */
    @Test
    void theProductTableEditsCodesInPlaceAndSortsByType() throws Exception {
        TestDatabase.execute("insert into producto(clave, nombre, descripcion, tipo, estatus) values"
                + " ('S1', 'Flete', 'Flete', 'service', true)");
        // Rows in the order S1, C1, so row 0 is the service.
        List<Producto> rows = new ArrayList<>(List.of(Producto.findByCode("S1"), Producto.findByCode("C1")));
        ProductEditTableModel model = new ProductEditTableModel();
        Ui.onEdt(() -> {
            model.setRows(rows);
            // Editing column 0 changes the code; the row count stays 2 and the new code reaches
            // the database, as the query at the end shows.
            model.setValueAt("S2", 0, 0);
            assertEquals(2, model.getRowCount());
            assertEquals("S2", model.getValueAt(0, 0));
            // Column 2 sorts by type: product comes before service, so C1 moves to row 0; a second
            // call on the same column reverses the order and S2 is first again.
            model.sortBy(2);
            assertEquals("C1", model.getValueAt(0, 0));
            model.sortBy(2);
            assertEquals("S2", model.getValueAt(0, 0));
        });
        assertEquals("S2", TestDatabase.value("select clave from producto where nombre = 'Flete'"));
    }
}
