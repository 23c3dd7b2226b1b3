/*
 * Keeps the callback of a setH5CBackInterceptor call and confirms it with code 0 each time
 * onBackPressed runs, so one callback can be confirmed many times.
 */
package com.netease.epay.sdk.h5c.ui;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;

/**
 * A page's claim on the back key (setH5CBackInterceptor): while set, the back key is reported to
 * the page instead of closing it.
 */
public class H5CBackKeyInterceptAction {
    private final JsCallback callback;

    public H5CBackKeyInterceptAction(JsCallback callback) {
        this.callback = callback;
    }

    /** Tells the page the back key was pressed. */
    public void onBackPressed() {
        callback.confirm(FinanceRep.createRep(0, null, "setH5CBackInterceptor"));
    }
}
