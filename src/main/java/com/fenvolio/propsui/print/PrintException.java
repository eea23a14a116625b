package com.fenvolio.propsui.print;

import com.fenvolio.common.error.AppException;

/**
 * Error al llenar, imprimir o exportar un reporte. Es un {@link AppException}, asi que las pantallas que
 * atrapan AppException tambien lo atrapan.
 */
public class PrintException extends AppException {

    private static final long serialVersionUID = 1L;

    public PrintException() {
        // The constructors without a message use the same "cant print" text PrintJob gives its own
        // print failures.
        super("cant print");
    }

    public PrintException(String message) {
        super(message);
    }

    public PrintException(String message, Throwable cause) {
        super(message, cause);
    }

    public PrintException(Throwable cause) {
        super("cant print", cause);
    }
}
