/*
 * Logs in as the seed administrator before each test and runs maintenance jobs from the main
 * window menu. One job downloads an update from a local UpdateServer serving a temporary folder,
 * and another refuses a download whose files do not match the server's. The others record a newer
 * version when the program starts as a server, back up the database, and load a SAT product
 * catalogue file. The shared static state (AppPaths.appDir, the update server setting, the main
 * window) is restored after each test.
 */
package com.fenvolio.bspos.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.propsbs.config.AppPaths;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.update.UpdateServer;
import com.fenvolio.propsbs.util.DateUtil;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** The maintenance jobs of the main window: software update, database backup, SAT catalogue. */
class MaintenanceTest {

    /**
     * JUnit creates this folder for each test and deletes it afterwards; it holds the served tree,
     * the install folder, the backup and the catalogue file.
     */
    @TempDir
    Path temp;

    private UpdateServer server;
    /**
     * AppPaths.appDir as it was before the test, put back in restore because startUpdateServer
     * points it at the temporary folder.
     */
    private String appDir;

    @BeforeEach
    void logIn() throws Exception {
        TestDatabase.create();
        // The served tree built below has only linux folders, so the operating system is fixed to
        // Linux.
        AppContext.operatingSystem = "Linux";
        AppContext.server = false;
        AppContext.debug = true;
        appDir = AppPaths.appDir;
        new Main().startApplication();
        LoginTest.logIn("admin", "admin");
    }

    /** Chooses the main window's menu item, as the user does. */
    private static void menu(String path) {
        // invokeLater returns at once, so the job runs on the event dispatch thread while the test
        // goes on to answer its dialogs.
        SwingUtilities.invokeLater(() -> MainFrame.activateFrame(path));
    }

    @AfterEach
    void restore() {
        MainFrame.releaseResources();
        Ui.closeAll();
        MainFrame.desktop = null;
        if (server != null) {
            // Only tests that called startUpdateServer have a server to stop.
            server.stop();
        }
        AppContext.settings.put("update server", null);
        AppPaths.appDir = appDir;
    }

    /** An update server folder with version 1300 for Linux: Update.jar, update/app.jar, update/lib/x.jar. */
    private void startUpdateServer() throws Exception {
        // Version 1300 holds the files; the empty 1299 folder beside it gives the server an older
        // version as well.
        Path linux = temp.resolve("server/8/1300/linux");
        Files.createDirectories(linux.resolve("update/lib"));
        Files.createDirectories(temp.resolve("server/8/1299/linux"));
        Files.writeString(linux.resolve("Update.jar"), "installer");
        Files.writeString(linux.resolve("update/app.jar"), "program 1300");
        Files.writeString(linux.resolve("update/lib/x.jar"), "library");
        // The server is given port 0 and the port it actually uses is read back with getPort for
        // the setting.
        server = new UpdateServer(0, temp.resolve("server").toFile());
        server.start();
        AppContext.settings.put("update server", "http://localhost:" + server.getPort());
        Files.createDirectories(temp.resolve("app"));
        // The install folder ends with a separator because paths are built by appending to appDir,
        // as in the checks below.
        AppPaths.appDir = temp.resolve("app").toString() + File.separator;
    }

    @Test
    void aNewerVersionIsDownloadedAndVerified() throws Exception {
        startUpdateServer();
        menu("administration->maintenance->update");
        // the files were checked against the index: the program asks to install them
        assertEquals("make update", Ui.answer(JOptionPane.NO_OPTION));
        assertEquals("the update will make the next time it opens", Ui.answer(JOptionPane.OK_OPTION));
        // Declining to install now leaves the downloaded files under appDir for the next start.
        File lib = new File(AppPaths.appDir + "update/lib/x.jar");
        assertEquals("library", Files.readString(lib.toPath()));
        assertTrue(new File(AppPaths.appDir + "Update.jar").exists());
    }

