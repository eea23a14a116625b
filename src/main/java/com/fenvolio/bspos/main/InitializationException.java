/*
 * Checked error that extends Exception directly, outside the AppException family.
 */
package com.fenvolio.bspos.main;

public class InitializationException extends Exception {
    public InitializationException(){super();}
    public InitializationException(String msg){super(msg);}
}
