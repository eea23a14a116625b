package com.fenvolio.bspos.main;

import com.fenvolio.common.base.AppException;

public class ConfigurationException extends AppException {
    public ConfigurationException(){super();}
    public ConfigurationException(String msg){super(msg);}
}
