/*
 * Sets up the program for the billing tests. start must come first: it creates the database, seeds
 * an issuing RFC, a PAC account and client 1, starts a StampServer with the same credentials, sets
 * the URL setting, launches the application and logs in as administrator. stop closes the program
 * and releases the server and setting, and frame polls the main window's desktop for an internal
 * frame.
 */
package com.fenvolio.bspos.billing2;

import javax.swing.JInternalFrame;

import com.fenvolio.bspos.login.LoginDialog;
import com.fenvolio.bspos.main.Main;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsbs.billing.StampClient;
import com.fenvolio.propsbs.billing.StampServer;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/**
 * The program of a company that invoices: its issuing RFC, the PAC account, a client with fiscal data
 * (cliente 1) and the stamping service stand-in; then the administrator's login.
 */
final class Stamping {

    /**
     * The issuing RFC, written into rfcs and linked to the company.
     */
    static final String RFC = "EKU9003173C9";

    /**
     * Shared by start and stop; set to null after stopping so a second stop does nothing.
     */
    private static StampServer server;

    private Stamping() {
    }

    static void start() throws Exception {
        // The database is created before the inserts, so the seeded rows get id 1.
        TestDatabase.create();
        TestDatabase.execute("INSERT INTO rfcs(rfc, activo, razon_social, codigo_postal) VALUES ('" + RFC
                + "', true, 'ESCUELA KEMPER URGATE', '42501');"
                + " UPDATE empresa SET rfcs_id = 1;"
                + " INSERT INTO pac(usuario, contrasena) VALUES ('pac', 'secret');"
                + " INSERT INTO cliente(nombre, rfc, razon_social, codigo_postal_fiscal, activo)"
                + " VALUES ('Cliente Uno', 'XEXX010101000', 'CLIENTE UNO', '42501', true);");
        // Port 0 takes a free port; the credentials match the pac row just inserted.
        server = new StampServer(0, "pac", "secret");
        server.start();
        AppContext.settings.put(StampClient.URL_SETTING, "http://localhost:" + server.getPort());
        // These flags are set before startApplication so the launch reads them.
        AppContext.server = false;
        AppContext.debug = true;
        new Main().startApplication();
        LoginDialog dialog = Ui.await(LoginDialog.class, d -> true);
        // Fields 0 and 1 are user and password.
        Ui.type(dialog, 0, "admin");
        Ui.type(dialog, 1, "admin");
        Ui.click(dialog, "accept");
        // Waits for the main window so callers can open menus at once.
        Ui.await(MainFrame.class, f -> true);
    }

    static void stop() {
        Program.stop();
        if (server != null) {
            server.stop();
            server = null;
        }
        AppContext.settings.put(StampClient.URL_SETTING, null);
    }

    /** Waits for the main window's internal frame of that class. */
    static <T extends JInternalFrame> T frame(Class<T> type) {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            // The desktop stays null until the main window is built, so it is checked on every
            // pass; the first matching frame is returned, and after 20 seconds the wait fails.
            if (MainFrame.desktop != null) {
                for (JInternalFrame f : MainFrame.desktop.getAllFrames()) {
                    if (type.isInstance(f)) {
                        return type.cast(f);
                    }
                }
            }
            Ui.sleep(100);
        }
        throw new AssertionError("no frame " + type.getSimpleName());
    }
}
