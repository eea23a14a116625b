/*
 * Opens a discount dialog for a unit price of 50 inside a task, because setVisible on it blocks
 * until the dialog closes. In percent mode 120 is refused, and in amount mode 60 is refused, each
 * with its own message. Then 20 closes the dialog with that discount and percent not selected.
 * Ui.closeAll after the test closes whatever is still open.
 */
package com.fenvolio.bspos.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.math.BigDecimal;
import java.util.concurrent.FutureTask;

import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.Ui;

/** The discount of a sale line: a percent over 99 and an amount over the unit price are refused with their own message. */
class DiscountDialogTest {

    @AfterEach
    void close() {
        Ui.closeAll();
    }

    @Test
    void aDiscountOverItsRangeIsRefusedWithTheMessageOfItsKind() throws Exception {
        // The task returns the dialog only after setVisible returns, that is after the dialog has
        // closed.
        FutureTask<DiscountDialog> line = Ui.start(() -> {
            DiscountDialog dialog = new DiscountDialog(new BigDecimal("50"));
            dialog.setVisible(true);
            return dialog;
        });
        DiscountDialog dialog = Ui.await(DiscountDialog.class, d -> true);
        Program.type(dialog, "amountField", "120");
        Ui.click(dialog, "accept");
        // 120 is over the 99 percent limit.
        assertEquals("range discount percentage", Ui.answer(JOptionPane.OK_OPTION));

        Ui.onEdt(() -> Program.<JRadioButton>field(dialog, "dollarButton").setSelected(true));
        Program.type(dialog, "amountField", "60");
        Ui.click(dialog, "accept");
        // 60 is more than the unit price of 50.
        assertEquals("range discount amount", Ui.answer(JOptionPane.OK_OPTION));

        Program.type(dialog, "amountField", "20");
        Ui.click(dialog, "accept");
        // Waits for the task to finish, which means the accepted 20 has closed the dialog.
        Ui.result(line);
        assertEquals(new BigDecimal("20"), dialog.getDiscountValue());
        assertFalse(dialog.isPercentSelected());
    }
}
