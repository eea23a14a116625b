package com.fenvolio.bspos.pending;

import com.fenvolio.bspos.product.PurchaseTableModel;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Compra;

import java.awt.Dimension;

/**
 * Las compras de la sucursal guardadas para pagarse en caja, para elegir una y abrirla (purchase3.PurchaseFrame).
 * Al cerrarse, {@link #getSelected()} da la compra elegida, o null.
 */
public class PurchaseSelectDialog extends PendingPicker<Compra> {

    public PurchaseSelectDialog() throws AppException {
        super(new PurchaseTableModel(), "pending purchases", new Dimension(650, 300));
        load(Compra.findPending(AppContext.session.branch));
    }
}
