/*
 * Extends the shared web view with per-page state for the H5 container: an optional back-key
 * intercept action, a lazily created storage handle, and a handler wrapping a JS callback for page
 * results. Setters store values that the matching getters later hand back, and the intercept
 * action is withheld once the inherited isDestroy flag is set.
 */
package com.netease.epay.sdk.h5c.view;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.view.BaseWebView;
import com.netease.epay.sdk.h5c.storage.H5cStorage;
import com.netease.epay.sdk.h5c.ui.H5CBackKeyInterceptAction;
import com.netease.epay.sdk.h5c.util.ActivityResultCallbackHandler;

public class H5cWebView extends BaseWebView {

    private ActivityResultCallbackHandler pageResultCallback;
    private H5CBackKeyInterceptAction h5CBackKeyInterceptAction;
    public H5cStorage h5cStorage;

    public H5cWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public H5cWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public H5cWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public H5cWebView(Context context) {
        super(context);
    }

    /**
     * 添加返回键拦截动作
     *
     * @param h5CBackKeyInterceptAction 返回键拦截动作
     */
    public void addBackPressInterceptAction(H5CBackKeyInterceptAction h5CBackKeyInterceptAction) {
        // Only one action is held, so a later call replaces the earlier one rather than adding to
        // it.
        this.h5CBackKeyInterceptAction = h5CBackKeyInterceptAction;
    }

    /**
     * @return 返回键拦截动作
     */
    public H5CBackKeyInterceptAction getH5CBackKeyInterceptAction() {
        // After destruction callers get null even if an action was registered, so every caller
        // must null-check the result.
        if (isDestroy) {
            return null;
        }
        return h5CBackKeyInterceptAction;
    }

    public H5cStorage getH5cStorage() {
        // Created from the view's context on first request and then cached. Because the field is
        // public, a value assigned from outside also skips this lookup.
        if (h5cStorage == null) {
            h5cStorage = H5cStorage.get(getContext());
        }
        return h5cStorage;
    }

    public ActivityResultCallbackHandler getPageResultCallback() {
        return pageResultCallback;
    }

    public void setAcceptPageResultCallback(JsCallback callback) {
        // Each call builds a new handler around the given callback, replacing any earlier one, so
        // only the latest callback receives page results.
        pageResultCallback = new ActivityResultCallbackHandler(callback);
    }
}
