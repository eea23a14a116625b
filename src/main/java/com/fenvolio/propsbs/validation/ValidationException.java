package com.fenvolio.propsbs.validation;

/**
 * Un dato capturado no es valido para la operacion (un cliente sin correo, una captura incompleta). No es una
 * {@code AppException}: las pantallas la atrapan junto a ella o aparte. El mensaje es la clave del texto que
 * {@code ExMessage.show} traduce.
 */
public class ValidationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Pass the text key, not a translated sentence.
     */
    public ValidationException(String message) {
        super(message);
    }
}
