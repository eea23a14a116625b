/*
 * Drives the company settings dialog: it is opened by its menu path, its form fields are typed,
 * and it is saved. The test then checks the empresa row, the sesion rows and AppContext's company.
 * A valid save closes the dialog, finishes the session that was open and leaves one new active
 * session. Invalid input only shows a message and leaves the company row and the sessions as they
 * were.
 */
package com.fenvolio.bspos.company;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** The company settings: administration->settings->company edits the session's company and logs in again. */
class CompanySettingsTest {

    @BeforeEach
    void start() throws Exception {
        Program.start();
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    /**
     * Opens the dialog through the menu each time and waits for it, so a second call gets a newly
     * opened dialog.
     */
    private CompanyDialog open() {
        Program.menu("administration->settings->company");
        return Ui.await(CompanyDialog.class, d -> true);
    }

    @Test
    void theCompanyIsSavedAndTheUserLogsInAgain() throws Exception {
        // The newest session id before saving. Later checks compare against it to tell the old
        // session from the new one.
        Object session = TestDatabase.value("select max(id) from sesion");
        CompanyDialog dialog = open();
        assertEquals("Mi empresa", Program.<JTextField>field(dialog.getForm(), "nameField").getText());
        Program.type(dialog.getForm(), "nameField", "Abarrotes Lupita");
        Program.type(dialog.getForm(), "representativeField", "Guadalupe Ramos");
        // Typed with a percent sign, it is stored as 12.5, as checked below.
        Program.type(dialog.getForm(), "creditHitchField", "12.5%");
        Program.type(dialog.getForm(), "interestArrearsField", "3");
        JCheckBox capitals = Program.field(dialog.getForm(), "capitalLetterCheck");
        Ui.onEdt(() -> capitals.setSelected(true));
        Ui.click(dialog, "save");
        // An empty task on the EDT returns only after the events queued by the click have run.
        Ui.onEdt(() -> { }); // the save has run
        assertFalse(dialog.isShowing());
        assertEquals("Abarrotes Lupita", TestDatabase.value("select nombre from empresa"));
        assertEquals("Guadalupe Ramos", TestDatabase.value("select representante from empresa"));
        assertEquals(0, new BigDecimal("12.5").compareTo((BigDecimal) TestDatabase.value("select enganche_credito from empresa")));
        assertEquals(0, new BigDecimal("3").compareTo((BigDecimal) TestDatabase.value("select interes_moratorio from empresa")));
        assertEquals(true, TestDatabase.value("select mayusculas from empresa"));
        // The old session is finished and exactly one newer active session exists. AppContext's
        // company carries the saved name.
        assertEquals("finish", TestDatabase.value("select estatus from sesion where id = " + session));
        assertEquals(1L, TestDatabase.value("select count(*) from sesion where id > " + session + " and estatus = 'active'"));
        assertEquals("Abarrotes Lupita", AppContext.current.company.getName());
        // opened again, the screen shows the saved representative
        CompanyDialog again = open();
        assertEquals("Guadalupe Ramos", Program.<JTextField>field(again.getForm(), "representativeField").getText());
    }

    @Test
    void aBlankNameOrAnInvalidChargeIsRefused() throws Exception {
        Object session = TestDatabase.value("select max(id) from sesion");
        CompanyDialog dialog = open();
        // A name of only spaces counts as blank and is refused as a missing required field.
        Program.type(dialog.getForm(), "nameField", "  ");
        Ui.click(dialog, "save");
        assertEquals("need fill required fields", Ui.answer(JOptionPane.OK_OPTION));
        Program.type(dialog.getForm(), "nameField", "Abarrotes Lupita");
        // the field takes no exponent (1e3 would be 1000 %)
        JTextField charge = Program.field(dialog.getForm(), "cancelSaleField");
        Ui.onEdt(() -> { // typed as the user types it (setText blanks a text that is not a number)
            charge.selectAll();
            charge.replaceSelection("1e3");
        });
        Ui.click(dialog, "save");
        assertEquals("invalid number", Ui.answer(JOptionPane.OK_OPTION));
        assertTrue(dialog.isShowing());
        // Neither refusal saved anything: the name and the cancellation charge keep their values,
        // and no new session was opened.
        assertEquals("Mi empresa", TestDatabase.value("select nombre from empresa"));
        assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) TestDatabase.value("select cargo_cancelacion_venta from empresa")));
        assertEquals(session, TestDatabase.value("select max(id) from sesion"));
    }
}
