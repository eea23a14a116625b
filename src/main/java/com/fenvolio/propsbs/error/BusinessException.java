package com.fenvolio.propsbs.error;

/**
 * Una regla del negocio impide la operacion (por ejemplo, "this code is not active").
 * El mensaje es la clave del texto que {@code ExMessage.show} traduce.
 */
public class BusinessException extends DataException {

    private static final long serialVersionUID = 1L;

    /**
     * As a DataException, it is also caught by any handler for DataException.
     */
    public BusinessException(String message) {
        super(message);
    }
}
