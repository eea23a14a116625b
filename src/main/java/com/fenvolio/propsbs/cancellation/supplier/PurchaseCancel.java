package com.fenvolio.propsbs.cancellation.supplier;

import java.math.BigDecimal;
import java.util.Date;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.cancellation.CashReversal;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Compra;
import com.fenvolio.propsbs.persist.CompraPagoProveedor;
import com.fenvolio.propsbs.persist.PagoProveedor;
import com.fenvolio.propsbs.session.Session;

/**
 * Cancela un pago a proveedor (payment2.CancelPurchaseDialog): el pago queda cancelado
 * ({@code pago_proveedor.fecha_cancelacion}), lo que abono a cada compra ({@code compra_pago_proveedor})
 * se resta de lo pagado de la compra y el dinero que salio de la caja regresa a ella.
 */
public class PurchaseCancel {

    private final Session session;

    public PurchaseCancel(Session session) {
        this.session = session;
    }

    public void cancel(String observation, PagoProveedor pago) throws AppException {
        if (pago == null || pago.getId() == null) {
            throw new AppException("document does not exist");
        }
        AppContext.persistence.execute(em -> {
            PagoProveedor stored = em.find(PagoProveedor.class, pago.getId());
            if (stored == null) {
                throw new AppException("document does not exist");
            }
            // A second cancellation is refused.
            if (stored.getCancellation() != null) {
                throw new AppException("document is canceled");
            }
            // Each purchase loses what this payment paid toward it; lines without a purchase or an
            // amount are skipped.
            for (CompraPagoProveedor line : stored.getCompraPagos()) {
                Compra purchase = line.getCompra();
                if (purchase == null || line.getAmount() == null) {
                    continue;
                }
                BigDecimal paid = purchase.getPaidAmount() == null ? BigDecimal.ZERO : purchase.getPaidAmount();
                purchase.setPaidAmount(paid.subtract(line.getAmount()));
            }
            stored.setCancellation(new Date());
            // The supplier payment's own type selects its cash lines.
            CashReversal.reverse(em, session, stored.getType(), stored.getId(), observation);
        });
        // The caller's copy is updated only after the commit.
        pago.setCancellation(new Date());
    }
}
