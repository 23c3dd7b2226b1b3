/*
 * Keeps at most one pending file input at a time. Every new request first answers the previous one
 * with null, and callValueCallback both answers and clears the slots, so a page is never left
 * holding a stale callback.
 */
package com.netease.glfacedetect.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands the page's title to the WebViewCallback and answers the page's file inputs: a file is
 * picked with request code 1, and the activity's result comes back through callValueCallback.
 * Nothing here starts the camera (request code 2), so mCurrentPhotoPath stays null.
 */
public class GLWebChromeClient extends WebChromeClient {
    /**
     * There are two slots because the old openFileChooser entry passes a single-Uri callback,
     * while onShowFileChooser passes an array callback.
     */
    public ValueCallback<Uri> mValueCallbackBelowL;
    public ValueCallback<Uri[]> mValueCallbackAboveL;
    public String mCurrentPhotoPath;
    private final Activity activity;
    private WebViewCallback webViewCallback;

    public GLWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    public void setWebViewCallback(WebViewCallback webViewCallback) {
        this.webViewCallback = webViewCallback;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (webViewCallback != null) {
            webViewCallback.onReceivedTitle(view, title);
        }
    }

    /** The file input of web views before Android 5. */
    public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
        // Answering any earlier input with null first means a replaced callback is not left
        // unanswered.
        callValueCallback(null);
        mValueCallbackBelowL = callback;
        pickFile(acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        callValueCallback(null);
        mValueCallbackAboveL = callback;
        // Only the first accept type is used. No params, or an empty list, falls back to any type
        // in pickFile.
        String[] types = params == null ? null : params.getAcceptTypes();
        pickFile(types == null || types.length == 0 ? null : types[0]);
        // Returning true tells the web view that this class now owns the callback and will answer
        // it.
        return true;
    }

    private void pickFile(String acceptType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        try {
            activity.startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            // With no app able to pick a file, the page is answered at once with null, so its file
            // input does not stay pending.
            callValueCallback(null);
        }
    }

    /** Answers the pending file input with result (null: nothing picked). */
    public void callValueCallback(Uri result) {
        if (mValueCallbackBelowL != null) {
            mValueCallbackBelowL.onReceiveValue(result);
        }
        if (mValueCallbackAboveL != null) {
            // The array form gets a one-element array for a picked file and null when nothing was
            // picked.
            mValueCallbackAboveL.onReceiveValue(result == null ? null : new Uri[]{result});
        }
        // Both slots are cleared after answering, so a repeated result cannot answer the same
        // input twice.
        mValueCallbackBelowL = null;
        mValueCallbackAboveL = null;
    }
}
