/*
 * Shows a web page inside a full-screen, dialog-style fragment whose title bar, progress bar and
 * error view surround a BaseWebView. The static factories store the URL, optional POST form data,
 * cookie values and display flags in the arguments bundle. onViewCreated reads that bundle, builds
 * a WebViewFragmentDelegate and has it load the page. Loading, the forwarded lifecycle callbacks,
 * activity results and closing are handed to the delegate, which calls back into this fragment for
 * the title and the back icon. Until onViewCreated creates the delegate, finish and the forwarded
 * callbacks do nothing.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;

import com.netease.epay.brick.guard.NetworkUtils;
import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.BaseWebView;
import com.netease.epay.sdk.base.view.ErrorView;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.SwebProgressBar;

/**
 * 外部传入url,传入cookie串
 */

public class WebViewDialogFragment extends SdkFragment implements IFullScreenDialogFragment, IWebViewFragmentService {

    /**
     * Only the six-argument factory sets this key; fragments made by the other factories read
     * false for it.
     */
    public static final String IS_LOGIN_KEY = "WebView_isLogin";

    public static final String NEED_TITLE_KEY = "WebView_isNeedTitle";
    public static final String TITLE_NAME_KEY = "WebView_TitleName";
    public static final String NEED_SECONDE_TITLE_KEY = "WebView_isNeedSecondTitle";
    public static final String NEED_BACK_KEY = "WebView_isNeedBack";//是否显示返回箭头按钮
    public static final String HELP_ADDRESS_KEY = "WebView_helpAddress";
    public static final String URL_KEY = "WebView_postUrl";
    public static final String FORM_DATA_KEY = "WebView_postFormData";
    public static final String COOKIE_KEY = "WebView_cookie";
    public static final String COOKIE_KEYS_KEY = "WebView_cookie_key";

    private FragmentTitleBar bar;
    private BaseWebView webView;
    private ImageView viewBack;
    private ErrorView webErrorView;
    private SwebProgressBar progressBar;
    /**
     * Created in onViewCreated. Every use checks it for null, so calls made before the view exists
     * are dropped.
     */
    private WebViewFragmentDelegate delegate;

    private boolean needTitle = true;
    private String titleName;
    private String helpAddress;
    private String postUrl;
    private String postFormData;
    private boolean isLogin;

    public static WebViewDialogFragment newInstance(boolean needTitle, String postUrl) {
        // Shows the second title and passes no cookies, form data or title name.
        return newInstance(needTitle, true, postUrl, null, null);
    }

    public static WebViewDialogFragment newInstance(boolean needTitle, boolean isNeedSecondTitle, String postUrl, String cookieKey, String cookie) {
        return newInstance(needTitle, null, isNeedSecondTitle, true, null, postUrl, null, cookieKey, cookie);
    }

