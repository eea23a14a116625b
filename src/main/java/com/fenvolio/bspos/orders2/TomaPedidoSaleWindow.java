/*
 * Payment-panel variant of the order window: one constructor opens an existing TomaPedidoDet and
 * the other starts a new order, boxing its primitive isRequest flag into the base class's Boolean.
 * Quantity edits use AmountInputDialog and observations use LabelInputDialog.
 */
package com.fenvolio.bspos.orders2;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.dialogs.AmountInputDialog;
import com.fenvolio.bspos.dialogs.LabelInputDialog;
import com.fenvolio.bspos.dialogs.PromptDialog;
import com.fenvolio.bspos.payment.PaymentPanel;
import com.fenvolio.bspos.price.PriceUpdater;
import com.fenvolio.propsbs.persist.TomaPedidoDet;

public class TomaPedidoSaleWindow extends BaseSaleWindow 
{

    public TomaPedidoSaleWindow(TomaPedidoDet tomaPedido) throws AppException {
        super(tomaPedido, new PaymentPanel());
    }

    public TomaPedidoSaleWindow(boolean isRequest) throws AppException {
        super(isRequest, new PaymentPanel());
    }
    
    @Override
    protected PriceUpdater createQuantityDialog() {
        return new AmountInputDialog();
    }

    @Override
    protected PromptDialog createObservationDialog() {
        return new LabelInputDialog();
    }

}
