package com.fenvolio.propsbs.sale;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.billing.InvoicePayment;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.sales.SaleEditor;
import com.fenvolio.propsbs.session.Session;

/**
 * Termina una venta abierta desde el monitor de ventas (sale.ui.SaleListPanel): la venta se cierra ("active") con su
 * condicion de pago, sin cobro, y su mercancia sale del almacen.
 */
public class SaleFinisher {

    private final Venta sale;
    private final Session session;

    public SaleFinisher(Venta sale, Session session) {
        this.sale = sale;
        this.session = session;
    }

    public void execute() throws AppException {
        // The sale is reloaded so the pay condition and serie come from its stored state, not from
        // the monitor's copy.
        Venta stored = Venta.reload(sale);
        Map<String, Object> params = new HashMap<>();
        params.put("pay condition", stored.getPayCondition());
        params.put("serie", stored.getSerie());
        // The payment is not invoiced and carries an empty payment list, so the close records no
        // payment and no cash entry.
        params.put("new payment", new InvoicePayment(false, null, null, null, null, List.of()));
        // The sale keeps its stored condition and serie when it is closed.
        new SaleEditor(stored, session).closeSale(params);
    }
}
