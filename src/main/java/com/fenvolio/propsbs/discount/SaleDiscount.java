package com.fenvolio.propsbs.discount;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.session.Session;

/**
 * Descuento general sobre una venta sin facturar (antes de la factura global): baja el total de la venta y,
 * en proporcion, el de cada renglon, y suma el descuento.
 */
public class SaleDiscount {

    private final Venta sale;
    private final Session session;

    public SaleDiscount(Venta sale, Session session) {
        this.sale = sale;
        this.session = session;
    }

    /**
     * Aplica el descuento (importe) a la venta.
     *
     * @param billingDate fecha de la factura global a la que va la venta
     * @param untilDay la venta entra por ser hasta ese dia (no solo de ese dia)
     */
    public void apply(Date billingDate, Boolean untilDay, BigDecimal discount) throws AppException {
        // A null, zero or negative discount does nothing and touches no rows.
        if (discount == null || discount.signum() <= 0) {
            return;
        }
        AppContext.persistence.execute(em -> {
            // FOR UPDATE locks the sale row until the transaction ends, so two discounts on one
            // sale apply one after the other against the current total.
            Object[] r = (Object[]) em.createNativeQuery("SELECT total, facturada, fecha FROM venta WHERE id = ?1 FOR UPDATE")
                    .setParameter(1, sale.getId()).getSingleResult();
            BigDecimal total = new BigDecimal(r[0].toString());
            if (Boolean.TRUE.equals(r[1])) {
                throw new AppException("sale already billed");
            }
            // The sale may be dated up to one day (86,400,000 ms) past billingDate. For example, a
            // billing date at midnight accepts sales until the next midnight.
            if (r[2] != null && ((Date) r[2]).after(new Date(billingDate.getTime() + 86_400_000L))) {
                throw new AppException("sale is after billing date");
            }
            // The discount must be strictly below the total so the line factor stays above zero.
            if (total.signum() <= 0 || discount.compareTo(total) >= 0) {
                throw new AppException("indicate a valid percentage");
            }
            // For example, a total of 200 with a discount of 50 gives 1 - 0.25 = 0.75, so a line
            // of 80 becomes 60.0000.
            BigDecimal factor = BigDecimal.ONE.subtract(discount.divide(total, 10, RoundingMode.HALF_UP));
            em.createNativeQuery("UPDATE venta_det SET total = ROUND(total * ?1, 4) WHERE venta_id = ?2")
                    .setParameter(1, factor).setParameter(2, sale.getId()).executeUpdate();
            // The discount adds to any earlier one. The note is appended after a space to any
            // existing observation.
            em.createNativeQuery("UPDATE venta SET total = total - ?1, descuento = COALESCE(descuento, 0) + ?1,"
                    + " observacion = COALESCE(observacion || ' ', '') || ?3 WHERE id = ?2")
                    .setParameter(1, discount.setScale(4, RoundingMode.HALF_UP)).setParameter(2, sale.getId())
                    .setParameter(3, "general discount " + discount.setScale(2, RoundingMode.HALF_UP)
                            + (session.user == null ? "" : " (" + session.user.getId() + ")")).executeUpdate();
        });
    }
}
