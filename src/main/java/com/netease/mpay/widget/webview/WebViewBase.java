/*
 * Hosts a WebViewEx page as an abstract IntentPage. onCreate loads the layout, finds the web view,
 * registers it with a Config and with this object as listener, and then sets up settings,
 * downloads and a WebView upgrade prompt. After that the web view calls back here: URLs that match
 * the game's jump prefixes go to an external viewer, resource requests go through NetworkState,
 * and script callbacks such as pay results and redirects become overridable hooks. onCreate sets
 * jumpPrefixes and webView, and later callbacks use them; onExitAnimation destroys the web view
 * and clears the field.
 */
package com.netease.mpay.widget.webview;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.GlobalConfig;
import com.netease.mpay.IntentPage;
import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.store.AccountListStore;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.image.ImageSaver;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.server.login.BindUserRequest;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.ClipboardUtils;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.net.NetworkState;
import com.netease.mpay.widget.net.WebRequestInfo;
import com.netease.mpay.widget.webview.js.Config;
import com.netease.mpay.widget.webview.js.WebViewEx;
import com.netease.mpay.widget.webview.js.WebViewExListener;

import java.util.ArrayList;

/**
 * Subclasses pass the layout and web view ids and override the empty hooks their page needs; the
 * methods marked final here keep their behaviour in every subclass.
 */
public abstract class WebViewBase<T extends IntentData> extends IntentPage<T> implements WebViewExListener {
    protected WebViewEx webView;
    private int webViewId;
    private int layoutId;
    /**
     * Set in onCreate from the game's stored config, and iterated without a null check in
     * shouldOverrideUrlLoading.
     */
    private ArrayList<String> jumpPrefixes; // 跳转拦截列表

    /**
     * Only stores the two ids; nothing is inflated or looked up until onCreate.
     */
    public WebViewBase(FragmentActivity activity, int pageLayoutId, int webViewId) {
        super(activity);
        this.layoutId = pageLayoutId;
        this.webViewId = webViewId;
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);

        ViewUtils.clearFullscreenFlag(activity);

        // Read once for each onCreate, so changes to the stored config apply only when the page is
        // created again.
        jumpPrefixes = new PayConfigLoader(activity, data.getGameId()).getGameConfigStore().load().jumpUrlPrefixes;
        activity.setContentView(layoutId);
        webView = activity.findViewById(webViewId);
        // The white list comes from a second load of the same game config. The orientation is
        // converted from the SDK's configured screen orientation.
        webView.regist(activity, new Config(SdkAvailability.toActivityOrientation(data.getMpayConfig().mScreenOrientation), "a5.7.1", GlobalConfig.configFlag, GlobalConfig.tvMode ? "tv" : "games").enableUploadFile(1080).setWhiteList(new PayConfigLoader(activity,data.getGameId()).getGameConfigStore().load().urlWhiteList), this);

