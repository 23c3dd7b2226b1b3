/*
 * Holds one eagerly created instance with the current toast. cancel hides that toast and forgets
 * it, and does nothing when none is held.
 */
package com.netease.mpay.view.widget;

import android.widget.Toast;

/**
 * Holds the toast the login pages show last, so a page switch can take it away.
 */
public class ToastManager {
    private static final ToastManager INSTANCE = new ToastManager();
    private Toast current;

    public static ToastManager getInstance() {
        return INSTANCE;
    }

    public void cancel() {
        if (current != null) {
            current.cancel();
            // Nulled, so a second cancel does nothing.
            current = null;
        }
    }
}
