/*
 * Full page that shows a URL or posted HTML in a WebView under an optional title bar. Arguments
 * built by args() set title, back and help visibility, the content and any cookies; onCreateView
 * reads them with defaults. A MoltHybrid bridge is set up on the WebView and set up again after
 * every finished page. backKeyAction goes back in the page's history before leaving, unless
 * hideActionMenuAndLostBackKey has turned the back key off.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.hybrid.molt.MoltHybrid;

/**
 * A web page of the SDK (help, agreements, bank pages) with its title bar, and the JS bridge
 * (pages call the registered Hybrid commands). A page of posted form data is loaded as HTML.
 */
public class WebViewFragment extends FullSdkFragment {
    /**
     * Keys of the arguments bundle that args() fills and onCreateView reads back.
     */
    private static final String ARG_NEED_TITLE = "isNeedTitle";
    private static final String ARG_TITLE = "titleName";
    private static final String ARG_NEED_SECOND_TITLE = "isNeedSecondTitle";
    private static final String ARG_NEED_BACK = "isNeedBack";
    private static final String ARG_HELP = "helpAddress";
    private static final String ARG_URL = "url";
    private static final String ARG_FORM = "postFormData";
    private static final String ARG_COOKIE_URL = "cookieUrl";
    private static final String ARG_COOKIES = "cookies";

    /** Version of the bridge script injected into loaded pages (the local one). */
    private static final int BRIDGE_VERSION = 26;
    private WebView webView;
    private TextView tvTitle;
    /**
     * Set by hideActionMenuAndLostBackKey and never cleared, so the back key stays swallowed for
     * the fragment's life.
     */
    private boolean backKeyLost;

    public static WebViewFragment newInstance(boolean isNeedTitle, String titleName, boolean isNeedSecondTitle, boolean isNeedBack,
                                              String helpAddress, String url, String postFormData, String cookieUrl, String cookies) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args(isNeedTitle, titleName, isNeedSecondTitle, isNeedBack, helpAddress, url, postFormData, cookieUrl, cookies));
        return fragment;
    }

    /**
     * Protected and static so subclasses can build the same bundle for their own factory methods.
     */
    protected static Bundle args(boolean isNeedTitle, String titleName, boolean isNeedSecondTitle, boolean isNeedBack,
                                 String helpAddress, String url, String postFormData, String cookieUrl, String cookies) {
        Bundle b = new Bundle();
        b.putBoolean(ARG_NEED_TITLE, isNeedTitle);
        b.putString(ARG_TITLE, titleName);
        b.putBoolean(ARG_NEED_SECOND_TITLE, isNeedSecondTitle);
        b.putBoolean(ARG_NEED_BACK, isNeedBack);
        b.putString(ARG_HELP, helpAddress);
        b.putString(ARG_URL, url);
        b.putString(ARG_FORM, postFormData);
        b.putString(ARG_COOKIE_URL, cookieUrl);
        b.putString(ARG_COOKIES, cookies);
        return b;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_webview, container, false);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        View titleBar = view.findViewById(R.id.ll_webview_title);
        // A missing flag defaults to true, so the title bar shows unless turned off.
        titleBar.setVisibility(args.getBoolean(ARG_NEED_TITLE, true) ? View.VISIBLE : View.GONE);
        tvTitle = view.findViewById(R.id.tv_webview_title);
        tvTitle.setText(args.getString(ARG_TITLE));
        View back = view.findViewById(R.id.iv_webview_back);
        // INVISIBLE rather than GONE keeps the button's space, so the title does not shift.
        back.setVisibility(args.getBoolean(ARG_NEED_BACK, true) ? View.VISIBLE : View.INVISIBLE);
        back.setOnClickListener(v -> back(v));
        final String help = args.getString(ARG_HELP);
        View tvHelp = view.findViewById(R.id.tv_webview_help);
        tvHelp.setVisibility(TextUtils.isEmpty(help) ? View.GONE : View.VISIBLE);
        // The help page opens in this same WebView. The lambda reads the webView field when
        // clicked, which is after the assignment below.
        tvHelp.setOnClickListener(v -> webView.loadUrl(help));

        webView = view.findViewById(R.id.webview);
        // JavaScript is needed for the bridge's script to run in the page.
        webView.getSettings().setJavaScriptEnabled(true);
        final MoltHybrid hybrid = new MoltHybrid();
        // The bridge is first set up with -1 before anything loads, then again with BRIDGE_VERSION
        // each time a page finishes.
        hybrid.initJSBridge(webView, -1);
        // Only onPageFinished is overridden; every other navigation event keeps the default
        // handling.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                hybrid.initJSBridge(view, BRIDGE_VERSION);
            }
        });
        final boolean secondTitle = args.getBoolean(ARG_NEED_SECOND_TITLE, true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page's own title replaces the bar's text only when second titles are allowed
                // and no fixed title was given. Example: titleName "Help" stays; a null titleName
                // shows the page's title.
                if (secondTitle && TextUtils.isEmpty(getArguments() == null ? null : getArguments().getString(ARG_TITLE))) {
                    tvTitle.setText(title);
                }
            }

            @Override
            public void onCloseWindow(WebView window) {
                onPageClosed();
            }
        });
        String cookieUrl = args.getString(ARG_COOKIE_URL);
        String cookies = args.getString(ARG_COOKIES);
        if (!TextUtils.isEmpty(cookieUrl) && !TextUtils.isEmpty(cookies)) {
            // Example: "a=1; b=2" is set as "a=1" and "b=2" for cookieUrl, before the load below
            // so the first request carries them.
            for (String c : cookies.split(";")) {
                CookieManager.getInstance().setCookie(cookieUrl, c.trim());
            }
        }
        String url = args.getString(ARG_URL);
        String form = args.getString(ARG_FORM);
        // A URL wins over form data; when both are empty, nothing is loaded.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else if (!TextUtils.isEmpty(form)) {
            // The form HTML is loaded as UTF-8 data with no base URL.
            webView.loadDataWithBaseURL(null, form, "text/html", "utf-8", null);
        }
        return view;
    }

    /** The page closed itself (window.close()); a page that ends a flow hands on from here. */
    protected void onPageClosed() {
    }

    public void setTitleText(String title) {
        // tvTitle is null until onCreateView has run, and the title is then dropped.
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    /** The page takes over: no help link, and the back key no longer leaves it. */
    public void hideActionMenuAndLostBackKey() {
        backKeyLost = true;
        View view = getView();
        // Before the view exists only the flag is set, and the help link keeps its visibility.
        if (view != null) {
            view.findViewById(R.id.tv_webview_help).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean backKeyAction() {
        // While the back key is turned off it is consumed and nothing happens.
        if (backKeyLost) {
            return true;
        }
        // Back first steps back in the page's history; only at the start of the history does it
        // fall through to the host's back handling.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.backKeyAction();
    }
}
