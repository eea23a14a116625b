package com.fenvolio.propsbs.payment;

import java.math.BigDecimal;
import java.util.Date;

import com.fenvolio.propsbs.persist.FormaDePago;

/**
 * Una nota pendiente de la contraparte que se aplica como pago: la nota de credito de un cliente
 * ({@code ClienteNotaCredito}) o la nota de cargo de un proveedor ({@code ProveedorNotaCargo}).
 */
public interface NoteDocument {

    /**
     * SaleCancel and PurchaseCancel record the applied amount on the note read again by its id,
     * not on this object.
     */
    Date getDate();

    String getDescription();

    /** Lo que queda por aplicar de la nota. */
    BigDecimal getBalance();

    /** La nota se usa completa en el pago que se esta capturando. */
    void setApplied(boolean applied);

    /** La forma de pago con que se registra la aplicacion de la nota. */
    FormaDePago getMovement();
}
