/*
 * Reverses a completed production in the default warehouse of the session's branch. In one
 * persistence call it reloads the production, takes each produced quantity out of stock and puts
 * each component quantity back. It then marks the stored production "canceled" and marks the
 * caller's object the same way.
 */
package com.fenvolio.propsbs.operation;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.kardex.KardexDocumentType;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.Produccion;
import com.fenvolio.propsbs.persist.ProduccionDet;
import com.fenvolio.propsbs.persist.ProduccionDetComp;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsbs.stock.StockLedger;

/** Cancela una produccion hecha: salen los productos, regresan los componentes (kardex) y queda "canceled". */
public class ProductionCanceler {

    private final Produccion production;
    private final Session session;

    public ProductionCanceler(Produccion production, Session session) {
        this.production = production;
        this.session = session;
    }

    public void execute() throws AppException {
        Almacen warehouse = session.branch.getDefaultWarehouse();
        // This is the operation label on every kardex entry. For example, production 42 gives
        // "production cancel 42".
        String operation = "production cancel " + production.getId();
        AppContext.persistence.execute(em -> {
            // The production is reloaded so that its details and components come from the database
            // and not from the caller's copy.
            Produccion stored = em.find(Produccion.class, production.getId());
            for (ProduccionDet det : stored.getDetails()) {
                // The product comes out first, then its components go back in, following the same
                // order for each detail.
                StockLedger.take(em, det.getProduct(), warehouse, det.getQuantity(), null, KardexDocumentType.PRODUCTION,
                        operation, stored.getType());
                for (ProduccionDetComp part : det.getComponents()) {
                    StockLedger.put(em, part.getProduct(), warehouse, part.getQuantity(), null, null,
                            KardexDocumentType.PRODUCTION, operation, stored.getType());
                }
            }
            stored.setStatus("canceled");
        });
        // This only runs after `execute` returns, so a failure leaves the caller's object with its
        // previous status.
        production.setStatus("canceled");
    }
}