        WebSettings webSettings = webView.getSettings();
        // Appends an SDK marker to the platform's default user agent instead of replacing it.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + String.format(";MPSDK/%s", "5.7.1"));
        // Lets pages open new windows, which sends them to onCreateWindow below.
        webSettings.setSupportMultipleWindows(true);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(2);
        }

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // When a download starts, the page steps back if it has history; URLs the listener wants
        // opened are passed to an external viewer.
        webView.setDownloadListener(new WebViewDownloadListener(activity, new WebViewDownloadListener.Callback() {
            private void goBackIfPossible() {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }

            @Override
            public void onDownloadStart() {
                goBackIfPossible();
            }

            @Override
            public void onOpenUrl(String downloadUrl) {
                ViewUtils.openViewUrl(activity, downloadUrl);
            }
        }));

        // The dialog offers an upgrade action when canUpgrade allows it, and shows a plain notice
        // otherwise. In both cases the other button only closes the dialog, and onCreate returns
        // without waiting for an answer.
        if (WebViewVersionChecker.needUpgrade()) {
            if (WebViewVersionChecker.canUpgrade(activity)) {
                new Alerter2(activity).showAlertDialog(PluginHelper.getText(activity, R.string.netease_mpay__webview_need_upgrade), PluginHelper.getText(activity, R.string.netease_mpay__upgrade), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WebViewVersionChecker.upgrade(activity);
                    }
                }, PluginHelper.getText(activity, R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, false);
            } else {
                new Alerter2(activity).showMessageDialogWithListener(PluginHelper.getText(activity, R.string.netease_mpay__webview_need_upgrade), PluginHelper.getText(activity, R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // The string overload never intercepts; only the request-based overload below asks
        // NetworkState.
        return null;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // If the request can't be converted, null is returned and the WebView loads the resource
        // itself.
        WebRequestInfo requestInfo = WebRequestInfo.from(request);
        return null == requestInfo ? null : NetworkState.getInstance().intercept(requestInfo);

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger2.log("shouldOverrideUrlLoading: " + url);
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        for (String jumpPrefix : jumpPrefixes) {
            if (url.startsWith(jumpPrefix)) {
                Logger2.log("jump to " + jumpPrefix);
                return ViewUtils.openViewUrl(activity, url);
            }
        }
        return false;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Final, so subclasses override only the string overload. A null request or null URI turns
        // into an empty string and returns false without calling that overload.
        String url = "";
        if (null != request) {
            Uri requestUri = request.getUrl();
            url = requestUri != null ? requestUri.toString() : "";
        }
        return !TextUtils.isEmpty(url) && shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
        try {
            // Answers a request for a new window by handing a new WebView, one that is not added
            // to any layout, back through the WebViewTransport in resultMsg. If resultMsg or its
            // obj is missing or of the wrong type, the error is logged and false is returned.
            WebView childView = new WebView(view.getContext());
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(childView);
            resultMsg.sendToTarget();
            return true;
        } catch (NullPointerException | ClassCastException exception) {
            Logger2.logError(exception);
        } catch (Exception exception) {
            Logger2.logError(exception);
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(WebView webView, String url) {

    }

    @Override
    public final void toast(String text) {
        super.toast(text);
    }

    @Override
    public final void alert(String text) {
        // Unlike toast, this shows a dialog through the page's dialog helper, with a single OK
        // button.
        getDialog().showMessageDialog(text, PluginHelper.getText(activity, R.string.netease_mpay__ok));
    }

    @Override
    public void onResume() {
    }

    @Override
    public final void onUserLogout() {
    }

    @Override
    public final void onQrcodeLogin(String sdkUserId, String token) {
    }

    @Override
    public final void onUrsMobileLogin(String urs) {
    }

    @Override
    public final void onReady() {
    }

    @Override
    public void onUserLogin(String userInfo) {
    }

    @Override
    public void onLogout(String logoutInfo) {
    }

    @Override
    public void changeNavigationTitle(final String title) {
        setTitle(title);
    }

    @Override
    public void setBackButton(boolean visible) {
    }

    @Override
    public boolean isInterceptTouch() {
        // Calls the overridable closeWindow, then returns true.
        closeWindow();
        return true;
    }

    @Override
    public void closeWindow() {

    }

    @Override
    public void jumpToMobileChangePage() {

    }

    @Override
    public void onMobileChanged(String mobile) {

    }

    @Override
    public void onSignOneStepPay(String payInfo) {

    }

    /**
     * Receives the remapped value from onPayFinished, always 0, 1 or 2; it does nothing unless a
     * subclass overrides it.
     */
    public void onPayResult(int result){

    }

    // Maps the page's pay result codes (1..3) to onPayResult values (0..2)
    @Override
    public final void onPayFinished(int payResult) {
        Logger2.log("WebViewJs: onPayFinished - " + payResult);
        // Any other code, such as 0 or 4, is logged but leads to no onPayResult call.
        switch (payResult) {
            case 1:
                onPayResult(0);
                break;
            case 2:
                onPayResult(1);
                break;
            case 3:
                onPayResult(2);
                break;
        }
    }

    @Override
    public final void onPayRedirect(int redirect) {
        // Each code from 1 to 5 goes to one hook: 1 login, 2 closeWindow, 3 realname, 4 bind, 5
        // home. Other values do nothing.
        switch (redirect) {
            case 1:
                onRedirectToLogin();
                break;
            case 2:
                closeWindow();
                break;
            case 3:
                onRedirectToRealname();
                break;
            case 4:
                onRedirectToBind();
                break;
            case 5:
                onRedirectToHome();
                break;

        }
    }

    @Override
    public void onTokenRefresh(String newToken){
        // The token is parsed from the page's payload. The stored account for this game and user
        // type is changed only when that account exists and the parsed token is not empty, so a
        // bad payload leaves the old token in place.
        String token = BindUserRequest.parseToken(newToken);

        AccountListStore localStore = new PayConfigLoader(activity, data.getGameId()).getAccountStore();
        LoginAccount userAccount = localStore.getAccount(data.getUserType());

        if(null != userAccount && !TextUtils.isEmpty(token)) {
            userAccount.token = token;
            localStore.saveAccount(userAccount, data.getUserType(), true);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {

    }

    @Override
    public void onReceivedTitle(WebView view, String title) {

        // The title bar is cleared for the bundled loading page, for an empty title and for a
        // title that starts with "http"; in every other case the page title is shown.
        if (TextUtils.equals(view.getUrl(), "file:///android_asset/netease_mpay/loading.html") || TextUtils.isEmpty(title) || title.startsWith("http")) {
            changeNavigationTitle("");
        } else {
            changeNavigationTitle(title);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

    }

    @Override
    public void saveToClipboard(String text) {
        // Shows the confirmation toast right after the copy, without checking its result.
        ClipboardUtils.copy(activity, text);
        toast(PluginHelper.getText(activity, R.string.netease_mpay__save_to_clipboard_done));
    }

    @Override
    public void saveImage(String base64) {
        // The result comes back only through the Callback, which shows a success toast or a
        // failure toast.
        new ImageSaver(activity, data.getGameId(), data.getUserType(), data.getMpayConfig(), new ImageSaver.Callback() {
            @Override
            public void onSuccess() {
                toast(PluginHelper.getText(activity, R.string.netease_mpay__save_photo_album_done));
            }

            @Override
            public void onFailure() {
                toast(PluginHelper.getText(activity, R.string.netease_mpay__save_photo_album_fail));
            }
        }).setImage(base64).save();
    }

    @Override
    public void onError(int loadStatus) {

    }

    @Override
    public void clientLog(String json) {

    }

    @Override
    public void onVerify(String ticket){

    }
    @Override
    public void onRealnameVerify(String cert){

    }

    @Override
    public void onYiDunAliveDetect(String bizNo){

    }

    @Override
    public void onGLFaceDetect(String bizNo){

    }

    @Override
    public void onExitAnimation(){
        super.onExitAnimation();
        // The null check makes a second call do nothing. The web view is removed from its parent
        // before its children are removed and it is destroyed, and the field is then cleared.
        if(null != webView){
            ViewParent parent = webView.getParent();
            if(parent instanceof ViewGroup){
                ((ViewGroup)parent).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onVerifyFailure(String nope) {
    }

    @Override
    public void onVerifyRelatedMobile() {

    }

    @Override
    public void onVerifyRelatedMobile(String mobile) {
    }

    @Override
    public void onMobileBindRelatedAccount(String mobile) {
    }

    /**
     * This hook and the three below are called only from onPayRedirect, and they do nothing until
     * a subclass overrides them.
     */
    public void onRedirectToLogin(){

    }

    public void onRedirectToRealname(){

    }

    public void onRedirectToBind(){

    }

    public void onRedirectToHome(){

    }
}
