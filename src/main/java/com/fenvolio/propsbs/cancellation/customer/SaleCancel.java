package com.fenvolio.propsbs.cancellation.customer;

import java.math.BigDecimal;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.billing.CfdiIssuer;
import com.fenvolio.propsbs.persist.Factura;
import com.fenvolio.propsbs.persist.Pago;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.persist.VentaPago;
import com.fenvolio.propsbs.session.Session;

import jakarta.persistence.EntityManager;

/**
 * Cancela el pago de una venta, un abono a credito o una nota de cargo: el pago queda cancelado, su
 * dinero sale de la caja y lo que abono a cada venta ({@code venta_pago}) se resta de lo pagado de la
 * venta, que vuelve a quedar por pagar.
 */
public class SaleCancel extends PaymentCancel {

    public SaleCancel(Session session) {
        super(session);
    }

    /**
     * Cancela el pago. Un pago con complemento timbrado (CFDI) lleva el motivo de cancelacion del SAT y,
     * con el motivo "01", el UUID que lo sustituye: primero se cancela en el PAC la factura de pago (REP)
     * que lo ampara; el motivo queda en la observacion de los movimientos de caja.
     */
    public void cancel(String observation, String reason, String replacementUuid, Pago pago) throws AppException {
        // Without a SAT reason nothing is sent to the PAC.
        if (reason == null) {
            cancel(observation, pago);
            return;
        }
        // The PAC cancellation comes first; if it throws, nothing changes locally.
        Factura rep = pago == null ? null : Factura.findByPayment(pago);
        if (rep != null) {
            CfdiIssuer.cancel(rep, reason, replacementUuid);
        }
        // Example: reason "01" and UUID "ABC" give "SAT 01 ABC", or "note (SAT 01 ABC)" when the
        // observation is "note".
        String text = "SAT " + reason + (replacementUuid == null || replacementUuid.isBlank() ? "" : " " + replacementUuid);
        cancel(observation == null || observation.isBlank() ? text : observation + " (" + text + ")", pago);
    }

    @Override
    protected void reverse(EntityManager em, Pago pago) throws AppException {
        for (VentaPago line : pago.getVentaPagos()) {
            Venta sale = line.getVenta();
            if (sale == null || line.getAmount() == null) {
                continue;
            }
            // A null paid amount counts as zero. Example: paid 300 minus a 100 line leaves 200.
            BigDecimal paid = sale.getPaidAmount() == null ? BigDecimal.ZERO : sale.getPaidAmount();
            sale.setPaidAmount(paid.subtract(line.getAmount()));
            sale.setPaid(false);
        }
    }
}
