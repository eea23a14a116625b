package com.fenvolio.propsbs.purchase;

/** Una compra o un pedido de compra que no se puede registrar como se capturo (mensaje para el usuario). */
public class PurchaseException extends Exception {

    /**
     * The message is meant to be shown to the user as it is.
     */
    public PurchaseException(String message) {
        super(message);
    }
}
