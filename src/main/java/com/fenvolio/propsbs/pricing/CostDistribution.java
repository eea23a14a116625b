package com.fenvolio.propsbs.pricing;

import java.math.BigDecimal;
import java.math.RoundingMode;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.item.OrderItem;
import com.fenvolio.propsbs.session.Session;

/** Reparte un importe fijo (el precio por pedido del renglon) entre las unidades de un renglon de pedido de compra. */
public class CostDistribution {

    /** El reparto no depende de la sesion: la recibe como los demas servicios del pedido. */
    public CostDistribution(Session session) {
    }

    /**
     * El costo del renglon queda en amount entre su cantidad, por empaque de factor unidades (sin factor,
     * por unidad); un renglon sin cantidad no cambia.
     */
    public void apply(BigDecimal amount, BigDecimal factor, OrderItem item) throws AppException {
        // A null or zero quantity returns before the division, so the divisor is never zero and
        // the row keeps its stored cost and factor.
        if (item.getQuantity() == null || item.getQuantity().signum() == 0) {
            return;
        }
        // No factor, or a zero factor, means per-unit cost. Example: amount 120, factor 12,
        // quantity 24 gives 120 * 12 / 24 = 60.0000 per package.
        BigDecimal units = factor == null || factor.signum() == 0 ? BigDecimal.ONE : factor;
        BigDecimal cost = amount.multiply(units).divide(item.getQuantity(), 4, RoundingMode.HALF_UP);
        // The stored factor is units, not the argument, so a missing factor is saved as 1.
        AppContext.persistence.execute(em -> em.createNativeQuery("UPDATE pedido_de_compra_det SET costo = ?1, factor = ?2"
                + " WHERE id = ?3").setParameter(1, cost).setParameter(2, units).setParameter(3, item.getId()).executeUpdate());
    }
}
