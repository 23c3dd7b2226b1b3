/*
 * Extends the platform WebView to host pages that call into the app through a JavaScript bridge.
 * regist applies the settings, then installs a JsBridgeWebChromeClient, whose JsCallback2 passes
 * page calls on to a WebViewExListener, and a WebViewClient that gives the same listener page,
 * error, request and navigation events. Two bridge calls stay inside the view:
 * setInterceptPrefixes stores URL prefixes that later navigations are checked against, and
 * openExternalUrl launches a view Intent from the weakly held Activity. Both clients exist only
 * after regist runs with a non-null listener. The custom chrome handle is read on each permission
 * or file-chooser event, so setCustomChromeHandle may be called before or after regist.
 */
package com.netease.mpay.widget.webview.js;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.mpay.widget.webview.js.third.CustomChromeHandle;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class WebViewEx extends WebView {

    /**
     * Held weakly so the view does not keep a finished Activity alive; openExternalUrl rechecks it
     * each time.
     */
    private WeakReference<Activity> activityRef;
    private CustomChromeHandle customChromeHandle;
    /**
     * Replaced wholesale whenever a page calls setInterceptPrefixes; null means no URL is
     * intercepted.
     */
    private ArrayList<String> interceptPrefixes;
    /**
     * Kept so uploadFiles can relay file-picker results to the same client that asked for them.
     */
    private JsBridgeWebChromeClient chromeClient;

    public WebViewEx(Context context) {
        super(context);
        // Each constructor ends with this call, so every instance gets the same cleanup whichever
        // constructor inflates it.
        removeLegacyJavascriptInterfaces();
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        removeLegacyJavascriptInterfaces();
    }

    public WebViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        removeLegacyJavascriptInterfaces();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebViewEx(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        removeLegacyJavascriptInterfaces();
    }


    private void removeLegacyJavascriptInterfaces() {
        // Below API 17 the platform itself injects these named objects into page scripts; removing
        // them leaves only the interfaces this class adds.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        }
    }

    private void openExternalUrl(String url) {
        Activity activity = activityRef.get();
        // Returns silently on an empty URL or when the Activity is gone or finishing, because
        // there is nothing valid to start the Intent from.
        if (TextUtils.isEmpty(url) || activity == null || activity.isFinishing()) {
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            HookManager.startActivity(activity, intent);
        } catch (ActivityNotFoundException ex) {
            Logging.logStackTrace(ex);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void addJavascriptInterface(Object object, String name) {
        // Below API 17 the object is dropped without any error, so no bridge is exposed on those
        // releases and bridge calls from pages never arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            super.addJavascriptInterface(object, name);
        }
    }

    private boolean shouldInterceptUrl(String url) {
        if (TextUtils.isEmpty(url) || interceptPrefixes == null) {
            return false;
        }

        // Prefixes are trimmed but the URL is not. For example, with prefixes [" tel:", ""] and
        // URL "tel:123", the empty entry is skipped and "tel:" matches, giving true.
        for (String s : interceptPrefixes) {
            if (!TextUtils.isEmpty(s) && url.startsWith(s.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Configures settings first; it returns before installing any client when listener is null,
     * leaving the default clients in place.
     */
    public void regist(Activity activity, final Config config, final WebViewExListener listener) {
        if (activity != null) {
            activityRef = new WeakReference<Activity>(activity);
        }

        getSettings().setDefaultTextEncodingName("UTF-8");
        // Any Throwable from these setters, such as one the platform raises on releases that lack
        // them, is logged so that the settings below still apply.
        try {
            getSettings().setAllowFileAccessFromFileURLs(false);
            getSettings().setAllowUniversalAccessFromFileURLs(false);
            getSettings().setJavaScriptEnabled(true);
        } catch (Throwable th) {
            Logging.logStackTrace(th);
        }
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAppCacheEnabled(true);
        // The application cache lives in the app's cache directory, with the default cache mode
        // deciding when it is used.
        String cachePath = activity.getApplicationContext().getCacheDir().getAbsolutePath();
        getSettings().setAppCachePath(cachePath);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        if (listener == null) {
            return;
        }

        // Every JsCallback2 method except openExternalUrl and setInterceptPrefixes forwards its
        // arguments unchanged to the listener.
        chromeClient = new JsBridgeWebChromeClient(activity, config, new JsCallback2() {

            @Override
            public void openExternalUrl(String url) {
                WebViewEx.this.openExternalUrl(url);
            }

            @Override
            public void setInterceptPrefixes(ArrayList<String> prefixes) {
                // The list is stored as given and read on each later navigation check.
                interceptPrefixes = prefixes;
            }

            @Override
            public void alert(String content) {
                listener.alert(content);
            }

            @Override
            public void changeNavigationTitle(String title) {
                listener.changeNavigationTitle(title);
            }

            @Override
            public void clientLog(String msg) {
                listener.clientLog(msg);
            }

            @Override
            public void closeWindow() {
                listener.closeWindow();
            }

            @Override
            public void jumpToMobileChangePage() {
                listener.jumpToMobileChangePage();
            }

            @Override
            public void onError(int code) {
                listener.onError(code);
            }

            @Override
            public void onGLFaceDetect(String params) {
                listener.onGLFaceDetect(params);
            }

            @Override
            public void onLogout(String user) {
                listener.onLogout(user);
            }

            @Override
            public void onMobileBindRelatedAccount(String params) {
                listener.onMobileBindRelatedAccount(params);
            }

            @Override
            public void onMobileChanged(String params) {
                listener.onMobileChanged(params);
            }

            @Override
            public void onPayFinished(int code) {
                listener.onPayFinished(code);
            }

            @Override
            public void onPayRedirect(int code) {
                listener.onPayRedirect(code);
            }

            @Override
            public void onQrcodeLogin(String callbackToken, String qrcodeToken) {
                listener.onQrcodeLogin(callbackToken, qrcodeToken);
            }

            @Override
            public void onReady() {
                listener.onReady();
            }

            @Override
            public void onRealnameVerify(String accountId) {
                listener.onRealnameVerify(accountId);
            }

            @Override
            public void onSignOneStepPay(String type) {
                listener.onSignOneStepPay(type);
            }

            @Override
            public void onTokenRefresh(String params) {
                listener.onTokenRefresh(params);
            }

            @Override
            public void onUrsMobileLogin(String params) {
                listener.onUrsMobileLogin(params);
            }

            @Override
            public void onUserLogin(String user) {
                listener.onUserLogin(user);
            }

            @Override
            public void onUserLogout() {
                listener.onUserLogout();
            }

            @Override
            public void onVerify(String params) {
                listener.onVerify(params);
            }

            @Override
            public void onVerifyFailure(String params) {
                listener.onVerifyFailure(params);
            }

            @Override
            public void onVerifyRelatedMobile() {
                listener.onVerifyRelatedMobile();
            }

            @Override
            public void onVerifyRelatedMobile(String params) {
                listener.onVerifyRelatedMobile(params);
            }

            @Override
            public void onYiDunAliveDetect(String params) {
                listener.onYiDunAliveDetect(params);
            }

            @Override
            public void saveImage(String url) {
                listener.saveImage(url);
            }

            @Override
            public void saveToClipboard(String content) {
                listener.saveToClipboard(content);
            }

            @Override
            public void setBackButton(boolean supported) {
                listener.setBackButton(supported);
            }

            @Override
            public void toast(String msg) {
                listener.toast(msg);
            }
        }) {

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The listener gets the first chance to open the window; the base behaviour runs
                // only when it declines.
                if (listener.onCreateWindow(view, isDialog, isUserGesture, resultMsg)) {
                    return true;
                }

                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // customChromeHandle is read at call time, so a handle set after regist still
                // applies; when it is absent or declines, the base class handles the request.
                if (customChromeHandle != null && customChromeHandle.onPermissionRequest(request)) {
                    return;
                }
                super.onPermissionRequest(request);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The base update runs before the listener sees the new progress value.
                super.onProgressChanged(view, newProgress);
                listener.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The title goes only to the listener; the base method is not called.
                listener.onReceivedTitle(view, title);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A handle that returns true owns filePathCallback; otherwise the base chooser,
                // which may be the upload support enabled below, takes over.
                if (customChromeHandle != null) {
                    if (customChromeHandle.onShowFileChooser(view, filePathCallback, fileChooserParams)) {
                        return true;
                    }
                }
                return super.onShowFileChooser(view, filePathCallback, fileChooserParams);
            }
        };
        Config.UploadFileConfig uploadFileConfig = config.uploadFile;
        // Upload support is switched on before the client is installed, so the first file chooser
        // already uses the configured accept value.
        if (uploadFileConfig.enabled) {
            chromeClient.enableUploadFiles(activity, uploadFileConfig.accept);
        }
        setWebChromeClient(chromeClient);

        setWebViewClient(new WebViewClient() {

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                // Form resubmission is always confirmed, with no prompt to the user.
                resend.sendToTarget();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                listener.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                try {
                    getSettings().setJavaScriptEnabled(url == null || !url.startsWith("file://"));
                } catch (Throwable th) {
                    Logging.logStackTrace(th);
                }

                super.onPageStarted(view, url, favicon);
                // An intercepted URL stops the load and opens externally, and the listener never
                // hears that this page started.
                if (shouldInterceptUrl(url)) {
                    view.stopLoading();
                    openExternalUrl(url);
                } else {
                    listener.onPageStarted(view, url, favicon);
                }
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                listener.onReceivedError(view, errorCode, description, failingUrl);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Defaults of a null URL, code -1 and an empty description are what the listener
                // receives if reading the request or error throws.
                String url = null;
                int errorCode = -1;
                String description = "";
                try {
                    url = request.getUrl().toString();
                    errorCode = error.getErrorCode();
                    description = String.valueOf(error.getDescription());
                } catch (Exception ex) {
                    Logging.logStackTrace(ex);
                }
                // Main frame errors already reach the listener through the base method, which
                // calls the older overload above.
                if (request == null || !request.isForMainFrame()) {
                    listener.onReceivedError(view, errorCode, description, url);
                }
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The listener may supply the response; only a null from it falls back to the base
                // class.
                WebResourceResponse webResourceResponse = listener.shouldInterceptRequest(view, request);
                if (webResourceResponse == null) {
                    webResourceResponse = super.shouldInterceptRequest(view, request);
                }
                return webResourceResponse;
            }

            @SuppressWarnings("deprecation")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Same fallback as the overload above, for the older callback that supplies only a
                // URL string.
                WebResourceResponse webResourceResponse = listener.shouldInterceptRequest(view, url);
                if (webResourceResponse == null) {
                    webResourceResponse = super.shouldInterceptRequest(view, url);
                }
                return webResourceResponse;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A null request or URI leaves the URL empty, which shouldInterceptUrl always
                // rejects, so the listener decides.
                String url = "";
                if (request != null && request.getUrl() != null) {
                    url = request.getUrl().toString();
                }
                // Checked in order: intercept prefixes first, then the listener, then the base
                // class. The first true result ends the check and keeps the WebView from loading
                // the URL.
                if (shouldInterceptUrl(url)) {
                    openExternalUrl(url);
                    return true;
                }
                if (listener.shouldOverrideUrlLoading(view, request)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Same order as the request-based overload, for releases that call this older
                // signature.
                if (shouldInterceptUrl(url)) {
                    openExternalUrl(url);
                    return true;
                }
                if (listener.shouldOverrideUrlLoading(view, url)) {
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * Passing null restores the base chrome behaviour for permission requests and file choosers.
     */
    public void setCustomChromeHandle(CustomChromeHandle handle) {
        Logging.log("setCustomChromeHandle: " + handle);
        customChromeHandle = handle;
    }

    @Override
    public void setOverScrollMode(int mode) {
        // Any Throwable from the platform while the over-scroll mode is set is logged and
        // swallowed, so the call never fails.
        try {
            super.setOverScrollMode(mode);
        } catch (Throwable th) {
            Logging.logStackTrace(th);
        }
    }

    public void uploadFiles(int resultCode, Intent data) {
        // Does nothing when regist has not created the chrome client, for example when it was
        // given a null listener.
        if (chromeClient != null) {
            chromeClient.uploadFiles(resultCode, data);
        }
    }
}
