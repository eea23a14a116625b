package com.fenvolio.propsui.filter;

import com.fenvolio.propsui.query.QueryException;

/**
 * Una condicion de filtro no se puede convertir en SQL (valor vacio o de tipo equivocado para su campo).
 */
public class FilterException extends QueryException {

    private static final long serialVersionUID = 1L;

    /**
     * The message is a short key such as "filter without value".
     */
    public FilterException(String message) {
        super(message);
    }

    public FilterException(String message, Throwable cause) {
        super(message, cause);
    }
}
