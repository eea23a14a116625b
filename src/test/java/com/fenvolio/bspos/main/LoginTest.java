/*
 * Starts the real program against a freshly created test database and drives its login dialog. It
 * covers the seed administrator reaching the main window, screens opened in the session being
 * logged, and a wrong password. It also covers an earlier active session of the same user and a
 * permission granted by another user's login. State lives in static fields such as AppContext and
 * MainFrame.desktop, so each test recreates the database first and the teardown closes windows and
 * clears the main frame. logIn is also used by MaintenanceTest.
 */
package com.fenvolio.bspos.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.FutureTask;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.login.LoginDialog;
import com.fenvolio.bspos.main.menu.MenuShortcut;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.log.SessionEntry;
import com.fenvolio.propsbs.persist.Sesion;
import com.fenvolio.testsupport.NoExit;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** Logging in from the start: the main window, a wrong password, an active session of the same user. */
class LoginTest {

    @BeforeEach
    void database() throws Exception {
        TestDatabase.create();
        // These static flags survive from one test to the next, so they are set again before every
        // start.
        AppContext.server = false;
        AppContext.debug = true;
    }

    @AfterEach
    void closeMainWindow() {
        Ui.closeAll();
        // NoExit is removed whether or not the test installed it.
        NoExit.uninstall();
        // Only tests that reached the main window leave desktop set; its resources are released,
        // the frame is disposed on the event dispatch thread, and desktop is cleared for the next
        // test.
        if (MainFrame.desktop != null) {
            MainFrame.releaseResources();
            Ui.onEdt(() -> ((javax.swing.JFrame) AppContext.mainWindow.getFrame()).dispose());
            MainFrame.desktop = null;
        }
    }

    /**
     * Types the user into input 0 and the password into input 1 of the login dialog, accepts, and
     * waits for the main window; the application must already have been started.
     */
    static MainFrame logIn(String user, String password) {
        LoginDialog dialog = Ui.await(LoginDialog.class, d -> true);
        Ui.type(dialog, 0, user);
        Ui.type(dialog, 1, password);
        Ui.click(dialog, "accept");
        return Ui.await(MainFrame.class, f -> true);
    }

    @Test
    void theSeedAdministratorOpensTheMainWindow() throws Exception {
        new Main().startApplication();
        MainFrame frame = logIn("admin", "admin");
        assertEquals("admin", AppContext.current.user.getUserName());
        assertEquals("Matriz", AppContext.current.branch.getName());
        // The login opens a session row with status 'active', whose id is kept in
        // AppContext.current.sessionId.
        assertEquals("active", TestDatabase.value("select estatus from sesion where id = " + AppContext.current.sessionId));
        // every item is named with its menu path, as MenuShortcut finds them
        assertNotNull(MenuShortcut.findActionListener("administration->maintenance->backup", MainFrame.menuBar.getComponents()));
        assertTrue(frame.isShowing());
    }

    @Test
    void theScreensOpenedInTheSessionAreLogged() throws Exception {
        new Main().startApplication();
        logIn("admin", "admin");
        // A closable internal frame (third argument true) is opened under a menu path and then
        // closed, which should leave one log entry for that path with status 'finish' and an exit
        // date.
        javax.swing.JInternalFrame screen = new javax.swing.JInternalFrame("screen", false, true);
        Ui.onEdt(() -> MainFrame.openFrame(screen, "administration->maintenance->backup"));
        Ui.onEdt(screen::doDefaultCloseAction);
        // The filter limits the log to user 1 and the current session, so the single entry counted
        // belongs to this screen.
        List<SessionEntry> log = Sesion.findEntries("C.usuario_id = 1 and A.sesion_id = " + AppContext.current.sessionId);
        assertEquals(1, log.size());
        assertEquals("administration->maintenance->backup", log.get(0).getOperation());
        assertEquals("admin", log.get(0).getUserName());
        assertEquals("finish", log.get(0).getStatus());
        assertNotNull(log.get(0).getExitDate());
    }

    @Test
    void aWrongPasswordIsRefused() throws Exception {
        // The dialog is created and shown inside a task from Ui.start, leaving the test thread
        // free to drive it; the task's result is the dialog's isValid once it has closed.
        FutureTask<Boolean> login = Ui.start(() -> {
            LoginDialog dialog = new LoginDialog("start session", true, false);
            dialog.setVisible(true);
            return dialog.isValid();
        });
        LoginDialog dialog = Ui.await(LoginDialog.class, d -> true);
        Ui.type(dialog, 0, "admin");
        Ui.type(dialog, 1, "nimda");
        Ui.click(dialog, "accept");
        // After the refusal message the dialog stays open, so cancel is needed to close it, and
        // the result is then false.
        assertEquals("incorrect user or password", Ui.answer(JOptionPane.OK_OPTION));
        Ui.click(dialog, "cancel");
        assertFalse(Ui.result(login));
    }

