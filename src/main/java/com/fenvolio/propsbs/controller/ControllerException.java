package com.fenvolio.propsbs.controller;

import com.fenvolio.propsbs.error.BusinessException;

/**
 * Un controlador rechaza los datos que recibio (por ejemplo, un componente de paquete sin cantidad).
 * El mensaje es la clave del texto que {@code ExMessage.show} traduce.
 */
public class ControllerException extends BusinessException {

    private static final long serialVersionUID = 1L;

    /**
     * The message goes to BusinessException unchanged, so it must stay a translation key and not
     * display text.
     */
    public ControllerException(String message) {
        super(message);
    }
}
