package com.fenvolio.propsbs.sales;

import java.util.Map;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.billing.global.GlobalBiller;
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
     * "observation" y su mercancia regresa al almacen (sales.SaleCancellation).
     */
    public void cancel(Map<String, Object> params) throws AppException {
        new SaleCancellation(sale, session).cancel(params);
        sale = Venta.findById(sale.getId());
    }
}
