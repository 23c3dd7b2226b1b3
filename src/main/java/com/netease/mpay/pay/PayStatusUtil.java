/*
 * Treats status 0 or 3 as final; for example, 3 gives true and 1 gives false.
 */
package com.netease.mpay.pay;

public final class PayStatusUtil {
    public static boolean isFinalStatus(int status) {
        return 0 == status || 3 == status;
    }
}
