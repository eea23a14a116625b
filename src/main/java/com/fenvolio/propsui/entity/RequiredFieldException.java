package com.fenvolio.propsui.entity;

import com.fenvolio.common.error.AppException;

/**
 * Un campo obligatorio del formulario esta vacio o no es valido. El mensaje es la clave del texto
 * (por ejemplo {@code "need fill required fields"}) que {@code ExMessage.show} traduce.
 */
public class RequiredFieldException extends AppException {

    private static final long serialVersionUID = 1L;

    /**
     * The message is a text key, translated when shown; it is not the final text for the user.
     */
    public RequiredFieldException(String message) {
        super(message);
    }
}
