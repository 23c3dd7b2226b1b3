/*
 * Shows a url in a full-size WebView inside a styled dialog. The progress view lies over it until
 * a page finishes. Unless the WEBVIEW_CLBTN prop is "0", a close button sits in the top end
 * corner. Every way of closing ends in dismiss, and the dismiss listener clears closeListener
 * before calling it, so the listener runs at most once. The page starts loading only after all
 * views and listeners are in place.
 */
package com.netease.ntunisdk.base.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.netease.ntunisdk.R;
import com.netease.ntunisdk.base.ConstProp;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.utils.ResUtils;

/**
 * A web page over the game (web view, survey, customer service): a WebView in a dialog of style
 * unisdk_webview_dialog, the loading view (layout unisdk_webview_progressdialog) until the page has
 * loaded, and a close button (drawable unisdk_webview_close) unless the prop WEBVIEW_CLBTN is "0".
 * The background is white, or transparent with WEBVIEW_BKCOLOR "1". However the page closes
 * (close button, back key, the game's close call), the listener hears it once.
 */
public class WebViewDialog extends Dialog {
    public interface OnCloseListener {
        void onClose();
    }

    private final WebView webView;
    private final View progress;
    /**
     * Set to null once the close has been reported.
     */
    private OnCloseListener closeListener;

    public WebViewDialog(Activity activity, String url, OnCloseListener listener) {
        super(activity, R.style.unisdk_webview_dialog);
        closeListener = listener;
        FrameLayout root = new FrameLayout(activity);
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // Read once at construction, so a later change of the prop affects only new dialogs.
        boolean transparent = ConstProp.WEBVIEW_BKCOLOR_TRANSPARENT.equals(SdkMgr.getInst().getPropStr(ConstProp.WEBVIEW_BKCOLOR));
        webView.setBackgroundColor(transparent ? Color.TRANSPARENT : Color.WHITE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String loadedUrl) {
                // Nothing shows the progress view again, so later navigations load without it.
                progress.setVisibility(View.GONE);
            }
        });
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Inflated with root only for its layout params, then added after the WebView, so it
        // covers the page while visible.
        progress = getLayoutInflater().inflate(R.layout.unisdk_webview_progressdialog, root, false);
        root.addView(progress);
        // Any value other than "0", an unset prop included, shows the button.
        if (!"0".equals(SdkMgr.getInst().getPropStr(ConstProp.WEBVIEW_CLBTN))) {
            Button close = new Button(activity);
            close.setBackgroundResource(R.drawable.unisdk_webview_close);
            int text = ResUtils.getResId(activity, "unisdk_webview_close_text", "string");
            // Falls back to "X" when no string named unisdk_webview_close_text exists.
            close.setText(text != 0 ? activity.getString(text) : "X");
            close.setTextColor(Color.WHITE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leads into the dismiss listener below, the same path the back key takes.
                    dismiss();
                }
            });
            root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        setContentView(root);
        // Reads and clears the field before calling it, so a second dismiss finds null and the
        // listener is told only once.
        setOnDismissListener(dialog -> {
            OnCloseListener l = closeListener;
            closeListener = null;
            if (l != null) {
                l.onClose();
            }
        });
        // Called last, so progress and the listeners are set before any page event can arrive.
        webView.loadUrl(url);
    }
}
