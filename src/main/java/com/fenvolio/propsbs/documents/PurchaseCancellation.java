/*
 * Cancels a stored purchase in two stages. One persistence call rereads the purchase, stops unless
 * its status is "active", takes each detail line's available quantity out of the session's
 * warehouse through StockLedger, and marks the purchase canceled with a native update. After that
 * call, the purchase is loaded again and each payment with no cancellation yet is passed to
 * PurchaseCancel.
 */
package com.fenvolio.propsbs.documents;

import java.util.Map;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.cancellation.supplier.PurchaseCancel;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.kardex.KardexDocumentType;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.Compra;
import com.fenvolio.propsbs.persist.CompraDet;
import com.fenvolio.propsbs.persist.CompraPagoProveedor;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsbs.stock.StockLedger;

/**
 * Cancelacion de una compra activa (purchase3.PurchaseCancelFrame): su mercancia no devuelta sale otra vez del almacen de la
 * sesion, la compra queda cancelada y sus pagos se cancelan (PurchaseCancel), con lo que el dinero regresa a la caja.
 */
public class PurchaseCancellation {

    private final Compra purchase;
    private final Session session;

    public PurchaseCancellation(Compra purchase, Session session) {
        this.purchase = purchase;
        this.session = session;
    }

    /** @param params "observation" */
    public void cancel(Map<String, ?> params) throws AppException {
        String observation = (String) params.get("observation");
        AppContext.persistence.execute(em -> {
            // The status check reads the entity from the entity manager, not the copy held by this
            // object.
            Compra stored = em.find(Compra.class, purchase.getId());
            // A second cancel of the same purchase throws here, before any stock moves.
            if (!"active".equals(stored.getStatus())) {
                throw new AppException("document is canceled");
            }
            Almacen warehouse = em.find(Almacen.class, session.warehouse.getId());
            for (CompraDet line : stored.getDetails()) {
                StockLedger.take(em, line.getProduct(), warehouse, line.getAvailable(), null, KardexDocumentType.PURCHASE,
                        "purchase cancel " + stored.getId(), observation);
            }
            em.createNativeQuery("UPDATE compra SET estatus = 'canceled' WHERE id = ?1").setParameter(1, stored.getId())
                    .executeUpdate();
        });
        // The payment loop runs after the stock and status work, on a purchase freshly read
        // through Compra.find.
        for (CompraPagoProveedor line : Compra.find(purchase.getId()).getPurchasePayments()) {
            // Payments that already carry a cancellation are skipped, so none is canceled twice.
            if (line.getPayment().getCancellation() == null) {
                new PurchaseCancel(session).cancel(observation, line.getPayment());
            }
        }
    }
}
