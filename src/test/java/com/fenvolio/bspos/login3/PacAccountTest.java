/*
 * Tests the PAC account dialog opened from administration->maintenance->pac. A user and password
 * are saved to the pac table and the restaurant switch goes to AppContext.settings. Reopening the
 * dialog shows the stored user, and a second save changes the same single row. An empty user or
 * password is refused with a message and nothing is stored.
 */
package com.fenvolio.bspos.login3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** The stamping (PAC) account: administration->maintenance->pac saves the user and password and the business switches. */
class PacAccountTest {

    @BeforeEach
    void start() throws Exception {
        Program.start();
    }

    @AfterEach
    void stop() {
        Program.stop();
        // The restaurant switch lands in the shared static AppContext.settings, so it is cleared
        // here to keep it from carrying into later tests.
        AppContext.settings.put("business restaurant", null);
    }

    /**
     * Both tests open the dialog the way a user does, through the menu, and wait until it appears.
     */
    private static LoginDialog open() {
        Program.menu("administration->maintenance->pac");
        return Ui.await(LoginDialog.class, d -> true);
    }

    @Test
    void theAccountIsSavedAndChangedInPlace() throws Exception {
        LoginDialog dialog = open();
        Program.type(dialog, "userField", "stamper");
        Program.type(dialog, "passwordField", "secret");
        JCheckBox restaurant = Program.field(dialog, "restaurantBox");
        // The check box is ticked on the event dispatch thread, where Swing components are meant
        // to be changed.
        Ui.onEdt(() -> restaurant.setSelected(true));
        Ui.click(dialog, "save");
        // Waiting until the dialog has closed makes the database read below happen after the save.
        Ui.await(javax.swing.JFrame.class, f -> !dialog.isShowing());
        assertEquals("stamper secret", TestDatabase.value("select usuario || ' ' || contrasena from pac"));
        assertTrue(AppContext.settings.getBoolean("business restaurant"));

        // opened again it shows the account; a new password changes the same row
        LoginDialog again = open();
        Ui.onEdt(() -> assertEquals("stamper", ((javax.swing.JTextField) Program.field(again, "userField")).getText()));
        Program.type(again, "passwordField", "other");
        Ui.click(again, "save");
        Ui.await(javax.swing.JFrame.class, f -> !again.isShowing());
        // A count of 1 with the new password shows the second save updated the existing row
        // instead of adding another.
        assertEquals("1 stamper other", TestDatabase.value("select count(*) || ' ' || max(usuario) || ' ' || max(contrasena) from pac"));
    }

    @Test
    void aMissingUserOrPasswordIsRefused() throws Exception {
        LoginDialog dialog = open();
        Program.type(dialog, "passwordField", "secret");
        Ui.click(dialog, "save");
        // With only a password filled in, the user check answers first; after the user is filled
        // and the password cleared, the password check answers.
        assertEquals("enter a user", Ui.answer(JOptionPane.OK_OPTION));
        Program.type(dialog, "userField", "stamper");
        Program.type(dialog, "passwordField", "");
        Ui.click(dialog, "save");
        assertEquals("enter a password", Ui.answer(JOptionPane.OK_OPTION));
        // Neither refused save wrote a row.
        assertEquals(0L, TestDatabase.value("select count(*) from pac"));
    }
}
