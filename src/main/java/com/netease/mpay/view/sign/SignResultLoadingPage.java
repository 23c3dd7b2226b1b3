/*
 * Shows a loading animation in a WebView with a line of text naming which result is being queried.
 * showQueryText maps the four QueryType values onto three messages, and close tears the WebView
 * down after the base close.
 */
package com.netease.mpay.view.sign;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.view.login.BaseView;
import com.netease.mpay.view.login.PageCallback;
import com.netease.mpay.widget.ViewUtils;

public class SignResultLoadingPage extends BaseView<Void, PageCallback> {


    public enum QueryType {
        QUERY_SIGN_ONLY,
        QUERY_SIGN_THEN_PAY,
        QUERY_PAY_ONLY,
        QUERY_PAY_AFTER_SIGN,
    }

    private WebView webView;
    private TextView descriptionView;

    public SignResultLoadingPage(Activity activity, PageCallback listener) {
        super(activity, null, listener, R.layout.netease_mpay__sign_result_loading);
    }

    @Override
    protected void initContent() {
        // No back button while the query runs.
        showGoBack(false);

        webView = (WebView) activity.findViewById(R.id.netease_mpay__loading_animation);
        ViewUtils.setupWebView(webView);
        descriptionView = (TextView) activity.findViewById(R.id.netease_mpay__loading_description);
    }

    public void showQueryText(QueryType type) {
        // Ignored before initContent has found the text view, and for a null type.
        if(descriptionView == null || type == null){
            return;
        }

        switch (type){
            // Both sign queries share one message; the two pay queries differ by whether signing
            // came first.
            case QUERY_SIGN_ONLY:
            case QUERY_SIGN_THEN_PAY:{
                descriptionView.setText(R.string.netease_mpay__query_sign_result_processing);
                break;
            }
            case QUERY_PAY_ONLY:{
                descriptionView.setText(R.string.netease_mpay__query_pay_result_only_processing);
                break;
            }
            case QUERY_PAY_AFTER_SIGN:{
                descriptionView.setText(R.string.netease_mpay__query_pay_result_after_sign_processing);
                break;
            }
        }
    }

    @Override
    public void close(){
        super.close();
        // Detaches the WebView from its parent before destroying it, then clears the field so a
        // second close skips this block.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }
}