    @Test
    void aDownloadThatDoesNotMatchTheIndexIsRefused() throws Exception {
        startUpdateServer();
        // The install folder gets every file, but app.jar holds content that differs from the
        // server's copy.
        Files.writeString(Path.of(AppPaths.appDir, "Update.jar"), "installer");
        Files.createDirectories(Path.of(AppPaths.appDir, "update/lib"));
        Files.writeString(Path.of(AppPaths.appDir, "update/app.jar"), "tampered");
        Files.writeString(Path.of(AppPaths.appDir, "update/lib/x.jar"), "library");
        // The version file lists one 'path stamp' line per update file, with the stamp
        // DateUtil.fileStamp gives for the server's copy; with app.jar not matching it, the
        // download is refused.
        Files.writeString(Path.of(AppPaths.appDir, "version"),
                "update/app.jar " + DateUtil.fileStamp(temp.resolve("server/8/1300/linux/update/app.jar").toFile())
                        + "\nupdate/lib/x.jar " + DateUtil.fileStamp(temp.resolve("server/8/1300/linux/update/lib/x.jar").toFile()));
        menu("administration->maintenance->update");
        // Declining the offered retry ends with the cancellation message.
        assertEquals("the downloas was fail download again?", Ui.answer(JOptionPane.NO_OPTION));
        assertEquals("the download was cancelled", Ui.answer(JOptionPane.OK_OPTION));
    }

    @Test
    void theServerStartRecordsANewerVersionOfTheUpdateServer() throws Exception {
        startUpdateServer();
        // As a server, checkDatabaseVersion consults the update server; it runs in a task because
        // it waits on the dialog answered below.
        AppContext.server = true;
        FutureTask<Void> check = Ui.start(() -> {
            new Main().checkDatabaseVersion();
            return null;
        });
        // version_sys is now 1300: the program updates itself before going on
        assertEquals("make update", Ui.answer(JOptionPane.NO_OPTION));
        // Once the update is declined the check fails with InitializationException, yet
        // version_sys already holds the server's 1300.
        assertThrows(InitializationException.class, () -> Ui.result(check));
        assertEquals(1300, TestDatabase.value("select version_sys from system_param"));
        AppContext.server = false;
    }

    @Test
    void theDatabaseIsBackedUpToTheChosenFolder() throws Exception {
        menu("administration->maintenance->backup");
        // The chooser is inside a dialog, so the dialog that contains a JFileChooser is awaited
        // and the chooser is taken from it.
        JFileChooser chooser = Ui.find(Ui.await(javax.swing.JDialog.class,
                d -> Ui.find(d, JFileChooser.class) != null), JFileChooser.class);
        Ui.onEdt(() -> {
            chooser.setSelectedFile(temp.toFile());
            chooser.approveSelection();
        });
        assertEquals("backup was made", Ui.answer(JOptionPane.OK_OPTION));
        // Exactly one non-empty file whose name starts with the database name and ends in .backup
        // is expected in the chosen folder.
        File[] files = temp.toFile().listFiles((dir, name) -> name.startsWith(TestDatabase.NAME) && name.endsWith(".backup"));
        assertEquals(1, files.length);
        assertNotEquals(0, files[0].length());
    }

    @Test
    void theSatCatalogueIsUploaded() throws Exception {
        Path file = temp.resolve("c_ClaveProdServ.txt");
        // Pipe-separated lines, a header and then two key|description rows; the existing
        // '50202306' row holding 'old' is replaced rather than duplicated, which gives 2 rows.
        Files.writeString(file, "c_ClaveProdServ|Descripcion\n01010101|No existe en el catalogo\n50202306|Refrescos\n");
        TestDatabase.execute("insert into cat_sat_producto(clave, descripcion) values ('50202306', 'old')");
        menu("administration->maintenance->sat catalog");
        JFileChooser chooser = Ui.find(Ui.await(javax.swing.JDialog.class,
                d -> Ui.find(d, JFileChooser.class) != null), JFileChooser.class);
        Ui.onEdt(() -> {
            chooser.setSelectedFile(file.toFile());
            chooser.approveSelection();
        });
        assertEquals("tha catalog was upload", Ui.answer(JOptionPane.OK_OPTION));
        assertEquals(2L, TestDatabase.value("select count(*) from cat_sat_producto"));
        assertEquals("Refrescos", TestDatabase.value("select descripcion from cat_sat_producto where clave = '50202306'"));
    }
}
