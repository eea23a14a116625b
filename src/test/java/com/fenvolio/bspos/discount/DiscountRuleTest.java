/*
 * Drives the discount rule catalogue as a user would, starting a fresh program before each test
 * and stopping it after. The test opens the list from the menu, presses new, fills the dialog and
 * saves. It then checks the saved rule in the database and checks that the list panel's selected
 * row is that rule.
 */
package com.fenvolio.bspos.discount;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** The discount rule catalogue: the price list a sale on credit moves to after some months. */
class DiscountRuleTest {

    @BeforeEach
    void start() throws Exception {
        Program.start();
    }

    @AfterEach
    void stop() {
        Program.stop();
    }

    /** A new rule (months, price list, proportional) is saved and selected in the list. */
    @Test
    void aDiscountRuleIsAdded() throws Exception {
        // One rule is seeded first, so the list has another row and the later check that
        // 'Semestral' is selected means more than picking the only row.
        TestDatabase.execute("insert into reglas_descuento(nombre, activo, meses) values ('Anual', true, 12)");
        Program.menu("inventory->price->discount rule");
        DiscountRuleListPanel list = Ui.await(DiscountRuleListPanel.class, d -> true);
        Ui.click(list, "new");
        DiscountRuleDialog dialog = Ui.await(DiscountRuleDialog.class, d -> true);
        Program.type(dialog.getForm(), "nameField", "Semestral");
        JSpinner months = Program.field(dialog.getForm(), "monthsSpinner");
        JComboBox<?> lists = Program.field(dialog.getForm(), "priceListCombo");
        JCheckBox proportional = Program.field(dialog.getForm(), "proportionalCheckBox");
        // The spinner, combo and check box are changed in one task on the event thread, where
        // Swing components must be touched; index 1 of the price list combo is expected to be the
        // MENUDEO list, per the assertion below.
        Ui.onEdt(() -> {
            months.setValue(6);
            lists.setSelectedIndex(1);
            proportional.setSelected(true);
        });
        Ui.click(dialog, "save");
        // The list panel is awaited until the dialog no longer shows, which marks the end of the
        // save.
        Ui.await(DiscountRuleListPanel.class, d -> !dialog.isShowing());
        // The active flag is asserted true although the test never sets it, so a new rule is
        // stored active.
        assertEquals("6|MENUDEO|true|true", TestDatabase.value("select r.meses || '|' || l.nombre || '|' || r.proporcional"
                + " || '|' || r.activo from reglas_descuento r join lista_de_precio l on l.id = r.lista_de_precio_id"
                + " where r.nombre = 'Semestral'"));
        JTable table = Program.field(list, "table");
        Object[] selected = new Object[1];
        // The one-element array carries the cell value out of the lambda that runs on the event
        // thread.
        Ui.onEdt(() -> selected[0] = table.getValueAt(table.getSelectedRow(), 0));
        assertEquals("Semestral", selected[0]);
    }
}
