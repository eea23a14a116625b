/*
 * Seeds route Norte with two clients, plus a third client without a route. Each test builds a
 * weekly Monday visit calendar from the route list, opens it and moves the first two client rows
 * into it. The tests then check the stored calendar, the clients' visit order, the day view, and
 * the list's edit, duplicate and remove. createCalendar and openWithClients run in that order in
 * every test and share the list frame. visitOrder reads the order back from the database as names
 * followed by their priorities.
 */
package com.fenvolio.bspos.route;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.routevisit.RouteVisitDialog;
import com.fenvolio.propsui.components.DateField;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** Visit calendars of a route: created from the list, given their clients in visit order, and a day's visits. */
class RouteCalendarTest {

    /**
     * The next Monday strictly after today, since TemporalAdjusters.next never returns today; it
     * is computed once when the class loads, and the day after it is a Tuesday.
     */
    private static final LocalDate MONDAY = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY));

    @BeforeEach
    void open() throws Exception {
        Program.start();
        // Ciro has no route; the visit order checks expect only Ana and Beto.
        TestDatabase.execute("INSERT INTO ruta(nombre, activo) VALUES ('Norte', true);"
                + " INSERT INTO cliente(nombre, activo, ruta_id) VALUES ('Ana', true, 1), ('Beto', true, 1), ('Ciro', true, null)");
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    private static <T extends JInternalFrame> T awaitFrame(Class<T> type) {
        // Up to 200 tries 100 ms apart, about 20 seconds; the frame must also be showing, and it
        // is passed out of the Ui.onEdt lambda through a one-element array because a lambda cannot
        // assign a local.
        for (int i = 0; i < 200; i++) {
            JInternalFrame[] found = new JInternalFrame[1];
            Ui.onEdt(() -> found[0] = Arrays.stream(MainFrame.desktop.getAllFrames())
                    .filter(f -> type.isInstance(f) && f.isShowing()).findFirst().orElse(null));
            if (found[0] != null) {
                return type.cast(found[0]);
            }
            Ui.sleep(100);
        }
        throw new AssertionError("no frame " + type.getSimpleName());
    }

    /** A calendar saved from the list's "create": weekly, on Mondays. */
    private static RouteListFrame createCalendar() {
        Program.menu("sales->delivery route->calendar");
        RouteListFrame list = awaitFrame(RouteListFrame.class);
        Ui.click(list, "create");
        RouteVisitDialog dialog = Ui.await(RouteVisitDialog.class, d -> true);
        Program.type(dialog.getForm(), "nameField", "Lunes");
        Ui.onEdt(() -> {
            // After save, the stored calendar reads periodo "week", so index 1 is the weekly
            // choice here.
            Program.<JComboBox<?>>field(dialog.getForm(), "periodCombo").setSelectedIndex(1);
            Program.<JCheckBox>field(dialog.getForm(), "mondayBox").setSelected(true);
        });
        Ui.click(dialog, "save");
        // Waits up to about 10 seconds for the dialog to close after save, and returns the list
        // whether or not it closed.
        for (int i = 0; i < 100 && dialog.isShowing(); i++) {
            Ui.sleep(100);
        }
        return list;
    }

    /** Opens the first calendar of the list (double click) and adds the route's clients to it. */
    private static CalendarEditor openWithClients(RouteListFrame list) {
        JTable routes = Program.field(list, "routeTable");
        Ui.onEdt(() -> {
            routes.setRowSelectionInterval(0, 0);
            // Selects row 0, then hands a two-click event straight to each of the table's mouse
            // listeners on the event thread instead of dispatching it, to open the first calendar.
            MouseEvent click = new MouseEvent(routes, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false);
            for (MouseListener l : routes.getMouseListeners()) {
                l.mouseClicked(click);
            }
        });
        CalendarEditor editor = awaitFrame(CalendarEditor.class);
        JTable clients = Program.field(editor, "clientTable");
        // Moves client rows 0 and then 1 across with "<<", one at a time; as visitOrder shows,
        // each gets the next priority, Ana 1 and then Beto 2. The row index is copied to client
        // because the lambda needs an effectively final value.
        for (int row = 0; row < 2; row++) {
            int client = row;
            Ui.onEdt(() -> clients.setRowSelectionInterval(client, client));
            Ui.click(editor, "<<");
            Ui.onEdt(() -> { });
        }
        return editor;
    }

    private static String visitOrder() throws Exception {
        // string_agg is ordered by priority, with name and priority joined without a space, as in
        // "Ana1 Beto2"; with no detail rows it gives SQL null.
        return (String) TestDatabase.value("select string_agg(c.nombre || d.prioridad, ' ' order by d.prioridad)"
                + " from ruta_visita_det d join cliente c on c.id = d.cliente_id");
    }

    @Test
    void aCalendarGetsItsClientsAndItsMondayVisits() throws Exception {
        CalendarEditor editor = openWithClients(createCalendar());
        // One string checks the name, route, period "week", Monday true, Tuesday false and
        // empresa_id 1.
        assertEquals("Lunes Norte week true false 1", TestDatabase.value("select v.nombre || ' ' || r.nombre || ' ' || v.periodo"
                + " || ' ' || v.lunes || ' ' || v.martes || ' ' || v.empresa_id from ruta_visita v join ruta r on r.id = v.ruta_id"));
        assertEquals("Ana1 Beto2", visitOrder());
        JTable days = Program.field(editor, "dayTable");
        DateField date = Program.field(editor, "dateChooser");
        // a Tuesday is not a visit day; the Monday gets the calendar's clients
        Ui.onEdt(() -> date.setDate(MONDAY.plusDays(1)));
        Ui.click(editor, "see calendar");
        Ui.onEdt(() -> assertEquals(0, days.getRowCount()));
        Ui.onEdt(() -> date.setDate(MONDAY));
        Ui.click(editor, "see calendar");
        // Columns 0 and 2 of the day table hold the priority and the client name.
        Ui.onEdt(() -> assertEquals("1 Ana, 2 Beto", days.getValueAt(0, 0) + " " + days.getValueAt(0, 2) + ", "
                + days.getValueAt(1, 0) + " " + days.getValueAt(1, 2)));
        // Seeing the Monday also stores one ruta_calendario_det row per client for that date, two
        // here; MONDAY prints as ISO yyyy-mm-dd for the SQL literal.
        assertEquals(2L, TestDatabase.value("select count(*) from ruta_calendario_det where fecha = '" + MONDAY + "'"));
    }

    @Test
    void aClientMovesUpAndARemovedOneLeavesNoGap() throws Exception {
        CalendarEditor editor = openWithClients(createCalendar());
        JTable calendar = Program.field(editor, "calendarTable");
        // Writing 1 into column 0 of Beto's row puts Beto first and Ana second, and the database
        // order changes straight after the edit.
        Ui.onEdt(() -> calendar.getModel().setValueAt(BigDecimal.ONE, 1, 0));
        assertEquals("Beto1 Ana2", visitOrder());
        Ui.onEdt(() -> calendar.setRowSelectionInterval(0, 0));
        // After the reorder row 0 is Beto; removing it with ">>" renumbers Ana from 2 to 1, so no
        // gap is left.
        Ui.click(editor, ">>");
        Ui.onEdt(() -> { });
        assertEquals("Ana1", visitOrder());
    }

    @Test
    void aCancelledEditLeavesTheListAndDuplicateAndRemoveDo() throws Exception {
        RouteListFrame list = createCalendar();
        CalendarEditor editor = openWithClients(list);
        Ui.onEdt(editor::requestClose);
        JTable routes = Program.field(list, "routeTable");
        // edit acts on the list with row 0 still selected from openWithClients.
        Ui.click(list, "edit");
        RouteVisitDialog edit = Ui.await(RouteVisitDialog.class, d -> true);
        Ui.click(edit, "cancel");
        for (int i = 0; i < 100 && edit.isShowing(); i++) {
            Ui.sleep(100);
        }
        // The cancelled edit leaves the single calendar in the list.
        Ui.onEdt(() -> assertEquals(1, routes.getRowCount()));

        Ui.onEdt(() -> routes.setRowSelectionInterval(0, 0));
        Ui.click(list, "duplicate");
        Ui.onEdt(() -> assertEquals(2, routes.getRowCount()));
        // Duplicating copies the calendar with its two clients: 2 calendars and 4 detail rows.
        assertEquals("2 4", TestDatabase.value("select (select count(*) from ruta_visita) || ' ' || count(*) from ruta_visita_det"));

        Ui.onEdt(() -> routes.setRowSelectionInterval(0, 0));
        Ui.click(list, "remove");
        // The confirmation's message comes back from Ui.answer and is compared word for word after
        // answering yes.
        assertEquals("sure remove calendar, this action can't undone", Ui.answer(JOptionPane.YES_OPTION));
        Ui.onEdt(() -> assertEquals(1, routes.getRowCount()));
        // Removing one calendar also removes its two detail rows, leaving 1 calendar and 2 rows.
        assertEquals("1 2", TestDatabase.value("select (select count(*) from ruta_visita) || ' ' || count(*) from ruta_visita_det"));
    }
}
