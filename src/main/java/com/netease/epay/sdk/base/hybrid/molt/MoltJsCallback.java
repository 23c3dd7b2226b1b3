/*
 * Answers the page by running a script that calls window.EPNB.executeCallbacks, always from the
 * WebView's own thread. The WebView is held weakly through JsCallbackImpl, so once it has been
 * collected, a reply is silently dropped.
 */
package com.netease.epay.sdk.base.hybrid.molt;

import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.hybrid.HybridHandler;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.JsCallbackImpl;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;

import java.lang.ref.WeakReference;

public class MoltJsCallback extends JsCallbackImpl {

    public MoltJsCallback(String callbackId, WebView wv, Hybrid hybrid, HybridHandler handler) {
        super(callbackId, wv, null, hybrid, handler);
    }

    @Override
    public void confirm(FinanceRep resp) {
        WeakReference<WebView> webViewWeakReference = this.webViewWeakReference;
        if (webViewWeakReference != null && webViewWeakReference.get() != null) {
            // confirm may be called from any thread, such as a background task, so the parent's
            // delivery is posted to the WebView.
            this.webViewWeakReference.get().post(new Runnable() {
                @Override
                public void run() {
                    MoltJsCallback.super.confirm(resp);
                }
            });
        }
    }

    @Override
    public JsCallback newInstance(String callbackId) {
        WebView view = null;
        if (webViewWeakReference != null) view = webViewWeakReference.get();
        // The copy keeps only the WebView; hybrid and handler are null.
        return new MoltJsCallback(callbackId, view, null, null);
    }

    @Override
    protected String getCallbackPattern() {
        // The id goes in quoted as a JavaScript string and the second value goes in as is,
        // matching executeCallbacks(id, data) in the bridge script.
        return "javascript:window.EPNB.executeCallbacks('%s',%s)";
    }

}
