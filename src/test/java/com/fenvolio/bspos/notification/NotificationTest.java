/*
 * Drives the notification inbox end to end: the setup adds a second branch and three
 * notifications, each test opens the inbox through the menu, reads the names in its table, acts on
 * rows or buttons, and then queries notificacion_leida directly to see what was marked read. Each
 * test runs between Program.start and Program.stop.
 */
package com.fenvolio.bspos.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.tag.TagList;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/**
 * The notification inbox (administration->user->notifications): the branch's unread notifications, marked
 * read one by one or all at once, and "open", which opens the screen of the notification's menu path.
 */
class NotificationTest {

    @BeforeEach
    void start() throws Exception {
        Program.start();
        // Three notifications: one for user 1 in branch 1, an hour old, with a menu path; one with
        // no user, branch or path; and one for branch 2, the 'Norte' just inserted, which the
        // first test expects the inbox to leave out.
        TestDatabase.execute("INSERT INTO sucursal(nombre, empresa_id) VALUES ('Norte', 1);"
                + " INSERT INTO notificacion(fecha, nombre, descripcion, usuario_id, sucursal_id, nombre_menu) VALUES"
                + " (now() - interval '1 hour', 'Etiquetas', 'Revisar etiquetas', 1, 1, 'inventory->catalogs->tag'),"
                + " (now(), 'Aviso', 'Para todas', null, null, null),"
                + " (now(), 'Norte', 'Otra sucursal', null, 2, null)");
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    private static NotificationFrame open() {
        Program.menu("administration->user->notifications");
        // The predicate accepts any frame, so this is the first NotificationFrame that appears.
        return Ui.await(NotificationFrame.class, d -> true);
    }

    private static String names(JTable table) {
        StringBuilder names = new StringBuilder();
        Ui.onEdt(() -> {
            for (int r = 0; r < table.getRowCount(); r++) {
                // Column 1 holds the name, and rows are joined with ", ", so an empty table gives
                // "".
                names.append(names.length() == 0 ? "" : ", ").append(table.getValueAt(r, 1));
            }
        });
        return names.toString();
    }

    @Test
    void aReadNotificationLeavesTheListAndOpenShowsItsScreen() throws Exception {
        NotificationFrame inbox = open();
        JTable table = Ui.find(inbox, JTable.class);
        // the newest first; not the other branch's
        assertEquals("Aviso, Etiquetas", names(table));
        // Selecting the row is all it takes to mark 'Aviso' read; the next query finds it in
        // notificacion_leida for user 1.
        Ui.onEdt(() -> table.setRowSelectionInterval(0, 0));
        assertEquals("Aviso", TestDatabase.value("select n.nombre from notificacion_leida l"
                + " join notificacion n on n.id = l.notificacion_id where l.usuario_id = 1"));
        Ui.onEdt(inbox::dispose);

        NotificationFrame again = open();
        JTable list = Ui.find(again, JTable.class);
        // Reopened, the inbox no longer lists the read 'Aviso'.
        assertEquals("Etiquetas", names(list));
        Ui.onEdt(() -> {
            list.setRowSelectionInterval(0, 0);
            // Selecting 'Etiquetas', the only row left, marks it read too, which the count of 2
            // below checks.
            list.editCellAt(0, 4);
        });
        Ui.click(again, "open");
        // Its menu path 'inventory->catalogs->tag' is expected to open the TagList screen.
        Ui.await(TagList.class, d -> true);
        assertEquals(2L, TestDatabase.value("select count(*) from notificacion_leida"));
    }

    @Test
    void checkAllMarksEveryListedNotificationRead() throws Exception {
        NotificationFrame inbox = open();
        Ui.click(inbox, "check all");
        JTable table = Ui.find(inbox, JTable.class);
        // After 'check all' the table is empty, and both listed notifications, but not the other
        // branch's, are in notificacion_leida.
        assertEquals("", names(table));
        assertEquals("Aviso, Etiquetas", TestDatabase.value("select string_agg(n.nombre, ', ' order by n.nombre)"
                + " from notificacion_leida l join notificacion n on n.id = l.notificacion_id"));
    }
}
