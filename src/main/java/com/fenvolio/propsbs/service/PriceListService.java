package com.fenvolio.propsbs.service;

import java.math.BigDecimal;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.ListaDePrecio;

/** Alta y cambio de las listas de precios (el registro de la lista, no sus precios). */
public final class PriceListService {

    private PriceListService() {
    }

    /**
     * Guarda una lista de precios: una nueva si {@code priceList} es null, o los cambios de la existente.
     * Los nombres protegidos ("LISTA BASE", "MENUDEO") los cuida el formulario.
     *
     * @param increase porcentaje de incremento sobre el costo (puede ser null)
     * @param discount porcentaje de descuento (puede ser null)
     * @param roundToHalf redondea los precios al medio peso
     */
    public static ListaDePrecio save(String name, BigDecimal increase, BigDecimal discount, boolean active,
            boolean authorizationRequired, boolean roundToHalf, ListaDePrecio priceList) throws AppException {
        ListaDePrecio[] saved = new ListaDePrecio[1];
        AppContext.persistence.execute(em -> {
            // An existing list is merged and its managed copy edited. A new one is persisted only
            // after all fields are set.
            ListaDePrecio target = priceList == null ? new ListaDePrecio() : em.merge(priceList);
            // The name must not be null; it is stored trimmed.
            target.setName(name.trim());
            target.setIncrease(increase);
            target.setDiscount(discount);
            target.setActive(active);
            target.setAuthorizationRequired(authorizationRequired);
            target.setRoundToHalf(roundToHalf);
            if (priceList == null) {
                em.persist(target);
            }
            // Single-element array so the lambda can return the saved list.
            saved[0] = target;
        });
        return saved[0];
    }
}
