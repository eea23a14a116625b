package com.fenvolio.propsui.query;

import com.fenvolio.common.error.AppException;

/**
 * Error al armar o ejecutar la consulta de un reporte o listado (filtro invalido, valor que no se
 * puede convertir). {@link com.fenvolio.propsui.filter.FilterException} es su caso mas comun.
 */
public class QueryException extends AppException {

    private static final long serialVersionUID = 1L;

    /**
     * Both constructors require a message; as AppException it is caught by the same handlers as
     * other application errors.
     */
    public QueryException(String message) {
        super(message);
    }

    public QueryException(String message, Throwable cause) {
        super(message, cause);
    }
}
