/*
 * Covers the program start. Main.main is run with its arguments and the fenvolio.data file in the
 * working directory, and the server question writes that file when it is missing.
 * checkDatabaseVersion is checked for both clients and servers. Calls that show dialogs or end the
 * program run in tasks from Ui.start while the test answers the dialogs. NoExit turns the
 * program's exit into an ExitCalled exception and records its status.
 */
package com.fenvolio.bspos.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.update.MissingVersionException;
import com.fenvolio.bspos.update.ServerChoiceDialog;
import com.fenvolio.bspos.update.UpdateDialog;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.testsupport.NoExit;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** The start of the program: arguments, fenvolio.data, the licence and the database version check. */
class StartupTest {

    /**
     * The path is relative, so it resolves against the working directory; the teardown deletes it
     * after each test.
     */
    private final File config = new File("fenvolio.data");

    @BeforeEach
    void database() throws Exception {
        TestDatabase.create();
        AppContext.server = false;
        AppContext.debug = false;
    }

    @AfterEach
    void cleanUp() {
        Ui.closeAll();
        NoExit.uninstall();
        config.delete();
    }

    @Test
    void startAsAUserRunsItEndsAtInvalidLicense() throws Exception {
        // With fenvolio.data present the start goes on without the server question, which
        // otherwise writes the file (see the test below).
        Files.writeString(config.toPath(), "NO");
        NoExit.install();
        FutureTask<Void> run = Ui.start(() -> {
            try {
                // The second argument joins host, port and database name as host:port/name.
                Main.main(new String[] { "U", TestDatabase.HOST + ":" + TestDatabase.PORT + "/" + TestDatabase.NAME });
            } catch (NoExit.ExitCalled exit) {
                // the program ends here
            }
            return null;
        });
        // The licence check fails and the program exits with status 0; ExitCalled ends the task,
        // so Ui.result returns.
        assertEquals("invalid license", Ui.answer(JOptionPane.OK_OPTION));
        Ui.result(run);
        assertEquals(0, NoExit.lastStatus());
    }

    @Test
    void aSingleArgumentAsksForTheDatabase() throws Exception {
        Files.writeString(config.toPath(), "NO");
        NoExit.install();
        FutureTask<Void> run = Ui.start(() -> {
            try {
                Main.main(new String[] { "U" });
            } catch (NoExit.ExitCalled exit) {
                // the program ends here
            }
            return null;
        });
        // With only one argument two messages are shown, the second saying no database was given.
        assertEquals(" :U", Ui.answer(JOptionPane.OK_OPTION));
        assertEquals("not specified database", Ui.answer(JOptionPane.OK_OPTION));
        Ui.result(run);
    }

    @Test
    void withoutFenvolioDataTheServerQuestionWritesIt() throws Exception {
        config.delete();
        FutureTask<Void> run = Ui.start(() -> {
            // Without the file the server choice dialog appears; pressing SI writes 'SI' into
            // fenvolio.data, sets AppContext.server, and takes the database name from after the
            // slash.
            new Main().parseDatabaseArguments(new String[] { "U", "localhost:5432/" + TestDatabase.NAME });
            return null;
        });
        Ui.click(Ui.await(ServerChoiceDialog.class, d -> true), "SI");
        Ui.result(run);
        assertEquals("SI", Files.readString(config.toPath()).trim());
        assertTrue(AppContext.server);
        assertEquals(TestDatabase.NAME, AppContext.database);
    }

    @Test
    void aCurrentDatabaseGoesOn() throws Exception {
        // With the database as TestDatabase creates it, the check returns without throwing.
        new Main().checkDatabaseVersion();
    }

    @Test
    void aClientWithAnOlderDatabaseStops() throws Exception {
        // On a client, an older version_sys of 1298 makes the check throw MissingVersionException.
        TestDatabase.execute("update system_param set version_sys = 1298");
        MissingVersionException ex = assertThrows(MissingVersionException.class, () -> new Main().checkDatabaseVersion());
        assertEquals("update first server", ex.getMessage());
    }

    @Test
    void aServerWithAnOlderDatabaseAppliesAlter424() throws Exception {
        AppContext.server = true;
        // From version_db 425, accepting the update dialog raises version_db to 426 and
        // version_sys to 1299.
        TestDatabase.execute("update system_param set version_sys = 1298, version_db = 425");
        FutureTask<Void> run = Ui.start(() -> {
            new Main().checkDatabaseVersion();
            return null;
        });
        Ui.click(Ui.await(UpdateDialog.class, d -> true), "update");
        Ui.result(run);
        assertEquals(1299, TestDatabase.value("select version_sys from system_param"));
        assertEquals(426, TestDatabase.value("select version_db from system_param"));
    }

    @Test
    void aServerWithActiveUsersDoesNotAlter() throws Exception {
        AppContext.server = true;
        // An active session row keeps the alter from running: the task fails with that message and
        // version_db stays at 425.
        TestDatabase.execute("update system_param set version_db = 425;"
                + "insert into sesion(usuario_id, sucursal_id, estatus) values (1, 1, 'active')");
        FutureTask<Void> run = Ui.start(() -> {
            new Main().checkDatabaseVersion();
            return null;
        });
        Ui.click(Ui.await(UpdateDialog.class, d -> true), "update");
        Exception ex = assertThrows(Exception.class, () -> Ui.result(run));
        assertEquals("cant alter database structure active users", ex.getMessage());
        assertEquals(425, TestDatabase.value("select version_db from system_param"));
    }

    @Test
    void cancellingTheUpdateDialogStops() throws Exception {
        AppContext.server = true;
        TestDatabase.execute("update system_param set version_db = 425");
        FutureTask<Void> run = Ui.start(() -> {
            new Main().checkDatabaseVersion();
            return null;
        });
        UpdateDialog dialog = Ui.await(UpdateDialog.class, d -> true);
        // A WINDOW_CLOSING event closes the window as the title bar would, and that counts as
        // declining: the check fails with 'do not want alter'.
        Ui.onEdt(() -> dialog.dispatchEvent(new java.awt.event.WindowEvent(dialog, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        Exception ex = assertThrows(Exception.class, () -> Ui.result(run));
        assertEquals("do not want alter", ex.getMessage());
    }

}
