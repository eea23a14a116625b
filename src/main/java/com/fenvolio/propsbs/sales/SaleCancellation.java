package com.fenvolio.propsbs.sales;

import java.util.Date;
import java.util.Map;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.billing.CfdiIssuer;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.kardex.KardexDocumentType;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.Factura;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.persist.VentaDet;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsbs.stock.StockLedger;

/**
 * Cancelacion de una venta facturada: cancela su factura en el PAC (si sigue activa), marca la venta
 * cancelada y regresa su mercancia al almacen de la sesion.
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
        String observation = (String) params.get("observation");
        String reason = (String) params.get("reason");
        String replacement = (String) params.get("replacement uuid");
        Factura bill = Factura.fromSale(sale);
        if (bill != null) {
            CfdiIssuer.cancel(bill, reason == null ? "02" : reason, replacement);
        }
        Almacen warehouse = session.warehouse;
        AppContext.persistence.execute(em -> {
            Venta v = em.find(Venta.class, sale.getId());
            if (v == null || "canceled".equals(v.getStatus())) {
                return;
            }
            em.createNativeQuery("UPDATE venta SET estatus = 'canceled', fecha_cancelacion = ?1, usuario_cancela_id = ?2,"
                    + " observacion_cancelacion = ?3 WHERE id = ?4")
                    .setParameter(1, new java.sql.Timestamp(new Date().getTime()))
                    .setParameter(2, session.user == null ? null : session.user.getId())
                    .setParameter(3, observation).setParameter(4, v.getId()).executeUpdate();
            if (warehouse != null) {
                Almacen w = em.find(Almacen.class, warehouse.getId());
                for (VentaDet d : v.getDetails()) {
                    if (d.getProduct() != null && d.getQuantity() != null && d.getQuantity().signum() > 0) {
                        StockLedger.put(em, d.getProduct(), w, d.getQuantity(), null, null, KardexDocumentType.SALE,
                                "sale cancel " + v.getId(), observation);
                    }
                }
            }
        });
    }
}
