/*
 * Runs a caller-supplied JavaScript check in a WebView and, when the result reads as true, logs a
 * blank page and reports it to Sentry with environment flags, the URL and the back-forward
 * history. attach must supply both script and URL first; otherwise run does nothing.
 */
package com.netease.epay.sdk.base.hybrid;

import android.webkit.WebView;

import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SentryUploadUtil;
import com.netease.epay.sdk.host.HostChecker;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

class CheckByJsRunnable implements Runnable {
    /**
     * Held weakly so a queued runnable does not keep the WebView alive; a collected view makes run
     * a no-op.
     */
    private WeakReference<WebView> webViewWeakReference;
    private String jsCheckScript;
    private String url;

    CheckByJsRunnable(WebView webView) {
        this.webViewWeakReference = new WeakReference<>(webView);
    }

    /**
     * May be called again to reuse the runnable; the latest script and URL win.
     */
    public void attach(String jsCheckScript, String url) {
        this.jsCheckScript = jsCheckScript;
        this.url = url;
    }

    @Override
    public void run() {
        WebView webView = webViewWeakReference.get();
        if (webView != null && jsCheckScript != null && url != null) {
            // The result arrives later in this callback.
            webView.evaluateJavascript(jsCheckScript,
                    value -> {
                        // Only the bare result true (any case) counts; a quoted string result such
                        // as "true" in quotes parses as false.
                        if (Boolean.parseBoolean(value)) {
                            LogUtil.d("js检测H5为【白屏】" + url);
                            JSONObject jsonObject = new JSONObject();
                            LogicUtil.jsonPut(jsonObject, "testEnv", SdkConfig.isTestUrl());
                            LogicUtil.jsonPut(jsonObject, "targetVerEnv", String.valueOf(HostChecker.targetSdkVersion));
                            LogicUtil.jsonPut(jsonObject, "snapshot", Boolean.FALSE);
                            LogicUtil.jsonPut(jsonObject, "errorCode", "FC001A");
                            LogicUtil.jsonPut(jsonObject, "errorDes", "js检测H5为【白屏】");
                            LogicUtil.jsonPut(jsonObject, "url", url);
                            LogicUtil.jsonPut(jsonObject, "action", "whiteScreen");
                            SentryUploadUtil.send2Sentry(Hybrid.getBackForwardList(webView).toString(), jsonObject);
                        } else {
                            LogUtil.d("js检测H5为非白屏:" + url);
                        }
                    });
        }
    }
}
