package com.fenvolio.testsupport;

import java.security.Permission;

/** Turns System.exit into an exception while a test runs code that ends the program. */
@SuppressWarnings("removal")
public final class NoExit {

    /** Thrown instead of ending the JVM. */
    public static class ExitCalled extends SecurityException {
        public final int status;

        ExitCalled(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    /**
     * Volatile: exit may be called on another thread than the test's, such as the EDT.
     */
    private static volatile Integer lastStatus;

    private NoExit() {
    }

    public static void install() {
        // Cleared so lastStatus reports only exits since this install.
        lastStatus = null;
        // Every permission but exit passes; only checkExit throws.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // Recorded before throwing, so the status is known even if the caller swallows the
                // exception.
                lastStatus = status;
                throw new ExitCalled(status);
            }
        });
    }

    public static void uninstall() {
        // Removes any security manager, not only the one installed here.
        System.setSecurityManager(null);
    }

    /** The status of the last System.exit call since install(), or null. */
    public static Integer lastStatus() {
        return lastStatus;
    }
}
