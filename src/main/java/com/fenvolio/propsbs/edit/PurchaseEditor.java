package com.fenvolio.propsbs.edit;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Compra;
import com.fenvolio.propsbs.session.Session;

/** Cambia la observacion de una compra ya guardada. */
public class PurchaseEditor {

    private final Compra purchase;
    private String observation;

    public PurchaseEditor(Compra purchase, Session session) {
        this.purchase = purchase;
        this.observation = purchase.getObservation();
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    /** Guarda la observacion; devuelve la compra ya con ella. */
    public Compra save() throws AppException {
        // The stored row changes in its own transaction. The in-memory purchase is updated only
        // after that call returns, so a failure leaves it as it was.
        AppContext.persistence.execute(em -> em.find(Compra.class, purchase.getId()).setObservation(observation));
        purchase.setObservation(observation);
        return purchase;
    }
}
