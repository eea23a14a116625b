/*
 * Two constructors pass construction to BaseQuotEditor: one gives it a new PaymentPanel, the other
 * an existing quotation and sale dialog view.
 */
package com.fenvolio.bspos.quotation;

import com.fenvolio.bspos.payment.PaymentPanel;
import com.fenvolio.bspos.sale.SaleDialogView;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Cotizacion;

public class QuotEditor extends BaseQuotEditor {
    public QuotEditor() throws AppException {
        super(new PaymentPanel());
    }
    
    public QuotEditor(Cotizacion quota, SaleDialogView view) throws AppException {
        super(quota, view);
    }
}
