/*
 * Checks the registration of a server install with the portal, against a PortalServer run inside
 * the test. Before each test the company row gets phone, email, city and state, the portal is
 * started and its URL is put in the settings. After each test, windows are closed, the exit guard
 * is removed, the server flag is cleared, the portal is stopped and the URL setting is cleared.
 * One test goes through a full server start; the other calls PortalRegistrar.register on its own
 * thread and answers its dialogs.
 */
package com.fenvolio.bspos.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.concurrent.FutureTask;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.login.LoginDialog;
import com.fenvolio.bspos.main.Main;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.testsupport.NoExit;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** Registration of a server install with the vendor portal (its stand-in on this machine). */
class PortalRegistrarTest {

    /**
     * Started fresh for each test; its registrations are looked up by the token the install saved.
     */
    private PortalServer portal;

    @BeforeEach
    void database() throws Exception {
        TestDatabase.create();
        TestDatabase.execute("update empresa set telefono = '5551234', email = 'a@b.mx', ciudad = 'Puebla', estado = 'Puebla'");
        portal = new PortalServer(0, null);
        portal.start();
        // The URL is built from getPort rather than a fixed number, so it follows whatever port
        // the server listens on.
        AppContext.settings.put("portal url", "http://localhost:" + portal.getPort());
    }

    @AfterEach
    void stop() {
        Ui.closeAll();
        NoExit.uninstall();
        AppContext.server = false;
        portal.stop();
        AppContext.settings.put("portal url", null);
    }

    @Test
    void aServerStartRegistersAndSavesTheToken() throws Exception {
        AppContext.server = true;
        AppContext.debug = false;
        // NoExit stands in for the exit the application makes when the login is cancelled, so the
        // status can be read afterwards.
        NoExit.install();
        new Main().startApplication();
        PortalRegistrationDialog dialog = Ui.await(PortalRegistrationDialog.class, d -> true);
        // business, contact, phone, email, city, state: the contact is the only empty one
        Ui.type(dialog, 2, "Juan");
        Ui.click(dialog, "portal send");
        assertEquals("portal sent", Ui.answer(JOptionPane.OK_OPTION));
        // then the start goes on to the login
        LoginDialog login = Ui.await(LoginDialog.class, d -> true);
        String token = (String) TestDatabase.value("select token from portal_instalacion");
        assertNotNull(portal.getRegistrations().get(token));
        Ui.click(login, "cancel");
        // Polls every 50 ms for up to 10 seconds for the exit status; 0 means a normal exit after
        // the login is cancelled.
        long end = System.currentTimeMillis() + 10_000;
        while (NoExit.lastStatus() == null && System.currentTimeMillis() < end) {
            Ui.sleep(50);
        }
        assertEquals(0, NoExit.lastStatus());
    }

    @Test
    void laterAsksAgainAtTheNextStart() throws Exception {
        // With the portal stopped the send fails, which leads to the "portal unreachable" message.
        portal.stop();
        FutureTask<Void> register = Ui.start(() -> {
            PortalRegistrar.register();
            return null;
        });
        PortalRegistrationDialog dialog = Ui.await(PortalRegistrationDialog.class, d -> true);
        Ui.type(dialog, 2, "Juan");
        Ui.click(dialog, "portal send");
        // Choosing "portal later" ends this call without a token, so no row is saved.
        assertEquals("portal unreachable", Ui.answer("portal later"));
        Ui.result(register);
        assertNull(TestDatabase.value("select token from portal_instalacion"));
        FutureTask<Void> again = Ui.start(() -> {
            PortalRegistrar.register();
            return null;
        });
        // The second call must show a new dialog (d != dialog); closing it without sending makes
        // register throw.
        Ui.onEdt(Ui.await(PortalRegistrationDialog.class, d -> d != dialog)::dispose);
        AppException closed = assertThrows(AppException.class, () -> Ui.result(again));
        assertEquals("portal registration cancelled", closed.getMessage());
    }
}
