/*
 * Lists every method a page may call through the bridge; JsBridgeWebChromeClient.dispatch picks
 * the one a call reaches from its method name and converts the page's JSON arguments to these Java
 * types.
 */
package com.netease.mpay.widget.webview.js;

import java.util.ArrayList;

/**
 * The JS bridge: each method is a call a loaded page can make (see JsBridgeWebChromeClient for
 * how a page makes it).
 */
public interface JsCallback2 {
    void openExternalUrl(String url);

    void setInterceptPrefixes(ArrayList<String> prefixes);

    void alert(String content);

    void changeNavigationTitle(String title);

    void clientLog(String msg);

    void closeWindow();

    void jumpToMobileChangePage();

    /**
     * Integer arguments such as this code arrive as 0 when the page sends none or a non-number.
     */
    void onError(int code);

    void onGLFaceDetect(String params);

    void onLogout(String user);

    void onMobileBindRelatedAccount(String params);

    void onMobileChanged(String params);

    void onPayFinished(int code);

    void onPayRedirect(int code);

    void onQrcodeLogin(String callbackToken, String qrcodeToken);

    void onReady();

    void onRealnameVerify(String accountId);

    void onSignOneStepPay(String type);

    void onTokenRefresh(String params);

    void onUrsMobileLogin(String params);

    void onUserLogin(String user);

    void onUserLogout();

    void onVerify(String params);

    void onVerifyFailure(String params);

    /**
     * Called when the page sends onVerifyRelatedMobile with no arguments; the String form is
     * called when at least one is given.
     */
    void onVerifyRelatedMobile();

    void onVerifyRelatedMobile(String params);

    void onYiDunAliveDetect(String params);

    void saveImage(String url);

    void saveToClipboard(String content);

    void setBackButton(boolean supported);

    void toast(String msg);
}
