package com.fenvolio.propsbs.error;

/** El usuario no eligio lo que la operacion pide (por ejemplo los numeros de serie de un producto). */
public class SelectionException extends DataException {

    private static final long serialVersionUID = 1L;

    /**
     * Caught by any handler for DataException or AppException.
     */
    public SelectionException(String message) {
        super(message);
    }
}
