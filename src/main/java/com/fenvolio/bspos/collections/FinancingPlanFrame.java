/*
 * Opens a dialog that shows one sale's financing plan for its client.
 */
package com.fenvolio.bspos.collections;

import com.fenvolio.bspos.financing2.FinancingPanel;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;

/** El plan de financiamiento de una venta en su ventana. */
public class FinancingPlanFrame extends BaseDialog {

    private final FinancingPanel planPanel = new FinancingPanel();

    public FinancingPlanFrame(Venta sale) {
        // The plan is loaded before pack, so the window is sized to the filled panel.
        planPanel.showPlan(sale.getClient(), sale.getFinancingPlan());
        getContentPane().add(planPanel);
        pack();
        // A null argument centers the dialog on the screen.
        setLocationRelativeTo(null);
    }

    @Override
    protected String getDialogTitle() {
        return Basic.INSTANCE.translate("financing plan");
    }
}
