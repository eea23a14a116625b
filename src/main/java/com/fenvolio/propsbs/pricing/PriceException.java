package com.fenvolio.propsbs.pricing;

/** Falta un dato para dar un precio (la lista de precios, el precio del producto). */
public class PriceException extends PricingException {

    private static final long serialVersionUID = 1L;

    /**
     * The message is short English text, such as "select product".
     */
    public PriceException(String message) {
        super(message);
    }
}
