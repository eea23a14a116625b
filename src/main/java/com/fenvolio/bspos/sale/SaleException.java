/*
 * An AppException subtype that is built from a message string alone.
 */
package com.fenvolio.bspos.sale;

import com.fenvolio.common.error.AppException;

@SuppressWarnings("serial")
public class SaleException extends AppException {
	public SaleException(String message) { super( message ); }
}
