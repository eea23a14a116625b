package com.fenvolio.propsbs.processorder.core;

import com.fenvolio.common.error.AppException;

/** Una orden de proceso no se puede trabajar (por ejemplo, la terminal no tiene proceso inicial o final). */
public class ProcessOrderException extends AppException {

    public ProcessOrderException(String message) {
        super(message);
    }
}
