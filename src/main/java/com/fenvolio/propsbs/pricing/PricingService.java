package com.fenvolio.propsbs.pricing;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.ReglasDescuento;

/** Precios: reglas de descuento. */
public class PricingService {

    /**
     * Guarda una regla de descuento: una nueva si {@code rule} es null, o los cambios de la existente.
     *
     * @param months meses despues de los cuales aplica la lista de precios
     * @return la regla guardada
     */
    public static ReglasDescuento saveDiscountRule(boolean proportional, boolean active, String name, Integer months,
            ListaDePrecio priceList, ReglasDescuento rule) throws AppException {
        if (name == null || name.trim().isEmpty()) {
            throw new BusinessException("need fill required fields");
        }
        ReglasDescuento[] saved = new ReglasDescuento[1];
        AppContext.persistence.execute(em -> {
            ReglasDescuento target = rule == null ? new ReglasDescuento() : em.merge(rule);
            target.setName(name.trim());
            target.setActive(active);
            target.setMonths(months);
            target.setPriceList(priceList == null ? null : em.find(ListaDePrecio.class, priceList.getId()));
            target.setProportional(proportional);
            if (rule == null) {
                em.persist(target);
            }
            saved[0] = target;
        });
        return saved[0];
    }

    /** Guarda una regla de descuento modificada directamente en la tabla del catalogo. */
    public static ReglasDescuento persistDiscountRule(ReglasDescuento rule) throws AppException {
        ReglasDescuento[] saved = new ReglasDescuento[1];
        AppContext.persistence.execute(em -> saved[0] = em.merge(rule));
        return saved[0];
    }
}
