/*
 * Configuration error type with optional message, extending the shared AppException base class.
 */
package com.fenvolio.bspos.main;

import com.fenvolio.common.error.AppException;

public class ConfigurationException extends AppException {
    public ConfigurationException(){super();}
    public ConfigurationException(String msg){super(msg);}
}
