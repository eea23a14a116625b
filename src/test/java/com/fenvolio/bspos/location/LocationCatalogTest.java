/*
 * Drives the location catalogue from its menu entry. It seeds a second branch with its own active
 * location, then creates a location through the query screen's editor. Finally it checks both the
 * stored row and the on-screen list.
 */
package com.fenvolio.bspos.location;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** The location catalogue: a new location is saved for the session's branch, and the list shows only those. */
class LocationCatalogTest {

    @AfterEach
    void stop() {
        Program.stop();
    }

    @Test
    void aNewLocationIsSavedForTheBranchAndListedWithoutOtherBranches() throws Exception {
        Program.start();
        // Branch 2 and its active location exist so the list can be shown to leave them out, while
        // the new location is expected under branch 1.
        TestDatabase.execute("INSERT INTO sucursal(nombre, empresa_id) VALUES ('Norte', 1);"
                + " INSERT INTO ubicacion(nombre, activo, sucursal_id) VALUES ('Pasillo norte', true, 2)");
        Program.menu("inventory->catalogs->location");
        LocationQuery query = Ui.await(LocationQuery.class, d -> true);
        Ui.click(query, "new");
        LocationEditDialog editor = Ui.await(LocationEditDialog.class, d -> true);
        // The name is typed with spaces around it, yet the row and the list hold 'Pasillo 1', so
        // the save stores it trimmed.
        Program.type(editor.getForm(), "nameField", " Pasillo 1 ");
        Ui.click(editor, "save");
        // Waiting until the editor is no longer showing makes the database and table reads below
        // happen after the save has finished.
        Ui.await(LocationQuery.class, d -> !editor.isShowing());

        assertEquals(1, TestDatabase.value("select sucursal_id from ubicacion where nombre = 'Pasillo 1' and activo"));
        JTable table = Ui.find(query, JTable.class);
        // The table is read on the event dispatch thread; one row means branch 2's 'Pasillo norte'
        // is not listed.
        Ui.onEdt(() -> {
            assertEquals(1, table.getRowCount());
            assertEquals("Pasillo 1", table.getValueAt(0, 0));
        });
    }
}
