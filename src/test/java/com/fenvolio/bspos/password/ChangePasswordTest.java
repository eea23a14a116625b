/*
 * Tests the change-password dialog. open selects the user by typing the login and pressing Enter,
 * change fills the three password fields, presses accept and returns the message shown, and
 * passwordIs compares the stored hash with MD5 of a password. The tests cover a change that is
 * then proven by restarting and logging in, the two refusals, and an administrator setting another
 * group's user's password without the current one.
 */
package com.fenvolio.bspos.password;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.bspos.login.LoginDialog;
import com.fenvolio.bspos.main.Main;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsui.components.PasswordField;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** Changing a password from the main window: stored as MD5, it opens the next login; what is refused. */
class ChangePasswordTest {

    private ChangePasswordDialog dialog;

    @BeforeEach
    void start() throws Exception {
        Program.start();
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    /** Opens the dialog from the menu and chooses the user by typing its login and Enter. */
    private void open(String user) {
        Program.menu("administration->user->change password");
        dialog = Ui.await(ChangePasswordDialog.class, d -> true);
        JTextField id = Program.field(Program.field(dialog, "userPanel"), "idField");
        Ui.onEdt(() -> {
            id.setText(user);
            // dispatchEvent sends the key press through the component's own dispatch on the EDT,
            // so its key listeners run as for a real Enter.
            id.dispatchEvent(new KeyEvent(id, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        });
    }

    /** Fills the current, new and confirmed password, presses accept and returns the answer's message. */
    private String change(String current, String password, String confirmation) {
        Program.type(dialog, "currentPasswordField", current);
        Program.type(dialog, "newPasswordField", password);
        Program.type(dialog, "confirmPasswordField", confirmation);
        Ui.click(dialog, "accept");
        // Every call expects exactly one message; OK closes it and its text is returned.
        return Ui.answer(JOptionPane.OK_OPTION);
    }

    private static boolean passwordIs(String user, String password) throws Exception {
        // The query returns a SQL boolean, true only when the stored hash equals md5 of the given
        // password.
        return (Boolean) TestDatabase.value("select contrasena = md5('" + password + "') from usuario where usuario = '" + user + "'");
    }

    @Test
    void theNewPasswordIsStoredAndOpensTheNextLogin() throws Exception {
        open("admin");
        assertEquals("success password change", change("admin", "secreto", "secreto"));
        assertTrue(passwordIs("admin", "secreto"));
        // The running program is stopped and started again so the new password is tried at a real
        // login.
        Program.stop();
        new Main().startApplication();
        LoginDialog login = Ui.await(LoginDialog.class, d -> true);
        Ui.type(login, 0, "admin");
        Ui.type(login, 1, "admin");
        Ui.click(login, "accept");
        // The old password no longer opens a session.
        assertEquals("incorrect user or password", Ui.answer(JOptionPane.OK_OPTION));
        // Only the password is retyped; the user field keeps admin.
        Ui.type(login, 1, "secreto");
        Ui.click(login, "accept");
        assertTrue(Ui.await(MainFrame.class, f -> true).isShowing());
    }

    @Test
    void aWrongCurrentPasswordOrAMismatchedConfirmationIsRefused() throws Exception {
        open("admin");
        assertEquals("incorrect password", change("wrong", "secreto", "secreto"));
        // The confirmation differs from the new password only in one letter's case, which is
        // enough to refuse it.
        assertEquals("password not match", change("admin", "secreto", "secretO"));
        // Neither refused attempt changed the stored hash, and the dialog stays open for another
        // try.
        assertTrue(passwordIs("admin", "admin"));
        assertTrue(dialog.isShowing());
    }

    @Test
    void anAdministratorSetsAnotherGroupsPasswordWithoutTheCurrentOne() throws Exception {
        // A user in a second group, so admin acts on someone outside the administrators.
        TestDatabase.execute("insert into grupo_de_usuario(nombre) values ('Cajeros');"
                + "insert into usuario(usuario, nombre, contrasena, grupo_de_usuario_id) values ('ana', 'Ana', md5('x'), 2)");
        open("ana");
        // For a user of another group the current-password field is disabled, and the empty
        // current password below is accepted.
        assertFalse(Program.<PasswordField>field(dialog, "currentPasswordField").isEnabled());
        assertEquals("success password change", change("", "nueva", "nueva"));
        assertTrue(passwordIs("ana", "nueva"));
    }
}
