/*
 * Tests the employee catalogue end to end against the database. Setup writes a blank 8x8 PNG,
 * names it as the fingerprint image in the settings and seeds a 'Cajero' post. The open helper
 * goes to the list panel, selects the first row for edit, presses the button and returns the
 * dialog. The save helper presses save and waits until the dialog stops showing, and each test
 * then reads the stored employee row back.
 */
package com.fenvolio.bspos.employee;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenvolio.bspos.footprint.FootprintReadingFrame;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** The employee catalogue: a new employee with post, salary, password, state and fingerprint; its edit; its rules. */
class EmployeeCatalogTest {

    /**
     * JUnit creates and deletes this directory for each test; it holds the fingerprint image.
     */
    @TempDir
    Path temp;

    /**
     * The generated image's byte size is compared with the length of the stored fingerprint.
     */
    private Path print;
    private EmployeeSearchPanel list;

    @BeforeEach
    void start() throws Exception {
        Program.start();
        print = temp.resolve("finger.png");
        // The picture's content is never checked, only its size, so an empty image of the default
        // black pixels is enough.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", print.toFile());
        // Accepting in the reading frame stores this file as the fingerprint, as the size
        // comparison in the new-employee test shows.
        AppContext.settings.put("fingerprint image", print.toString());
        // This post is what index 1 of the position combo selects in the new-employee test, read
        // back as 'Cajero'.
        TestDatabase.execute("insert into puesto(nombre, tipo_salario, activo, salario) values ('Cajero', 'day', true, 300)");
    }

    @AfterEach
    void stop() {
        Program.stop();
        // The setting is cleared because its file is gone once the temporary directory is deleted,
        // and later tests must not find it.
        AppContext.settings.put("fingerprint image", null);
    }

    /** Opens the catalogue from the menu and presses new or edit (on the first row). */
    private EmployeeDialog open(String button) {
        Program.menu("employee->catalogs->employee");
        list = Ui.await(EmployeeSearchPanel.class, d -> true);
        // Edit acts on a selected row, so the first row is selected on the event thread before the
        // button is pressed.
        if (button.equals("edit")) {
            JTable table = Ui.find(list, JTable.class);
            Ui.onEdt(() -> table.setRowSelectionInterval(0, 0));
        }
        Ui.click(list, button);
        return Ui.await(EmployeeDialog.class, d -> true);
    }

    private void save(EmployeeDialog dialog) {
        Ui.click(dialog, "save");
        Ui.await(EmployeeSearchPanel.class, d -> !dialog.isShowing());
    }

    @Test
    void aNewEmployeeIsSavedWithPostPasswordStateAndFingerprint() throws Exception {
        EmployeeDialog dialog = open("new");
        EmployeePanel panel = (EmployeePanel) dialog.getForm();
        Program.type(panel, "nameField", "Juan Perez");
        Program.type(panel, "salaryField", "1500");
        Program.type(panel, "stateField", "Jalisco");
        Program.type(panel, "newPasswordField", "1234");
        Program.type(panel, "confirmPasswordField", "1234");
        // Index 1 picks the seeded 'Cajero' post, as the first assertion below confirms.
        Ui.onEdt(() -> Program.<JComboBox<?>>field(panel, "positionComboBox").setSelectedIndex(1));
        Ui.click(panel, "footprint");
        FootprintReadingFrame reader = Ui.await(FootprintReadingFrame.class, d -> true);
        Ui.click(reader, "accept");
        // The test waits for the reading frame to close before saving, so the fingerprint is
        // already in the form.
        Ui.await(EmployeeDialog.class, d -> !reader.isShowing());
        save(dialog);

        // The salary comes back with four decimals, the password column holds the fixed value
        // asserted here rather than the typed 1234, and the branch is 1.
        assertEquals("Cajero|1500.0000|Jalisco|81dc9bdb52d04dc20036dbd8313ed055|true|1", TestDatabase.value(
                "select p.nombre || '|' || e.sueldo || '|' || e.estado || '|' || e.contrasena || '|' || e.activo"
                        + " || '|' || e.sucursal_id from empleado e join puesto p on p.id = e.puesto_id where e.nombre = 'Juan Perez'"));
        // The stored fingerprint has exactly as many bytes as the PNG written in start.
        assertEquals((long) Files.size(print), ((Number) TestDatabase.value("select length(huella) from empleado")).longValue());
    }

    @Test
    void anEditedEmployeeKeepsItsStatePasswordAndFingerprint() throws Exception {
        // The escaped backslash yields the bytea hex literal \x0102, two bytes, so length(huella)
        // is 2 both before and after the edit.
        TestDatabase.execute("insert into empleado(nombre, activo, estado, contrasena, huella, sucursal_id)"
                + " values ('Ana Ruiz', true, 'Colima', 'abc', '\\x0102', 1)");
        EmployeeDialog dialog = open("edit");
        // The edit form is filled from the row, so the state field shows 'Colima'.
        Ui.onEdt(() -> assertEquals("Colima", Program.<JTextField>field(dialog.getForm(), "stateField").getText()));
        Program.type(dialog.getForm(), "salaryField", "900");
        save(dialog);
        // Only the salary changed; the state, the password 'abc' and the two-byte fingerprint
        // survive an edit that never touched the password fields.
        assertEquals("900.0000|Colima|abc|2", TestDatabase.value(
                "select sueldo || '|' || estado || '|' || contrasena || '|' || length(huella) from empleado"));
    }

    @Test
    void anEmployeeNeedsANameAndMatchingPasswords() throws Exception {
        EmployeeDialog dialog = open("new");
        // Saving with nothing filled is refused first; Ui.answer answers the message with OK and
        // returns its text.
        Ui.click(dialog, "save");
        assertEquals("need fill required fields", Ui.answer(JOptionPane.OK_OPTION));
        Program.type(dialog.getForm(), "nameField", "Juan Perez");
        Program.type(dialog.getForm(), "newPasswordField", "1234");
        Program.type(dialog.getForm(), "confirmPasswordField", "4321");
        Ui.click(dialog, "save");
        // Once a name is present, mismatched passwords are the next refusal.
        assertEquals("password not match", Ui.answer(JOptionPane.OK_OPTION));
        // Neither refused save wrote a row.
        assertEquals(0L, TestDatabase.value("select count(*) from empleado"));
    }
}