    @Test
    void anActiveSessionOfTheSameUserIsOfferedToEnd() throws Exception {
        // The earlier active session of user 1 was last used a day ago; after the user confirms
        // ending it, the main window opens and exactly one active session is counted.
        TestDatabase.execute("insert into sesion(usuario_id, sucursal_id, estatus, fecha_inicio, ultimo_acceso)"
                + " values (1, 1, 'active', now() - interval '1 day', now() - interval '1 day')");
        new Main().startApplication();
        LoginDialog dialog = Ui.await(LoginDialog.class, d -> true);
        Ui.type(dialog, 0, "admin");
        Ui.type(dialog, 1, "admin");
        Ui.click(dialog, "accept");
        assertEquals("sure end session", Ui.answer(JOptionPane.YES_OPTION));
        Ui.await(MainFrame.class, f -> true);
        assertEquals(1L, TestDatabase.value("select count(*) from sesion where estatus = 'active'"));
    }

    @Test
    void aUserStillActiveElsewhereIsNotLoggedIn() throws Exception {
        // Here the other session's last access is now, so ending it is refused and the program
        // exits with status 0, which NoExit records instead of stopping the JVM.
        TestDatabase.execute("insert into sesion(usuario_id, sucursal_id, estatus, fecha_inicio, ultimo_acceso)"
                + " values (1, 1, 'active', now(), now())");
        NoExit.install();
        new Main().startApplication();
        LoginDialog dialog = Ui.await(LoginDialog.class, d -> true);
        Ui.type(dialog, 0, "admin");
        Ui.type(dialog, 1, "admin");
        Ui.click(dialog, "accept");
        assertEquals("sure end session", Ui.answer(JOptionPane.YES_OPTION));
        assertEquals("can't end session, the use still active", Ui.answer(JOptionPane.OK_OPTION));
        // The exit comes from another thread after the message is answered, so its status is
        // polled every 50 ms for at most 10 000 ms.
        long end = System.currentTimeMillis() + 10_000;
        while (NoExit.lastStatus() == null && System.currentTimeMillis() < end) {
            Ui.sleep(50);
        }
        assertEquals(0, NoExit.lastStatus());
        // The other session is still the one active session.
        assertEquals(1L, TestDatabase.value("select count(*) from sesion where estatus = 'active'"));
    }

    @Test
    void aPermissionTheUserLacksIsAuthorizedByAnotherUser() throws Exception {
        // Adds group 2 'Cajeros' and a user 'caja' in it whose password is stored as md5('caja');
        // the assertion below shows the backup item disabled for this user.
        TestDatabase.execute("insert into grupo_de_usuario(nombre) values ('Cajeros');"
                + "insert into usuario(usuario, nombre, contrasena, estatus, grupo_de_usuario_id, sucursal_id)"
                + " values ('caja', 'Cajero', md5('caja'), 'active', 2, 1)");
        new Main().startApplication();
        logIn("caja", "caja");
        JMenuItem backup = findItem("administration->maintenance->backup");
        assertFalse(backup.isEnabled());
        // hasPermission waits on a login dialog, so it runs in a task; an administrator logging in
        // there makes it return true.
        FutureTask<Boolean> authorize = Ui.start(() -> LoginDialog.hasPermission("", "sale, sale cancel"));
        LoginDialog dialog = Ui.await(LoginDialog.class, d -> true);
        Ui.type(dialog, 0, "admin");
        Ui.type(dialog, 1, "admin");
        Ui.click(dialog, "accept");
        assertTrue(Ui.result(authorize));
    }

    /**
     * Looks up a menu item by its component name, which the main window sets to the menu path.
     */
    static JMenuItem findItem(String path) {
        return findItem(path, MainFrame.menuBar.getComponents());
    }

    /**
     * Depth-first search returning the first matching item, or null; JMenu extends JMenuItem, so
     * testing JMenu first means a submenu is descended into and never returned itself.
     */
    private static JMenuItem findItem(String path, java.awt.Component[] components) {
        for (java.awt.Component c : components) {
            if (c instanceof javax.swing.JMenu) {
                JMenuItem found = findItem(path, ((javax.swing.JMenu) c).getMenuComponents());
                if (found != null) {
                    return found;
                }
            } else if (c instanceof JMenuItem && path.equals(c.getName())) {
                return (JMenuItem) c;
            }
        }
        return null;
    }
}
