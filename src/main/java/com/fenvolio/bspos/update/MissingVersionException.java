package com.fenvolio.bspos.update;

import com.fenvolio.data.support.AppException;

public class MissingVersionException extends AppException{
    
    public MissingVersionException(String message)
    {
        super(message);
    }
    
}
