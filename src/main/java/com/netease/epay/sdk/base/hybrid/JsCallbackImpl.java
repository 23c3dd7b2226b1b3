/*
 * Holds what one bridge call needs to answer it: the callback id, the page as a weak reference
 * and, for prompt calls, the prompt result; subclasses supply only the script text.
 */
package com.netease.epay.sdk.base.hybrid;

import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.common.FinanceRep;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Answers a bridge call by running the page's callback function (getCallbackPattern, filled with
 * the callback id and the answer JSON), or by the prompt result when the call came by prompt.
 */
public abstract class JsCallbackImpl extends JsCallback {
    protected final String callbackId;
    /**
     * Weak, so a pending callback doesn't keep a closed WebView alive; once the view is gone the
     * answer is dropped.
     */
    protected final WeakReference<WebView> webViewWeakReference;
    protected final JsPromptResult promptResult;
    protected final Hybrid hybrid;
    protected final HybridHandler handler;

    public JsCallbackImpl(String callbackId, WebView wv, JsPromptResult promptResult, Hybrid hybrid, HybridHandler handler) {
        this.callbackId = callbackId;
        this.webViewWeakReference = wv == null ? null : new WeakReference<>(wv);
        this.promptResult = promptResult;
        this.hybrid = hybrid;
        this.handler = handler;
    }

    @Override
    public void confirm(FinanceRep rep) {
        // A null rep answers with an empty JSON object, "{}".
        JSONObject json = rep == null ? new JSONObject() : rep.toJson();
        if (promptResult != null) {
            // A prompt call gets its value through confirm alone, and no script is run.
            promptResult.confirm(json.toString());
            return;
        }
        WebView wv = webViewWeakReference == null ? null : webViewWeakReference.get();
        if (wv != null) {
            // evaluateJavascript, like any WebView call, must run on the UI thread; a pattern
            // "cb('%s',%s)" with id "7" becomes "cb('7',{...})".
            wv.evaluateJavascript(String.format(getCallbackPattern(), callbackId, json.toString()), null);
        }
    }

    /** The JS call of the page's callback: %s the callback id, %s the answer JSON. */
    protected abstract String getCallbackPattern();
}
