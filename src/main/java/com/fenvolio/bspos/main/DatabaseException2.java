/*
 * AppException subtype for database errors that is always built with a message.
 */
package com.fenvolio.bspos.main;

import com.fenvolio.common.error.AppException;

public class DatabaseException2 extends AppException {
    public DatabaseException2(String msg){super(msg);}
}
