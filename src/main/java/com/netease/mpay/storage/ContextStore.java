/*
 * Holds a store name and the application context, falling back to the given context when that is
 * null.
 */
package com.netease.mpay.storage;

import android.content.Context;

public class ContextStore {
    protected String storeName;
    protected Context context;

    protected ContextStore(Context context, String storeName) {
        this.storeName = storeName;
        if ((this.context = context.getApplicationContext()) == null) {
            this.context = context;
        }
    }

}
