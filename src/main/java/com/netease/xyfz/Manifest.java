/*
 * Exposes the ngpush permission name as a constant for use in code.
 */
package com.netease.xyfz;

public final class Manifest {

    public static final class permission {
        public static final java.lang.String ngpush="com.netease.xyfz.permission.ngpush";
    }

}
