/*
 * STAND-IN for the maker's licensing component (com.fenvolio.common.license), which is not available.
 * See README, "Stand-ins".
 */
package com.fenvolio.common.license;

import com.fenvolio.common.error.AppException;

/** The licence is missing or not valid. */
public class LicenseException extends AppException {

    public LicenseException(String message) {
        super(message);
    }
}
