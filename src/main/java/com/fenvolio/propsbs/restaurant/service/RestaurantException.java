package com.fenvolio.propsbs.restaurant.service;

import com.fenvolio.common.error.AppException;

/** Regla del restaurante que impide la operacion; su llave es el texto del mensaje, con sus argumentos. */
public class RestaurantException extends AppException {

    /** Los errores del restaurante. */
    public enum Error {
        /**
         * {0} is filled from the constructor arguments, e.g. BILL_CHANGED with 15 reads "bill 15
         * was changed or closed, reload it". The text is also the key, so editing it changes the
         * key.
         */
        BILL_CHANGED("bill {0} was changed or closed, reload it"),
        ORDER_BILLED("an order is already in a bill"),
        UNKNOWN_PIN("unknown waiter pin"),
        CANT_PRINT("waiter {0} can not print bills");

        private final String key;

        Error(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    private final Error error;
    private final Object[] arguments;

    public RestaurantException(Error error, Object... arguments) {
        // The key becomes the message; arguments are kept apart to fill its placeholders.
        super(error.getKey());
        this.error = error;
        this.arguments = arguments;
    }

    public Error getError() {
        return error;
    }

    public Object[] getArguments() {
        return arguments;
    }
}
