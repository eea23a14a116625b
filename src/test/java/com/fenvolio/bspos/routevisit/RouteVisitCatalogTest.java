/*
 * Drives the visit-schedule catalogue through its search window and edit dialog, on a fresh
 * program and database seeded with one active route. A schedule is created with Friday ticked and
 * its saved row is checked in the database. It is then reopened from the search table, shown still
 * to have Friday ticked, renamed, and checked again in both the table and the database.
 */
package com.fenvolio.bspos.routevisit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JCheckBox;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** The visit schedules as a catalogue: one added, then renamed. */
class RouteVisitCatalogTest {

    /**
     * Every schedule saved here is expected to join to this single route, so the route row must
     * exist before the dialog saves.
     */
    @BeforeEach
    void open() throws Exception {
        Program.start();
        TestDatabase.execute("INSERT INTO ruta(nombre, activo) VALUES ('Norte', true)");
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    /**
     * Blocks through Ui.await on the search window until the dialog stops showing, so the database
     * reads that follow run only after the save has closed it.
     */
    private static void save(RouteVisitDialog dialog) {
        Ui.click(dialog, "save");
        Ui.await(RouteVisitSearch.class, d -> !dialog.isShowing());
    }

    @Test
    void aDailyScheduleIsAddedAndRenamed() throws Exception {
        Program.menu("sales->delivery route->visit");
        RouteVisitSearch search = Ui.await(RouteVisitSearch.class, d -> true);
        Ui.click(search, "new");
        RouteVisitDialog dialog = Ui.await(RouteVisitDialog.class, d -> true);
        Program.type(dialog.getForm(), "nameField", "Diario");
        Ui.onEdt(() -> Program.<JCheckBox>field(dialog.getForm(), "fridayBox").setSelected(true));
        save(dialog);
        // The expected text joins schedule name, route name, period, active flag, Friday flag and
        // company id with spaces, so one assertion checks the whole saved row and its route link.
        assertEquals("Diario Norte diary true true 1", TestDatabase.value("select v.nombre || ' ' || r.nombre || ' ' || v.periodo"
                + " || ' ' || v.activo || ' ' || v.viernes || ' ' || v.empresa_id from ruta_visita v join ruta r on r.id = v.ruta_id"));

        JTable table = Ui.find(search, JTable.class);
        // The row is selected on the event thread, where Swing components are touched, before edit
        // is clicked.
        Ui.onEdt(() -> table.setRowSelectionInterval(0, 0));
        Ui.click(search, "edit");
        RouteVisitDialog edit = Ui.await(RouteVisitDialog.class, d -> true);
        assertEquals(true, Program.<JCheckBox>field(edit.getForm(), "fridayBox").isSelected());
        Program.type(edit.getForm(), "nameField", "Viernes");
        save(edit);
        // A count of one with the new name shows that the edit changed the existing row and did
        // not add a second one.
        assertEquals("1 Viernes", TestDatabase.value("select count(*) || ' ' || max(nombre) from ruta_visita"));
        Ui.onEdt(() -> assertEquals("Viernes", table.getValueAt(0, 0)));
    }
}
