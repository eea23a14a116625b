/*
 * Application-level error carrying an optional message, built on the shared AppException base.
 */
package com.fenvolio.bspos.main;

import com.fenvolio.common.error.AppException;

public class ApplicationException extends AppException {
    public ApplicationException(){super();}
    public ApplicationException(String msg){super(msg);}
}
