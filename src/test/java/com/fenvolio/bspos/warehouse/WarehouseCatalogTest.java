/*
 * Drives the running program's warehouse screens through the UI helpers and checks the database
 * behind them. Each test starts the program and stops it afterwards. The browser is opened from
 * the inventory menu, and an editor is reached either with the new button or by selecting a table
 * row and pressing edit. One test saves a new warehouse and finds it in branch 1, active and not
 * selling. The other checks that the default warehouse's active and selling boxes are disabled,
 * while another warehouse's are enabled.
 */
package com.fenvolio.bspos.warehouse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JCheckBox;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** The warehouse catalogue: new warehouses of the branch, and its default warehouse that stays active and selling. */
class WarehouseCatalogTest {

    private WarehouseBrowser browser;

    @BeforeEach
    void open() throws Exception {
        Program.start();
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    private void openBrowser() {
        Program.menu("inventory->catalogs->warehouse");
        browser = Ui.await(WarehouseBrowser.class, d -> true);
    }

    /** Opens the editor of the warehouse in the table row. */
    private WarehouseDialog edit(int row) {
        JTable table = Ui.find(browser, JTable.class);
        // The row selection is changed on the Swing event thread, which Swing components require.
        Ui.onEdt(() -> table.setRowSelectionInterval(row, row));
        Ui.click(browser, "edit");
        return Ui.await(WarehouseDialog.class, d -> true);
    }

    @Test
    void aNewWarehouseIsSavedForTheBranch() throws Exception {
        openBrowser();
        Ui.click(browser, "new");
        WarehouseDialog dialog = Ui.await(WarehouseDialog.class, d -> true);
        Program.type(dialog.getForm(), "nameField", "Bodega");
        Ui.click(dialog, "save");
        // Waiting until the dialog is gone lets the save finish before the query reads the table.
        Ui.await(WarehouseBrowser.class, d -> !dialog.isShowing());
        assertEquals(1, TestDatabase.value("select sucursal_id from almacen where nombre = 'Bodega' and estatus and not vende"));
    }

    @Test
    void theDefaultWarehouseOpensWithActiveAndSellingLocked() throws Exception {
        TestDatabase.execute("INSERT INTO almacen(nombre, estatus, vende, sucursal_id) VALUES ('Bodega', true, false, 1)");
        openBrowser();
        // rows by name: Bodega, General
        WarehouseDialog general = edit(1);
        assertFalse(Program.<JCheckBox>field(general.getForm(), "activeCheckBox").isEnabled());
        assertFalse(Program.<JCheckBox>field(general.getForm(), "sellingCheckBox").isEnabled());
        Ui.click(general, "cancel");
        WarehouseDialog other = edit(0);
        assertTrue(Program.<JCheckBox>field(other.getForm(), "activeCheckBox").isEnabled());
        assertTrue(Program.<JCheckBox>field(other.getForm(), "sellingCheckBox").isEnabled());
    }
}
