/*
 * Lets handlers answer without knowing how the page is reached; newInstance targets another
 * callback id on the same page.
 */
package com.netease.epay.sdk.base.hybrid;

import com.netease.epay.sdk.base.hybrid.common.FinanceRep;

/**
 * The answer channel of one bridge call.
 */
public abstract class JsCallback {

    public abstract void confirm(FinanceRep rep);

    /** A channel to the same page for another callback id. */
    public abstract JsCallback newInstance(String callbackId);
}
