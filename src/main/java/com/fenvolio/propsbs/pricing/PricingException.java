/*
 * Base exception of the pricing code, carrying a message and optionally a cause; PriceException
 * extends it for missing price data.
 */
package com.fenvolio.propsbs.pricing;

import com.fenvolio.common.error.AppException;

/** Error al calcular o cambiar un precio. */
public class PricingException extends AppException {

    private static final long serialVersionUID = 1L;

    public PricingException(String message) {
        super(message);
    }

    public PricingException(String message, Throwable cause) {
        super(message, cause);
    }
}
