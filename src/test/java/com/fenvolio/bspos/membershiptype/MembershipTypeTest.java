package com.fenvolio.bspos.membershiptype;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** The membership type catalogue: a type with its price and the venues it gives access to. */
class MembershipTypeTest {

    private MembershipTypeDialog dialog;

    @BeforeEach
    void start() throws Exception {
        Program.start();
        // This is the only venue, so it is row 0 of the venue table.
        TestDatabase.execute("insert into recinto(nombre, activo) values ('Alberca', true)");
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    /** Opens a new type and names it: leaving the name field creates the type and lists the venues. */
    private void openNew(String name) {
        Program.menu("sales->membership->membership type");
        Ui.click(Ui.await(MembershipTypeBrowser.class, d -> true), "new");
        dialog = Ui.await(MembershipTypeDialog.class, d -> true);
        JTextField nameField = Program.field(dialog.getForm(), "nameField");
        // the focus leaves the field (told to its listeners: the focus manager drops a made-up event)
        FocusEvent left = new FocusEvent(nameField, FocusEvent.FOCUS_LOST);
        Ui.onEdt(() -> {
            nameField.setText(name);
            // The text is set before the listeners run, so the type is created with the name.
            for (FocusListener listener : nameField.getFocusListeners()) {
                listener.focusLost(left);
            }
        });
    }

    private void tickVenue() {
        JTable venues = Program.field(dialog.getForm(), "venueTable");
        // Column 1 is the tick column.
        Ui.onEdt(() -> venues.setValueAt(true, 0, 1));
    }

    /** A new monthly type is saved with its price and its venue. */
    @Test
    void aMembershipTypeIsAddedWithItsVenue() throws Exception {
        openNew("Mensual");
        Program.type(dialog.getForm(), "priceField", "450");
        tickVenue();
        Ui.click(dialog, "save");
        // The browser is awaited until the dialog closes, because only a successful save closes
        // it.
        Ui.await(MembershipTypeBrowser.class, d -> !dialog.isShowing());
        // The price is stored with four decimals, and the type left untouched in the combo is
        // stored as "monthly".
        assertEquals("monthly|450.0000|true", TestDatabase.value(
                "select tipo || '|' || precio || '|' || activo from membresia_tipo where nombre = 'Mensual'"));
        assertEquals("Mensual|Alberca", TestDatabase.value("select t.nombre || '|' || r.nombre from membresia_tipo_recinto mr"
                + " join membresia_tipo t on t.id = mr.membresia_tipo_id join recinto r on r.id = mr.recinto_id"));
    }

    /** A type needs a venue, and a type "by visit" its visits and days of validity. */
    @Test
    void aTypeWithoutVenueOrVisitsIsRefused() throws Exception {
        openNew("Diez visitas");
        Program.type(dialog.getForm(), "priceField", "300");
        Ui.click(dialog, "save");
        assertEquals("need fill required fields", Ui.answer(JOptionPane.OK_OPTION));
        tickVenue();
        JComboBox<?> type = Program.field(dialog.getForm(), "typeCombo");
        // Index 4 of the type combo is "by visit", as the row checked at the end shows.
        Ui.onEdt(() -> type.setSelectedIndex(4));
        Program.type(dialog.getForm(), "visitsField", "10");
        // Days are emptied, so this save is refused even with a venue and visits.
        Program.type(dialog.getForm(), "daysField", "");
        Ui.click(dialog, "save");
        assertEquals("need fill required fields", Ui.answer(JOptionPane.OK_OPTION));
        Program.type(dialog.getForm(), "daysField", "60");
        Ui.click(dialog, "save");
        Ui.await(MembershipTypeBrowser.class, d -> !dialog.isShowing());
        assertEquals("by visit|10|60", TestDatabase.value(
                "select tipo || '|' || visitas || '|' || dias_vigencia from membresia_tipo where nombre = 'Diez visitas'"));
    }
}
