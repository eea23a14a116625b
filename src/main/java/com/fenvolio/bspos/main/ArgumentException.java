/*
 * Error for bad command-line arguments, with or without a message, on AppException.
 */
package com.fenvolio.bspos.main;

import com.fenvolio.common.error.AppException;

public class ArgumentException extends AppException {
    public ArgumentException(){super();}
    public ArgumentException(String msg){super(msg);}
}
