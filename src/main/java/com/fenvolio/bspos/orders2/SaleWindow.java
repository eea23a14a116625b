/*
 * Ticket-panel sale window in which the no-argument constructor starts a fresh non-request order
 * and the other opens an existing TomaPedidoDet. Quantity edits use QuantityDialog and row
 * observations use TextAreaDialog.
 */
package com.fenvolio.bspos.orders2;

import com.fenvolio.bspos.dialogs.PromptDialog;
import com.fenvolio.bspos.dialogs.TextAreaDialog;
import com.fenvolio.bspos.payment.TicketPanel;
import com.fenvolio.bspos.price.PriceUpdater;
import com.fenvolio.bspos.sale.ui.QuantityDialog;
import com.fenvolio.propsbs.persist.TomaPedidoDet;

public class SaleWindow extends BaseSaleWindow {

    public SaleWindow(TomaPedidoDet tomaPedido) {
        super(tomaPedido, new TicketPanel());
    }

    public SaleWindow() {
        super(false, new TicketPanel());
    }

    @Override
    protected PriceUpdater createQuantityDialog() {
        return new QuantityDialog();
    }

    @Override
    protected PromptDialog createObservationDialog() {
        return new TextAreaDialog();
    }
}
