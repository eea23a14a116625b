package com.fenvolio.propsbs.payable;

import java.math.BigDecimal;
import java.util.Iterator;

import jakarta.persistence.EntityManager;

/** Un documento que se paga en abonos (una compra, una nota de credito del proveedor, una venta a credito, una nota de cargo): su total y lo pagado. */
public interface PayableDocument {

    Integer getId();

    BigDecimal getTotal();

    BigDecimal getPaidAmount();

    void setPaidAmount(BigDecimal paidAmount);

    /** El cliente del documento (null en los documentos de proveedores). */
    default Object getClient() {
        // Supplier documents keep this default.
        return null;
    }

    /** Lo que falta por pagar del documento: su total menos lo pagado. */
    static BigDecimal balance(PayableDocument document) {
        BigDecimal total = document.getTotal() == null ? BigDecimal.ZERO : document.getTotal();
        // A null total or paid amount counts as zero, e.g. total 100 and paid 40 gives 60.
        return total.subtract(document.getPaidAmount() == null ? BigDecimal.ZERO : document.getPaidAmount());
    }

    /** El siguiente documento por pagar, leido en esa sesion (null si no quedan). */
    static PayableDocument next(EntityManager em, Iterator<PayableDocument> pending) {
        if (!pending.hasNext()) {
            return null;
        }
        PayableDocument document = pending.next();
        // Read again by its own class and id in the given session so changes made to it are saved
        // there.
        return em.find(document.getClass(), document.getId());
    }
}