    /**
     * Stores no form data, help address or cookies, so onViewCreated later reads the cookie and
     * cookie key as "" and the form data as null.
     */
    public static WebViewDialogFragment newInstance(boolean needTitle, String titleName, boolean isNeedSecondTitle, boolean isNeedBack, String postUrl, boolean isLogin) {
        WebViewDialogFragment fragment = new WebViewDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(NEED_TITLE_KEY, needTitle);
        bundle.putBoolean(NEED_SECONDE_TITLE_KEY, isNeedSecondTitle);
        bundle.putBoolean(NEED_BACK_KEY, isNeedBack);
        bundle.putString(URL_KEY, postUrl);
        bundle.putString(TITLE_NAME_KEY, titleName);
        bundle.putBoolean(IS_LOGIN_KEY, isLogin);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Does not store the login flag, so the page loads with isLogin false.
     */
    public static WebViewDialogFragment newInstance(boolean isNeedTitle, String titleName, boolean isNeedSecondTitle, boolean isNeedBack, String helpAddress, String postUrl, String postFormData, String cookieKey, String cookie) {
        WebViewDialogFragment fragment = new WebViewDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(URL_KEY, postUrl);
        bundle.putString(FORM_DATA_KEY, postFormData);
        bundle.putBoolean(NEED_TITLE_KEY, isNeedTitle);
        bundle.putString(TITLE_NAME_KEY, titleName);
        bundle.putBoolean(NEED_BACK_KEY, isNeedBack);
        bundle.putString(HELP_ADDRESS_KEY, helpAddress);
        bundle.putBoolean(NEED_SECONDE_TITLE_KEY, isNeedSecondTitle);
        bundle.putString(COOKIE_KEY, cookie);
        bundle.putString(COOKIE_KEYS_KEY, cookieKey);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Filled from the arguments in onViewCreated and handed to the delegate; a missing or null
     * argument becomes "".
     */
    private String cookie;
    private String cookieKey;

    /**
     * Goes back one step in the page history when there is an earlier entry; otherwise it closes
     * the fragment through the delegate. With no web view it closes at once.
     */
    public void back() {
        if (webView == null) {
            finish();
            return;
        }

        WebBackForwardList webBackForwardList = webView.copyBackForwardList();
        // A current index above zero confirms there is an earlier entry, on top of canGoBack.
        // changeBackIcon uses the same test, so the icon matches what a tap will do.
        if (webView.canGoBack() && webBackForwardList != null && webBackForwardList.getCurrentIndex() > 0) {
            webView.goBack();
        } else
            finish();
    }

    /**
     * Shared by the back image and the error view's retry button; the two are told apart by
     * identity.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == viewBack) {
                back();
            } else if (v == webErrorView.getRetryButton()) {
                // When offline, the error view stays and only a toast appears. Otherwise the error
                // view is hidden and the current page is reloaded.
                if (!NetworkUtils.isNetworkConnected(getContext())) {
                    ToastUtil.show(getContext(), "\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u914d\u7f6e");
                    return;
                }
                webErrorView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.reload();
            }
        }
    };

    @Override
    public void changeBackIcon(WebView webView) {
        if (webView == null) {
            return;
        }

        WebBackForwardList webBackForwardList = webView.copyBackForwardList();
        // Shows the back arrow when a tap would go back in history, and the close icon when a tap
        // would close the fragment.
        if (webView.canGoBack() && webBackForwardList != null && webBackForwardList.getCurrentIndex() > 0) {
            viewBack.setImageResource(R.drawable.epaysdk_icon_back);
        } else
            viewBack.setImageResource(R.drawable.epaysdk_icon_close);
    }

    public void finish() {
        if (null != delegate) {
            delegate.finish(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != delegate) {
            delegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != delegate) {
            delegate.onDestroy();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (null != delegate) {
            delegate.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != delegate) {
            delegate.onStop();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bar = view.findViewById(R.id.ftb);
        bar.setCloseShow(false);
        // The bar's own close button is hidden, so both the bar's back listener and the back image
        // call back().
        bar.setBackListener(v -> back());
        viewBack = bar.findViewById(R.id.iv_frag_back_c);
        if (viewBack != null) {
            viewBack.setOnClickListener(onClickListener);
            // Starts as the close icon because a freshly opened page has no history;
            // changeBackIcon switches it later.
            viewBack.setImageResource(R.drawable.epaysdk_icon_close);
        }

        Bundle bundle = getArguments();
        // With no arguments these defaults stay: title and second title shown, while postUrl, the
        // form data and the cookies stay null.
        boolean isNeedSecondTitle = true;
        if (bundle != null) {
            needTitle = bundle.getBoolean(NEED_TITLE_KEY, true);
            titleName = bundle.getString(TITLE_NAME_KEY, null);
            helpAddress = bundle.getString(HELP_ADDRESS_KEY, null);
            isNeedSecondTitle = bundle.getBoolean(NEED_SECONDE_TITLE_KEY, true);
            // Bundle.getString with a default also returns that default when null was stored. So
            // newInstance(true, null) loads this address, and likewise a null cookie becomes "".
            postUrl = bundle.getString(URL_KEY, "https://epay.example");
            postFormData = bundle.getString(FORM_DATA_KEY, null);
            cookie = bundle.getString(COOKIE_KEY, "");
            cookieKey = bundle.getString(COOKIE_KEYS_KEY, "");
            isLogin = bundle.getBoolean(IS_LOGIN_KEY, false);
        }
        // The delegate must exist before initView and loadUrl run, and before any lifecycle
        // forward can reach it.
        delegate = new WebViewFragmentDelegate(this, postUrl, postFormData, cookieKey, cookie, isLogin);
        webView = view.findViewById(R.id.webView);
        // Hybrid settings are applied with the same URL before the delegate wires up the views and
        // loads the page.
        webView.setHyBridConfigs(postUrl);
        webErrorView = view.findViewById(R.id.webErrorView);
        webErrorView.setOnRetryBtnClickListener(onClickListener);

        // The progress bar is looked up only when the title is shown; otherwise the bar is hidden
        // and the delegate receives a null progress bar.
        if (needTitle)
            progressBar = view.findViewById(R.id.progressbar);
        else
            bar.setVisibility(View.GONE);

        delegate.initView(this, webView, webErrorView, progressBar);
        bar.setSubtitleShow(isNeedSecondTitle);
        delegate.loadUrl();
    }

    @Override
    public void setTitleText(String title) {
        // A fixed titleName always wins over the page title. A title longer than nine characters
        // is cut: a twelve-character title shows its first nine plus "...", for twelve characters
        // in all. A null or empty result leaves the current title in place.
        if (!TextUtils.isEmpty(titleName))//指定了title，则使用指定的
            title = titleName;
        if (title != null && title.length() > 9) {//过长则截断
            title = title.substring(0, 9) + "...";
        }
        if (!TextUtils.isEmpty(title))
            bar.setTitle(title);
    }

    /**
     * This fragment takes no action of its own on HTTP errors, page start or finish, history
     * updates or menu restore.
     */
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {

    }

    @Override
    public void restoreActionMenu() {

    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and wrapped in a MockDialogFragmentLayout built from the host
        // activity; that wrapper becomes the fragment's root view.
        View view = inflater.inflate(R.layout.epaysdk_fragdialog_webview, null);
        return new MockDialogFragmentLayout(getActivity(), view);
    }
}
