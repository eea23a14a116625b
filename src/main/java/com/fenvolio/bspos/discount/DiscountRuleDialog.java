/*
 * Edits one discount rule in an EntityEditorBase dialog titled with the translated "discount
 * rule". The no-argument form starts an empty DiscountRulePanel for a new rule, and the other form
 * preloads the given rule.
 */
package com.fenvolio.bspos.discount;

import com.fenvolio.propsbs.persist.ReglasDescuento;
import com.fenvolio.propsui.entity.EntityEditorBase;
import com.fenvolio.propsui.text.Basic;

public class DiscountRuleDialog extends EntityEditorBase{
    
    public DiscountRuleDialog() {
        super(new DiscountRulePanel());
    }

    /**
     * The argument must be a ReglasDescuento, otherwise the cast throws ClassCastException before
     * the dialog is built.
     */
    public DiscountRuleDialog(Object rule) {
        super(rule, new DiscountRulePanel((ReglasDescuento) rule));
    }
    

    @Override
    protected String getDialogTitle() {
        return Basic.messages.translate("discount rule");
    }
}
