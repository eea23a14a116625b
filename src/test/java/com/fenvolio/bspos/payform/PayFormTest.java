/*
 * Drives the payment form catalogue through the menu. A new form with only an alias is refused,
 * then given a type and saved. The stored row and the list's row count are then checked against
 * the test database.
 */
package com.fenvolio.bspos.payform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.propsbs.types.CashPaymentKind;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** The payment form catalogue: a form is refused without its SAT type, saved with it and listed. */
class PayFormTest {

    @AfterEach
    void stop() {
        Program.stop();
    }

    @Test
    void aNewPayFormTakesItsSatCodeAndUses() throws Exception {
        Program.start();
        Program.menu("sales->catalogs->pay form");
        PayFormSearch list = Ui.await(PayFormSearch.class, d -> true);
        Ui.click(list, "new");
        PayFormDialog dialog = Ui.await(PayFormDialog.class, d -> true);
        Program.type(dialog.getForm(), "aliasField", "vales");
        Ui.click(dialog, "save");
        // Only the alias is typed, so saving answers with the required-fields message, which
        // Ui.answer accepts with OK.
        assertEquals("need fill required fields", Ui.answer(JOptionPane.OK_OPTION));

        JComboBox<?> type = Program.field(dialog.getForm(), "typeCombo");
        // Set on the EDT; the chosen type is what gives the saved row its key 08 and the name
        // Vales de despensa.
        Ui.onEdt(() -> type.setSelectedItem(CashPaymentKind.FOOD_VOUCHERS));
        Ui.click(dialog, "on sale");
        Ui.click(dialog, "save");
        // Returns once the dialog has closed after the save.
        Ui.await(PayFormSearch.class, d -> !dialog.isShowing());
        // The fields are joined with '|': alias, key, name, status, then the on-sale, credit note
        // and invoice flags. Only on sale was clicked, so the last two stay false.
        assertEquals("vales|08|Vales de despensa|true|true|false|false", TestDatabase.value(
                "select alias || '|' || clave || '|' || nombre || '|' || estatus || '|' || en_venta || '|'"
                        + " || en_nota_credito || '|' || en_factura from forma_de_pago where clave = '08'"));
        JTable table = Ui.find(list, JTable.class);
        // Read on the EDT: once the dialog has closed, the list's table holds 7 rows.
        Ui.onEdt(() -> assertEquals(7, table.getRowCount()));
    }
}
