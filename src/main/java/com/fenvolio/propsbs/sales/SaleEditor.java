package com.fenvolio.propsbs.sales;

import java.util.Map;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.billing.global.GlobalBiller;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Factura;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.session.Session;

/** Una venta ya hecha, abierta para seguirla o cancelarla (sale.SaleCancelFrame). */
public class SaleEditor extends SaleController {

    public SaleEditor(Venta sale, Session session) throws AppException {
        super(session);
        loadSale(sale);
    }

    /** La venta va en una factura global (al publico en general). */
    public boolean isGlobalInvoice() throws AppException {
        Factura bill = Factura.fromSale(sale);
        return bill != null && GlobalBiller.SERIES.equals(bill.getSeries());
    }

    /**
     * Cancela la venta: su factura en el PAC (params "reason", "replacement uuid"), la venta queda cancelada con la
     * "observation" y su mercancia regresa al almacen (sales.SaleCancellation); deshace lo que el cierre le dejo al
     * cliente: el saldo a credito y los envases que se llevo.
     */
    public void cancel(Map<String, Object> params) throws AppException {
        // Read before the cancellation runs. Only a sale that was active when cancel was called
        // gets its customer balance and containers reversed, so cancelling again reverses nothing.
        boolean active = "active".equals(sale.getStatus());
        new SaleCancellation(sale, session).cancel(params);
        if (active) {
            AppContext.persistence.execute(em -> {
                // Only the unpaid part of a credit sale comes off the balance. A total of 500 with
                // 200 paid lowers saldo by 300. Cash or fully paid sales match no row.
                em.createNativeQuery("UPDATE cliente c SET saldo = COALESCE(c.saldo, 0) - (v.total - COALESCE(v.monto_pagado, 0))"
                        + " FROM venta v WHERE v.id = ?1 AND c.id = v.cliente_id AND v.condicion = 'credit' AND v.total > COALESCE(v.monto_pagado, 0)")
                        .setParameter(1, sale.getId()).executeUpdate();
                // Each 'sale' container row gets a mirror row with the quantity negated, so this
                // sale nets to zero for the customer. The original rows stay.
                em.createNativeQuery("INSERT INTO envase (cliente_id, producto_id, cantidad, fecha, tipo, venta_id) SELECT cliente_id, producto_id,"
                        + " -cantidad, now(), 'sale cancel', venta_id FROM envase WHERE venta_id = ?1 AND tipo = 'sale'")
                        .setParameter(1, sale.getId()).executeUpdate();
            });
        }
        // Reloaded so the editor holds the sale as it was left after cancelling.
        sale = Venta.findById(sale.getId());
    }
}
