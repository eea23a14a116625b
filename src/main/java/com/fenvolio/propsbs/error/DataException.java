package com.fenvolio.propsbs.error;

import com.fenvolio.common.error.AppException;

/**
 * Los datos capturados o leidos no permiten seguir (un producto inactivo, una seleccion que falta).
 * El mensaje es la clave del texto que {@code ExMessage.show} traduce.
 */
public class DataException extends AppException {

    private static final long serialVersionUID = 1L;

    /**
     * Parent of BusinessException and SelectionException, so one catch handles all three.
     */
    public DataException(String message) {
        super(message);
    }
}
