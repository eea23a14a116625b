/*
 * Thrown by DatabaseHelper's version getters when system_param returns no row.
 */
package com.fenvolio.bspos.update;

import com.fenvolio.common.error.AppException;

public class MissingVersionException extends AppException{
    
    public MissingVersionException(String message)
    {
        super(message);
    }
    
}
