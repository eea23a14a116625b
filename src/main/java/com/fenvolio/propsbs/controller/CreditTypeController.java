package com.fenvolio.propsbs.controller;

import java.math.BigDecimal;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.TipoCredito;

/** Alta y cambio de los tipos de credito de clientes. */
public final class CreditTypeController {

    /**
     * The class has only static methods and is never instantiated.
     */
    private CreditTypeController() {
    }

    /**
     * Guarda un tipo de credito: uno nuevo si {@code creditType} es null, o los cambios del existente.
     *
     * @param limit limite de credito (obligatorio: sin el falla con "need fill required fields")
     * @param days dias de plazo
     */
    public static TipoCredito save(String name, boolean active, BigDecimal limit, Integer days,
            TipoCredito creditType) throws AppException {
        if (limit == null) {
            throw new AppException("need fill required fields");
        }
        // This one-element array carries the saved entity out of the lambda, which can only
        // capture effectively final locals.
        TipoCredito[] saved = new TipoCredito[1];
        AppContext.persistence.execute(em -> {
            // An existing type is merged so the setters below change the managed copy. Only a new
            // one needs persist.
            TipoCredito target = creditType == null ? new TipoCredito() : em.merge(creditType);
            target.setName(name.trim());
            target.setActive(active);
            target.setLimit(limit);
            target.setDays(days);
            if (creditType == null) {
                em.persist(target);
            }
            saved[0] = target;
        });
        return saved[0];
    }
}
