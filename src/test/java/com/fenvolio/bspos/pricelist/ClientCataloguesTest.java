/*
 * Adds rows through five sales and inventory catalogues, checks the columns they write, and checks
 * that the two built-in price lists are guarded. Most tests open a catalogue from its menu, press
 * "new", type fields by name, save, and wait for the list with the editor closed. They then read
 * one row as text joined with '|'. lockOf opens a named list in its editor and reports whether its
 * name field and active box are enabled. The last test reads the currency list's model and
 * compares rate cells as BigDecimal.
 */
package com.fenvolio.bspos.pricelist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.credittype.CreditTypeBrowser;
import com.fenvolio.bspos.credittype.CreditTypeDialog;
import com.fenvolio.bspos.currency.CurrencyDialog;
import com.fenvolio.bspos.currency.CurrencySearchDialog;
import com.fenvolio.bspos.route2.RouteBrowser;
import com.fenvolio.bspos.route2.RouteDialog;
import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** The sales and inventory catalogues: credit types, price lists, delivery routes and currencies. */
class ClientCataloguesTest {

    @BeforeEach
    void start() throws Exception {
        Program.start();
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    /** A new credit type (name, limit, days) is saved from its catalogue. */
    @Test
    void aCreditTypeIsAdded() throws Exception {
        Program.menu("sales->client->catalogs->credit type");
        Ui.click(Ui.await(CreditTypeBrowser.class, d -> true), "new");
        CreditTypeDialog dialog = Ui.await(CreditTypeDialog.class, d -> true);
        Program.type(dialog.getForm(), "nameField", "Mayoreo 30");
        // The limit is typed with a thousands comma and stored as 5000.5000.
        Program.type(dialog.getForm(), "limitField", "5,000.50");
        JSpinner days = Program.field(dialog.getForm(), "daysSpinner");
        // The spinner is set on the event thread as Swing requires.
        Ui.onEdt(() -> days.setValue(30));
        Ui.click(dialog, "save");
        // Waiting for the list with the editor closed makes sure the save has finished before the
        // query.
        Ui.await(CreditTypeBrowser.class, d -> !dialog.isShowing());
        assertEquals("Mayoreo 30|5000.5000|30|true", TestDatabase.value(
                "select nombre || '|' || limite || '|' || dias || '|' || activo from tipo_credito"));
    }

    /** A new price list is saved from its catalogue. */
    @Test
    void aPriceListIsAdded() throws Exception {
        Program.menu("inventory->catalogs->price list");
        Ui.click(Ui.await(PriceListLookup.class, d -> true), "new");
        PriceListDialog dialog = Ui.await(PriceListDialog.class, d -> true);
        Program.type(dialog.getForm(), "nameField", "MAYOREO");
        Program.type(dialog.getForm(), "increaseField", "15");
        // Emptying the discount saves it as null, which the where clause requires.
        Program.type(dialog.getForm(), "discountField", "");
        Ui.click(dialog, "save");
        Ui.await(PriceListLookup.class, d -> !dialog.isShowing());
        assertEquals("15.0000|true", TestDatabase.value(
                "select incremento || '|' || activo from lista_de_precio where nombre = 'MAYOREO' and descuento is null"));
    }

    /** "LISTA BASE" and "MENUDEO" can't be taken by a new list, and editing them locks their name. */
    @Test
    void theBaseAndRetailListsAreProtected() throws Exception {
        Program.menu("inventory->catalogs->price list");
        PriceListLookup lookup = Ui.await(PriceListLookup.class, d -> true);
        Ui.click(lookup, "new");
        PriceListDialog dialog = Ui.await(PriceListDialog.class, d -> true);
        // The names differ from the built-in ones only by case or spaces; each must be refused
        // with "the name is invalid".
        for (String name : new String[] {"Lista Base", "menudeo", " MENUDEO "}) {
            Program.type(dialog.getForm(), "nameField", name);
            Ui.click(dialog, "save");
            assertEquals("the name is invalid", Ui.answer(JOptionPane.OK_OPTION), name);
        }
        // Closes the new-list editor without saving.
        Ui.click(dialog, "cancel");
        // Only the two built-in lists exist, so none of the three names got in.
        assertEquals(2L, TestDatabase.value("select count(*) from lista_de_precio"));

        // LISTA BASE locks both name and active; MENUDEO locks the name but can still be set
        // inactive.
        assertEquals("false|false", lockOf(lookup, "LISTA BASE"));
        assertEquals("false|true", lockOf(lookup, "MENUDEO"));
    }

    /** Opens the list in its editor: whether its name and "active" can be changed. */
    private static String lockOf(PriceListLookup lookup, String name) {
        JTable table = Program.field(lookup, "table");
        Ui.onEdt(() -> {
            // Selects the row whose first column matches; if several match, the last one stays
            // selected.
            for (int row = 0; row < table.getRowCount(); row++) {
                if (name.equals(table.getValueAt(row, 0))) {
                    table.setRowSelectionInterval(row, row);
                }
            }
        });
        Ui.click(lookup, "edit");
        PriceListDialog dialog = Ui.await(PriceListDialog.class, d -> true);
        JComponent nameField = Program.field(dialog.getForm(), "nameField");
        JComponent active = Program.field(dialog.getForm(), "activeCheckBox");
        // Read before cancelling, while the editor is still open.
        String lock = nameField.isEnabled() + "|" + active.isEnabled();
        Ui.click(dialog, "cancel");
        // Waits for the editor to close so a following lockOf call doesn't find this dialog.
        Ui.await(PriceListLookup.class, d -> !dialog.isShowing());
        return lock;
    }

    /** A new delivery route is saved from its catalogue. */
    @Test
    void aRouteIsAdded() throws Exception {
        Program.menu("sales->delivery route->route");
        Ui.click(Ui.await(RouteBrowser.class, d -> true), "new");
        RouteDialog dialog = Ui.await(RouteDialog.class, d -> true);
        Program.type(dialog.getForm(), "nameField", "Norte");
        Program.type(dialog.getForm(), "descriptionField", "colonias del norte");
        Program.type(dialog.getForm(), "phoneField", "555-0101");
        Program.type(dialog.getForm(), "saleCopiesField", "2");
        Ui.click(dialog, "save");
        Ui.await(RouteBrowser.class, d -> !dialog.isShowing());
        // The copies typed as "2" are stored in copias_venta.
        assertEquals("colonias del norte|555-0101|2|true", TestDatabase.value(
                "select descripcion || '|' || telefono || '|' || copias_venta || '|' || activo from ruta where nombre = 'Norte'"));
    }

    /** A new currency (code, name, purchase and sale rate) is saved from its catalogue. */
    @Test
    void aCurrencyIsAdded() throws Exception {
        Program.menu("sales->exchange->currency");
        Ui.click(Ui.await(CurrencySearchDialog.class, d -> true), "new");
        CurrencyDialog dialog = Ui.await(CurrencyDialog.class, d -> true);
        // The code is typed as "usd" and the assertion expects "USD".
        Program.type(dialog.getForm(), "codeField", "usd");
        Program.type(dialog.getForm(), "nameField", "Dolar");
        Program.type(dialog.getForm(), "purchaseField", "17.10");
        Program.type(dialog.getForm(), "sellField", "18.25");
        Ui.click(dialog, "save");
        Ui.await(CurrencySearchDialog.class, d -> !dialog.isShowing());
        assertEquals("USD|17.1000|18.2500|true", TestDatabase.value(
                "select clave || '|' || compra || '|' || venta || '|' || activo from moneda where nombre = 'Dolar'"));
    }

    /** The currency list shows each rate in its own column, and none where a rate is missing. */
    @Test
    void theCurrencyListShowsEachRateInItsColumn() throws Exception {
        TestDatabase.execute("insert into moneda(clave, nombre, compra, venta, activo) values "
                + "('EUR', 'Euro', null, 20.5, true), ('USD', 'Dolar', 17.1, 18.25, true)");
        Program.menu("sales->exchange->currency");
        CurrencySearchDialog dialog = Ui.await(CurrencySearchDialog.class, d -> true);
        EntityForm rows = Program.field(dialog, "tableModel");
        // The model fills after the dialog shows, so this waits for both rows.
        Ui.await(CurrencySearchDialog.class, d -> rows.getRowCount() == 2);
        // Row order isn't assumed: the euro row is found by its code and the dollar row is the
        // other one.
        int euro = "EUR".equals(rows.getValueAt(0, 0)) ? 0 : 1;
        // A missing purchase rate stays null, not zero.
        assertNull(rows.getValueAt(euro, 2));
        // BigDecimal equals compares scale, so the 20.5 in the database must come back as 20.50.
        assertEquals(new BigDecimal("20.50"), rows.getValueAt(euro, 3));
        assertEquals(new BigDecimal("17.10"), rows.getValueAt(1 - euro, 2));
        assertEquals(new BigDecimal("18.25"), rows.getValueAt(1 - euro, 3));
    }
}
