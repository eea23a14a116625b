/*
 * Logs in with admin through the real login dialog on a fresh database. The test then ends every
 * active session through a separate connection and runs the watchdog on its own thread. It expects
 * a message, a session marked blocked and closed by another, and the open screen iconified.
 * Logging in again from the resume-session menu must restore the screen and set the session row
 * active. After each test, dialogs are closed, the main frame's resources are released, the window
 * is disposed and the static desktop is cleared.
 */
package com.fenvolio.bspos.keepalive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.main.Main;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.update.DatabaseHelper;
import com.fenvolio.data.access.DataConnection;
import com.fenvolio.data.support.ConnectionFactory;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;
import com.fenvolio.bspos.login.LoginDialog;

/** The keepalive of the main window: a session ended by another terminal blocks this one. */
class ConnectionWatchdogTest {

    @BeforeEach
    void logIn() throws Exception {
        TestDatabase.create();
        // Set before the application starts, so the start reads them.
        AppContext.server = false;
        AppContext.debug = true;
        new Main().startApplication();
        LoginDialog dialog = Ui.await(LoginDialog.class, d -> true);
        // Fields by index: 0 the user, 1 the password.
        Ui.type(dialog, 0, "admin");
        Ui.type(dialog, 1, "admin");
        Ui.click(dialog, "accept");
        Ui.await(MainFrame.class, f -> true);
    }

    @AfterEach
    void closeMainWindow() {
        Ui.closeAll();
        MainFrame.releaseResources();
        Ui.onEdt(() -> ((javax.swing.JFrame) AppContext.mainWindow.getFrame()).dispose());
        // Cleared because it is static and would otherwise carry into the next test.
        MainFrame.desktop = null;
    }

    @Test
    void aSessionEndedElsewhereBlocksThisOne() throws Exception {
        // Created iconifiable (the last argument), which lets it be minimized when the session is
        // blocked.
        JInternalFrame screen = new JInternalFrame("screen", false, false, false, true);
        Ui.onEdt(() -> MainFrame.openFrame(screen, "administration->exit"));
        // the server's update dialog ends every active session
        try (DataConnection con = ConnectionFactory.connect(AppContext.host, AppContext.port, AppContext.database,
                AppContext.user, AppContext.password)) {
            // Ended through a separate connection built from the application's settings, which
            // ends this window's session too.
            DatabaseHelper.endActiveSessions(con);
        }
        ConnectionWatchdog watchdog = new ConnectionWatchdog();
        Thread thread = new Thread(watchdog);
        thread.start();
        // Waiting for the message also waits for the watchdog to have run its check.
        assertEquals("this session was close by other user", Ui.answer(JOptionPane.OK_OPTION));
        // The watchdog is stopped and its thread interrupted before the session flags are checked.
        watchdog.stop();
        thread.interrupt();
        assertTrue(AppContext.session.blocked);
        assertTrue(AppContext.session.closedByOther);
        assertTrue(screen.isIcon());
        // the user signs in again from the main window's menu: the session resumes
        javax.swing.SwingUtilities.invokeLater(() -> MainFrame.activateFrame("administration->session->resume session"));
        LoginDialog login = Ui.await(LoginDialog.class, d -> true);
        Ui.type(login, 0, "admin");
        Ui.type(login, 1, "admin");
        Ui.click(login, "accept");
        // Waits up to 10 seconds, 50 ms at a time, for the screen to be restored.
        long end = System.currentTimeMillis() + 10_000;
        while (screen.isIcon() && System.currentTimeMillis() < end) {
            Ui.sleep(50);
        }
        assertFalse(screen.isIcon());
        assertFalse(AppContext.session.blocked);
        // The session row is looked up by the current session id.
        assertEquals("active", TestDatabase.value("select estatus from sesion where id = " + AppContext.current.sessionId));
    }
}
