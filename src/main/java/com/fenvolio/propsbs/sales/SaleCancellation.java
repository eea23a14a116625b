package com.fenvolio.propsbs.sales;

import java.util.Date;
import java.util.Map;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.billing.CfdiIssuer;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.kardex.KardexDocumentType;
import com.fenvolio.propsbs.persist.Factura;
import com.fenvolio.propsbs.persist.Kardex;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsbs.stock.StockLedger;

/**
 * Cancelacion de una venta facturada: cancela su factura en el PAC (si sigue activa), marca la venta
 * cancelada y regresa su mercancia al almacen del que salio.
 */
public class SaleCancellation {

    private final Venta sale;
    private final Session session;

    public SaleCancellation(Venta sale, Session session) {
        this.sale = sale;
        this.session = session;
    }

    /**
     * @param params "observation", "reason" (motivo del SAT) y "replacement uuid"
     */
    public void cancel(Map<String, Object> params) throws AppException {
        // Missing keys read as null. A null reason falls back to "02" below, and the replacement
        // uuid is passed as is.
        String observation = (String) params.get("observation");
        String reason = (String) params.get("reason");
        String replacement = (String) params.get("replacement uuid");
        // With no invoice only the local cancellation runs. When the PAC cancel throws, the
        // database is left untouched.
        Factura bill = Factura.fromSale(sale);
        if (bill != null) {
            CfdiIssuer.cancel(bill, reason == null ? "02" : reason, replacement);
        }
        // This work runs after the PAC call and apart from it, so a failure here leaves the
        // invoice canceled while the sale is not.
        AppContext.persistence.execute(em -> {
            Venta v = em.find(Venta.class, sale.getId());
            // A sale that is missing or already canceled is left alone, so a repeated call does
            // not return the stock twice.
            if (v == null || "canceled".equals(v.getStatus())) {
                return;
            }
            // The cancellation records the current time, the session user (null without one) and
            // the observation.
            em.createNativeQuery("UPDATE venta SET estatus = 'canceled', fecha_cancelacion = ?1, usuario_cancela_id = ?2,"
                    + " observacion_cancelacion = ?3 WHERE id = ?4")
                    .setParameter(1, new java.sql.Timestamp(new Date().getTime()))
                    .setParameter(2, session.user == null ? null : session.user.getId())
                    .setParameter(3, observation).setParameter(4, v.getId()).executeUpdate();
            // regresa lo que salio con la venta (sus salidas del kardex), al almacen del que salio
            for (Kardex k : em.createQuery("SELECT k FROM Kardex k WHERE k.operacion = ?1 AND k.cantidad < 0 ORDER BY k.id",
                    Kardex.class).setParameter(1, "sale " + v.getId()).getResultList()) {
                // Each sale exit is put back negated (-3 becomes +3) for the same product and
                // warehouse. It is tagged "sale cancel <id>", which the query above does not
                // match.
                StockLedger.put(em, k.getProduct(), k.getWarehouse(), k.getQuantity().negate(), null, null, KardexDocumentType.SALE,
                        "sale cancel " + v.getId(), observation);
            }
            // Serial pieces linked to the sale become available again.
            em.createNativeQuery("UPDATE numero_serie SET estatus = 'available' WHERE id IN (SELECT numero_serie_id FROM kardex_serial"
                    + " WHERE documento = 'sale' AND documento_id = ?1)").setParameter(1, v.getId()).executeUpdate();
        });
    }
}
