/*
 * Probes for optional classes at runtime.
 */
package com.netease.ntunisdk.core.others;

public final class Utils {
    private Utils() {
    }

    /** Whether the class of that name can be loaded (features switch on the SDKs that ship). */
    public static boolean isClassInstalled(String className) {
        try {
            // forName also initializes the class, running its static initializers.
            Class.forName(className);
            return true;
        } catch (Throwable t) {
            // Catching Throwable turns linkage and initializer errors, not just a missing class,
            // into false.
            return false;
        }
    }
}
