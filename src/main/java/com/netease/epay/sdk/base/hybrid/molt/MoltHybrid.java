/*
 * Implements Hybrid for pages that talk through a JavaScript object named EPNB. It registers
 * JsBridge under that name, injects the bridge script into the page, and creates a MoltJsCallback
 * for each reply. The script comes from HybridConfig when that supplies non-empty V3 bridge code;
 * otherwise the bundled copy is used. bridgeJsInjected limits injection to once per cycle, and
 * initJSBridge clears it whenever it sees a version of 25 or lower.
 */
package com.netease.epay.sdk.base.hybrid.molt;

import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.hybrid.HybridHandler;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.qconfig.HybridConfig;
import com.netease.epay.sdk.base.util.LogUtil;

/**
 * 通过EPNB接口与h5通信的Hybrid实现；未配置远程jsbridge代码时注入本地代码
 */
public class MoltHybrid extends Hybrid {
    public static final String TAG = "MoltHybrid";
    /**
     * Unless both window.EPNB and window.NEJB already have invoke, the script defines invoke and
     * executeCallbacks on both. Each call is sent as a JSON envelope with command, callbackId and
     * data to EPNB._callNative, or to a webkit message handler on iOS user agents. Callbacks are
     * stored by id and are kept after a reply unless the reply sets isPermanent to a falsy value.
     * EPNBReady and NEJBReady events fire once the document is ready.
     */
    private final String LOCAL_JS_BRIDGE = "!function(){\"use strict\";var e=function(){return e=Object.assign||function(e){for(var n,t=1,o=arguments.length;t<o;t++)for(var i in n=arguments[t])Object.prototype.hasOwnProperty.call(n,i)&&(e[i]=n[i]);return e},e.apply(this,arguments)};\"function\"==typeof SuppressedError&&SuppressedError;var n,t=\"3\",o=navigator.userAgent,i=!!(null===(n=window.webkit)||void 0===n?void 0:n.messageHandlers)&&/(iPhone|iPad|iPod|iOS)/gi.test(o);function a(e){var n=\"sentry\";try{i?window.webkit.messageHandlers.epaySentry.postMessage({errorMessage:e,version:\"0.0.1\",command:n,callbackId:n,v:t}):window.EPNB._callNative(JSON.stringify({command:n,callbackId:n,data:{msg:{errorMessage:e,version:\"0.0.1\"},v:t}}))}catch(e){console.error(null==e?void 0:e.message)}}var s,r,c=function(){function n(){this.callbacks={}}return n.prototype.callNative=function(n,o,s){void 0===s&&(s={});try{var r=this.createUniqueID();if(\"string\"!=typeof n)return void a(\"command must be string\");if(o&&\"function\"!=typeof o)return void a(\"callback must be function\");for(var c in s)if(s.hasOwnProperty(c)&&\"function\"==typeof s[c]){var d=this.createUniqueID();this.setCallbacks(d,s[c]),s[c]=d}i?window.webkit.messageHandlers.epayJsToOC.postMessage(e(e({command:n,callbackId:r},s),{v:t})):window.EPNB._callNative(JSON.stringify({command:n,callbackId:r,data:{msg:s,v:t}})),this.setCallbacks(r,o)}catch(e){a(null==e?void 0:e.message)}},n.prototype.setCallbacks=function(e,n){n&&\"function\"==typeof n&&(this.callbacks[e]?this.callbacks[e].push(n):this.callbacks[e]=[n])},n.prototype.executeCallbacks=function(e,n){void 0===n&&(n={});try{var t=this.callbacks[e];if(null==t?void 0:t.length){\"string\"==typeof n&&(n=JSON.parse(n)),t.forEach((function(e){e&&e(n)}));var o=n.isPermanent;void 0===o||o||delete this.callbacks[e]}}catch(e){a(null==e?void 0:e.message)}},n.prototype.createUniqueID=function(){return Math.random().toString(36).substring(2,15)+ +new Date},n}();if(!(null===(s=window.EPNB)||void 0===s?void 0:s.invoke)||!(null===(r=window.NEJB)||void 0===r?void 0:r.invoke)){window.EPNB||(window.EPNB={}),window.NEJB||(window.NEJB={}),window.NEJB.version=window.EPNB.version=\"0.0.1\";var d=new c,l=d.callNative.bind(d),v=d.executeCallbacks.bind(d);function w(){window._webViewEPNBReady=!0,window._webViewNEJBReady=!0,document.dispatchEvent(new Event(\"EPNBReady\")),document.dispatchEvent(new Event(\"NEJBReady\"))}function u(){document.removeEventListener(\"DOMContentLoaded\",u,!1),window.removeEventListener(\"load\",u,!1),w()}window.EPNB.invoke=l,window.EPNB.executeCallbacks=v,window.NEJB.invoke=l,window.NEJB.executeCallbacks=v,/complete|loaded|interactive/.test(document.readyState)&&document.body?w():(document.addEventListener(\"DOMContentLoaded\",u,!1),window.addEventListener(\"load\",u,!1))}}();\n";
    /**
     * True once the script has been injected in the current cycle, which stops repeat injection.
     */
    private boolean bridgeJsInjected = false;

    private String getBridgeCode() {
        // Reads the inherited config once into a local, so the null check and the use see the same
        // object.
        HybridConfig hybridConfig = this.hybridConfig;
        if (hybridConfig == null) {
            return LOCAL_JS_BRIDGE;
        }
        String code = hybridConfig.getV3JsBridge();
        return TextUtils.isEmpty(code) ? LOCAL_JS_BRIDGE : code;
    }

    @Override
    public JsCallback generateCallback(WebView wv, String callbackId, JsPromptResult result, Hybrid hybrid, HybridHandler handler) {
        // The JsPromptResult and hybrid arguments are ignored; replies always go through this
        // instance and are delivered by script evaluation.
        return new MoltJsCallback(callbackId, wv, MoltHybrid.this, handler);
    }

    @Override
    public void initJSBridge(WebView wv, int version) {
        if (wv == null) {
            return;
        }
        // A negative version registers the Java bridge, and because it is also 25 or lower, it
        // clears the injected flag as well.
        if (version < 0) {
            wv.addJavascriptInterface(new JsBridge(wv, this), "EPNB");
        }
        // Example: calls with 10, 40 and 90 inject once, at 40. A later 0 clears the flag, so a
        // following 60 injects again.
        if (version <= 25) {
            bridgeJsInjected = false;
        } else if (!bridgeJsInjected) {
            LogUtil.d(MoltHybrid.TAG, "injectLocalBridge: " + version);
            bridgeJsInjected = true;
            injectLocalBridge(wv);
        }
    }

    public void injectLocalBridge(WebView wv) {
        // The callback only logs the result of the evaluation.
        wv.evaluateJavascript("javascript:" + getBridgeCode(), s -> LogUtil.d("SDK.H5C", "injectLocalBridge: " + s));
    }
}
