/*
 * Lists discount rules by supplying settings to EntityListBase. It searches the named query
 * ReglasDescuento.findByNombreLike on the nombre field, shows rows through DiscountRuleTableModel,
 * opens edits in DiscountRuleDialog and stores rules with PricingService.persistDiscountRule.
 */
package com.fenvolio.bspos.discount;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.ReglasDescuento;
import com.fenvolio.propsbs.pricing.PricingService;
import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.entity.EntityListBase;

public class DiscountRuleListPanel extends EntityListBase{
    
    public DiscountRuleListPanel() {
        initialize();
    }

    @Override
    protected String getQueryName() {
        return "ReglasDescuento.findByNombreLike";
    }

    @Override
    protected String getSearchField() {
        return "nombre";
    }

    @Override
    protected EntityForm createTableModel() {
        return new DiscountRuleTableModel();
    }

    @Override
    protected Class getDialogClass() {
        return DiscountRuleDialog.class;
    }

    @Override
    protected void saveRule(Object r) throws AppException {
        PricingService.persistDiscountRule((ReglasDescuento)r);
    }
    
}
