package com.fenvolio.propsbs.mapper;

import java.math.BigDecimal;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Moneda;

/** Movimientos de caja en moneda extranjera; aqui, el catalogo de monedas. */
public class CajaDetMapper {

    /**
     * Guarda una moneda: una nueva si {@code currency} es null, o los cambios de la existente.
     *
     * @param purchase tipo de cambio al que se compra
     * @param sell tipo de cambio al que se vende
     */
    public static Moneda toMoneda(String name, String code, BigDecimal purchase, BigDecimal sell, boolean active,
            Moneda currency) throws AppException {
        Moneda[] saved = new Moneda[1];
        AppContext.persistence.execute(em -> {
            Moneda target = currency == null ? new Moneda() : em.merge(currency);
            target.setName(name.trim());
            target.setCode(code == null ? null : code.trim());
            target.setPurchase(purchase);
            target.setSell(sell);
            target.setActive(active);
            if (currency == null) {
                em.persist(target);
            }
            saved[0] = target;
        });
        return saved[0];
    }
}
