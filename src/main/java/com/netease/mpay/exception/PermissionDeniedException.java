/*
 * The message is "permission denied: " followed by the permission name.
 */
package com.netease.mpay.exception;

/**
 * A store outside the app needs a permission the app does not hold.
 */
public class PermissionDeniedException extends StoreException {
    public PermissionDeniedException(String permission) {
        super("permission denied: " + permission);
    }
}
