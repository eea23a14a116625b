package com.fenvolio.propsbs.pricing;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.ListaDePrecioDet;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.ReglasDescuento;
import com.fenvolio.propsbs.session.Session;

import java.math.BigDecimal;

/**
 * Precios: reglas de descuento y, como instancia, los cambios del mantenimiento de precios
 * (los guarda {@link PriceUpdater}).
 */
public class PricingService {

    /**
     * Every instance change goes through this updater; its session supplies the log user when no
     * author is given.
     */
    private final PriceUpdater updater;

    public PricingService(Session session) {
        this.updater = new PriceUpdater(session);
    }

    /** Cambia el precio de costo del producto. */
    public void updateCost(BigDecimal value, Producto product, Session author) throws AppException {
        updater.updateCost(value, product, author);
    }

    /** Cambia el precio base del producto. */
    public void updateBasePrice(BigDecimal value, Producto product, Session author) throws AppException {
        updater.updateBasePrice(value, product, author);
    }

    /** Cambia el descuento en importe (primer escalon) del precio de lista. */
    public void updateDiscountAmount(BigDecimal value, ListaDePrecioDet detail) throws AppException {
        // Only the first tier can be changed through this service.
        updater.updateDiscountAmount1(value, detail);
    }

    /** Cambia el porcentaje de incremento del precio de lista. */
    public ListaDePrecioDet updatePercentage(BigDecimal value, ListaDePrecioDet detail) throws AppException {
        // Returns the saved detail, which may be a different object from the argument.
        return updater.updatePercentage(value, detail);
    }

    /** Precio fijo (basePrice null) o precio variable; ver {@link PriceUpdater#updateFixedPrice}. */
    public ListaDePrecioDet applyPrice(BigDecimal basePrice, BigDecimal value, ListaDePrecioDet detail) throws AppException {
        return updater.updateFixedPrice(basePrice, value, detail);
    }

    /**
     * Guarda una regla de descuento: una nueva si {@code rule} es null, o los cambios de la existente.
     *
     * @param months meses despues de los cuales aplica la lista de precios
     * @return la regla guardada
     */
    public static ReglasDescuento saveDiscountRule(boolean proportional, boolean active, String name, Integer months,
            ListaDePrecio priceList, ReglasDescuento rule) throws AppException {
        // A blank name is refused, and the name is stored trimmed.
        if (name == null || name.trim().isEmpty()) {
            throw new BusinessException("need fill required fields");
        }
        ReglasDescuento[] saved = new ReglasDescuento[1];
        AppContext.persistence.execute(em -> {
            // An existing rule is merged and then overwritten with every parameter. Only a new
            // rule is persisted.
            ReglasDescuento target = rule == null ? new ReglasDescuento() : em.merge(rule);
            target.setName(name.trim());
            target.setActive(active);
            target.setMonths(months);
            // The list is reloaded by id; null clears it.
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
        // The merged copy is returned; the argument object is not the managed one.
        AppContext.persistence.execute(em -> saved[0] = em.merge(rule));
        return saved[0];
    }
}
