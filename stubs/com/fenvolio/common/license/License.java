/*
 * STAND-IN for the maker's licensing component (com.fenvolio.common.license), which is not available.
 * It always refuses: no licence is ever valid here. See README, "Stand-ins".
 */
package com.fenvolio.common.license;

/** A licence of this installation. */
public interface License {

    boolean isValid();

    String getDatabaseUser();

    String getDatabasePassword();

    String getLicenseKey();
}
