package com.fenvolio.common.error;

/**
 * Excepcion de la aplicacion: su mensaje es una llave del bundle Message que
 * ExMessage traduce al mostrarla.
 */
public class AppException extends Exception {

    public AppException() {
        super();
    }

    public AppException(String message) {
        super(message);
    }

    public AppException(String message, Throwable cause) {
        super(message, cause);
    }

    public AppException(Throwable cause) {
        // Takes the cause's message as its own. A null cause gives a null message and no cause.
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
