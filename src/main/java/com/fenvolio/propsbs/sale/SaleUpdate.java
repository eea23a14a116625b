/*
 * Changes the observation of a sale that is already stored, and keeps the held Venta in step with
 * the database.
 */
package com.fenvolio.propsbs.sale;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.session.Session;

/** Cambios a una venta ya guardada: su observacion. */
public class SaleUpdate {

    private final Venta sale;
    public SaleUpdate(Venta sale, Session session) {
        this.sale = sale;
    }

    public Venta getSale() {
        return sale;
    }

    public void saveObservation(String observation) throws AppException {
        AppContext.persistence.execute(em -> em.find(Venta.class, sale.getId()).setObservation(observation));
        // Sets the same value on the held object, so getSale shows the stored observation without
        // a reload.
        sale.setObservation(observation);
    }
}
