/*
 * End-to-end tests of the time clock. One employee is stored with the md5 of password 1234 and a
 * fingerprint made of the bytes of a small blank PNG. The fingerprint setting points at a file
 * that the test creates only when it wants a finger read, by copying those same bytes. The first
 * test clocks in by finger and out through the login dialog, both on one attendance row. The
 * second shows that a wrong password and a cancelled login record nothing.
 */
package com.fenvolio.bspos.attendance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HexFormat;

import javax.imageio.ImageIO;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.login2.EmployeeLoginDialog;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** The time clock: the employee clocks in with the finger and out with number and password. */
class ClockInTest {

    @TempDir
    Path temp;

    private Path print;
    private Path reader;

    @BeforeEach
    void start() throws Exception {
        Program.start();
        print = temp.resolve("print.png");
        // An 8 by 8 black image, written once and used both as the stored print and as the
        // reader's image.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", print.toFile());
        // The image bytes go in as hex text, and decode turns them back into bytes in the
        // database.
        TestDatabase.execute("insert into puesto(nombre, activo) values ('Cajero', true);"
                + " insert into empleado(nombre, activo, puesto_id, sucursal_id, contrasena, huella) values ('Ana Ruiz',"
                + " true, 1, 1, md5('1234'), decode('" + HexFormat.of().formatHex(Files.readAllBytes(print)) + "', 'hex'))");
        // The file does not exist yet, so the clock has no finger to read until the test copies
        // the print here.
        reader = temp.resolve("reader.png");
        AppContext.settings.put("fingerprint image", reader.toString());
    }

    @AfterEach
    void stop() {
        Program.stop();
        AppContext.settings.put("fingerprint image", null);
    }

    private static ClockInFrame open() {
        Program.menu("employee->assistance->clock in");
        // Returns the clock frame once it is on the desktop, polling for up to 20 s.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Ui.sleep(100)) {
            for (JInternalFrame f : MainFrame.desktop.getAllFrames()) {
                if (f instanceof ClockInFrame) {
                    return (ClockInFrame) f;
                }
            }
        }
        throw new AssertionError("no clock");
    }

    private static void awaitRows(String where, long count) throws Exception {
        // Polls for up to 10 s until the number of rows matching the condition equals the expected
        // count.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Ui.sleep(100)) {
            if (((Number) TestDatabase.value("select count(*) from asistencia where " + where)).longValue() == count) {
                return;
            }
        }
        throw new AssertionError("no asistencia " + where);
    }

    /** Logs the employee in at the clock (its modal dialog) with that password. */
    private static EmployeeLoginDialog logIn(ClockInFrame clock, String password) {
        Ui.click(clock, "manual registration");
        EmployeeLoginDialog login = Ui.await(EmployeeLoginDialog.class, d -> true);
        Program.type(login, "numberField", "1");
        Program.type(login, "passwordField", password);
        Ui.click(login, "accept");
        return login;
    }

    @Test
    void theFingerClocksInAndTheEmployeeLoginClocksOut() throws Exception {
        ClockInFrame clock = open();
        Files.copy(print, reader);
        // An open entry, with the check-in set and no check-out yet.
        awaitRows("empleado_id = 1 and entrada is not null and salida is null", 1);
        JLabel employee = Program.field(clock, "employeeLabel");
        JLabel time = Program.field(clock, "dateLabel");
        Ui.onEdt(() -> {
            assertEquals("Ana Ruiz", employee.getText());
            // The time label shows hours, minutes and seconds.
            assertTrue(time.getText().matches("\\d\\d:\\d\\d:\\d\\d"), time.getText());
        });

        // The login closes the open entry instead of adding a row, so there is still one row.
        logIn(clock, "1234");
        awaitRows("salida is not null", 1);
        assertEquals(1L, TestDatabase.value("select count(*) from asistencia"));
    }

    @Test
    void aWrongPasswordOrNoEmployeeRegistersNothing() throws Exception {
        ClockInFrame clock = open();
        EmployeeLoginDialog login = logIn(clock, "9999");
        // The error leaves the dialog open for another try.
        assertEquals("invalid employee or password", Ui.answer(JOptionPane.OK_OPTION));
        assertTrue(login.isShowing());
        Ui.click(login, "cancel");
        // Cancelling the login warns that no employee was chosen.
        assertEquals("select employee", Ui.answer(JOptionPane.OK_OPTION));
        assertEquals(0L, TestDatabase.value("select count(*) from asistencia"));
    }
}
