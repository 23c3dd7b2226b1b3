/*
 * A lazily built singleton that holds one context for the process.
 */
package com.dev.downloader.utils;

import android.content.Context;

/**
 * Keeps the application context of the downloader.
 */
public class ContextRef {
    private static volatile ContextRef instance;
    private final Context context;

    private ContextRef(Context context) {
        // Falls back to the given context when it has no application context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Double-checked locking on the volatile field, so only the first call's context is kept and
     * later arguments are ignored.
     */
    public static ContextRef getInstance(Context context) {
        if (null == instance) {
            synchronized (ContextRef.class) {
                if (null == instance) {
                    instance = new ContextRef(context);
                }
            }
        }
        return instance;
    }
}
