/*
 * STAND-IN for the maker's licensing component (com.fenvolio.common.license), which is not available.
 * It always refuses: no licence is ever valid here, and it supplies no database credentials.
 * See README, "Stand-ins".
 */
package com.fenvolio.common.license;

/** The licence installed on this machine for the given operating system. */
public class SystemLicense implements License {

    private final String operatingSystem;

    public SystemLicense(String operatingSystem) {
        this.operatingSystem = operatingSystem;
    }

    public String getOperatingSystem() {
        return operatingSystem;
    }

    /** Always false: the licensing component is not part of this build. */
    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public String getDatabaseUser() {
        return null;
    }

    @Override
    public String getDatabasePassword() {
        return null;
    }

    @Override
    public String getLicenseKey() {
        return null;
    }
}
