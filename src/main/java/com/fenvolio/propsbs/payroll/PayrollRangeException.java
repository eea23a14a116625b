package com.fenvolio.propsbs.payroll;

import com.fenvolio.common.error.AppException;

/**
 * El periodo de una nomina no es valido: termina antes de empezar o se cruza con una nomina ya pagada al
 * empleado. El mensaje es la clave del texto (o el texto ya formado) que muestra la pantalla.
 */
public class PayrollRangeException extends AppException {

    private static final long serialVersionUID = 1L;

    public PayrollRangeException(String message) {
        super(message);
    }
}
