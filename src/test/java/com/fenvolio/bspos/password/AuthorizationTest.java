/*
 * Tests the authorisations window. Before each test one pending authorisation from user 1 is
 * inserted, the window is opened from the menu, awaited on the desktop and its first row selected.
 * One test authorises it; the other changes its status in the database after the list was read and
 * expects the authorize button to refuse it.
 */
package com.fenvolio.bspos.password;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** Resolving the pending authorisations from the main window, and one already resolved. */
class AuthorizationTest {

    private AuthorizationPanel panel;
    private JTable table;

    @BeforeEach
    void start() throws Exception {
        Program.start();
        TestDatabase.execute("insert into autorizacion(fecha, observacion, estatus, usuario_id)"
                + " values (now(), 'cancel sale 15', 'pending', 1)");
        Program.menu("administration->user->authorizations");
        // Looks for the panel up to 200 times, 100 ms apart, reading the desktop's frames on the
        // EDT; if it never appears, panel stays null and the lookup below fails.
        for (int i = 0; i < 200 && panel == null; i++) {
            Ui.sleep(100);
            Ui.onEdt(() -> panel = (AuthorizationPanel) Arrays.stream(MainFrame.desktop.getAllFrames())
                    .filter(f -> f instanceof AuthorizationPanel && f.isShowing()).findFirst().orElse(null));
        }
        table = Ui.find(panel, JTable.class);
        Ui.onEdt(() -> table.setRowSelectionInterval(0, 0));
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    @Test
    void aPendingAuthorizationIsAuthorized() throws Exception {
        assertEquals("cancel sale 15", table.getValueAt(0, 1));
        // User 1 is shown by the login name admin.
        assertEquals("admin", table.getValueAt(0, 2));
        Ui.click(panel, "authorize");
        // The empty task waits until the EDT has run the events already queued, the click's work
        // among them, before the database and the table are read.
        Ui.onEdt(() -> { }); // the button has run
        assertEquals("authorized", TestDatabase.value("select estatus from autorizacion"));
        assertEquals(0, table.getRowCount());
    }

    @Test
    void anAuthorizationResolvedMeanwhileCannotBeResolvedAgain() throws Exception {
        // another administrator rejected it after this list was read
        TestDatabase.execute("update autorizacion set estatus = 'rejected'");
        Ui.click(panel, "authorize");
        assertEquals("the authorization was already resolved", Ui.answer(JOptionPane.OK_OPTION));
        // The status set from outside the window stays as it was.
        assertEquals("rejected", TestDatabase.value("select estatus from autorizacion"));
    }
}
