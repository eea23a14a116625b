package com.fenvolio.propsbs.payable;

import java.math.BigDecimal;

/** Un documento que se paga en abonos (una compra, una nota de credito del proveedor, una venta a credito, una nota de cargo): su total y lo pagado. */
public interface PayableDocument {

    Integer getId();

    BigDecimal getTotal();

    BigDecimal getPaidAmount();

    void setPaidAmount(BigDecimal paidAmount);

    /** El cliente del documento (null en los documentos de proveedores). */
    default Object getClient() {
        return null;
    }
}
