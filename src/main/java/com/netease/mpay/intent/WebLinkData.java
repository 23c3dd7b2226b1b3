/*
 * Carries the settings of a web link page through an Intent: an EcardPayType target, URL, outgoing
 * value, login URL and uid, module, scene, a guest-bind flag and two callbacks. Callers build it
 * with the type constructor and chain the setters, each of which returns this. fillBundle passes
 * the verify callback as an id from MpayManager's webLinkCallbacks and the logout callback as an
 * id from loginSubCallbacks. The Intent constructor finds both again by id.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.MpayManager;
import com.netease.mpay.login2.EcardPayRequest;

public class WebLinkData extends IntentData {
    /**
     * The one callback of a web link page. Callers go by the methods they need: the logout/result
     * side (onLogout hands the page's code to onResult) and the verify side; the rest do nothing.
     */
    public interface WebLinkCallback {
        /**
         * The default body is empty, so an implementation that overrides only onResult still
         * receives what onLogout forwards.
         */
        default void onResult(int code, String haiwaiDemarcate) {
        }

        default void onLogout(int code, String message) {
            onResult(code, message);
        }

        default void onDone() {
        }

        default void onFinish() {
        }

        default void onCancel() {
        }

        default void onCancel(String tips) {
        }

        default void onFailed(String tips) {
        }

        default void onSuccess(String ecardToken) {
        }

        default void onFailure(String errMsg) {
        }

        default void onVerify(String token) {
        }

        default void onVerified(String token) {
        }

        default void onVerifyFailure(String token) {
        }

        default void onCancelled(String msg) {
        }

        default void onClose() {
        }
    }

    public EcardPayRequest.EcardPayType target;
    public String url;
    public String outgoing;
    public String loginUrl;
    public String loginUid;
    public String module;
    public String scene;
    public boolean isGuestBind;
    public WebLinkCallback verifyCallback;
    public WebLinkCallback logoutCallback;

    public WebLinkData(CommonData data, EcardPayRequest.EcardPayType type) {
        super(data);
        target = type;
    }

    public WebLinkData(Intent intent) {
        super(intent);
        // The target travels as its ordinal and is turned back by EcardPayType.fromOrdinal; when
        // the target was null, fillBundle wrote no ordinal under this key.
        target = EcardPayRequest.EcardPayType.fromOrdinal(getInt(intent, IntentExtraKey.WEB_LINK_TARGET));
        url = getString(intent, IntentExtraKey.URL);
        outgoing = getString(intent, IntentExtraKey.WEB_LINK_OUTGOING);
        loginUrl = getString(intent, IntentExtraKey.WEB_LOGIN_URL);
        module = getString(intent, IntentExtraKey.WEB_LINK_MODULE);
        scene = getString(intent, IntentExtraKey.WEB_LINK_SCENE);
        // The login uid is read from the shared UID key, the same key LoginData uses, not from a
        // web-link key.
        loginUid = getString(intent, IntentExtraKey.UID);
        isGuestBind = getBooleanExtra(intent, IntentExtraKey.IS_GUEST_BIND);
        long callbackId = getLong(intent, IntentExtraKey.WEB_VERIFY_CALLBACK);
        // Only positive ids are looked up, so a zero or negative id leaves verifyCallback null.
        if (callbackId > 0) {
            verifyCallback = MpayManager.getInstance().webLinkCallbacks.find(callbackId);
        }
        // The same local is reused for the logout callback id, which is looked up in
        // loginSubCallbacks, not in the registry used for the verify callback.
        callbackId = getLong(intent, IntentExtraKey.ON_LOGOUT_CALLBACK);
        if (callbackId > 0) {
            logoutCallback = MpayManager.getInstance().loginSubCallbacks.find(callbackId);
        }
    }

    public WebLinkData setVerifyCallback(WebLinkCallback verifyCallback) {
        this.verifyCallback = verifyCallback;
        return this;
    }

    public WebLinkData setOnLogout(WebLinkCallback callback) {
        logoutCallback = callback;
        return this;
    }

    public WebLinkData setUrl(String url) {
        this.url = url;
        return this;
    }

    public WebLinkData setModule(String module) {
        this.module = module;
        return this;
    }

    public WebLinkData setScene(String scene) {
        this.scene = scene;
        return this;
    }

    public WebLinkData setOutgoing(String outgoing) {
        this.outgoing = outgoing;
        return this;
    }

    /**
     * Sets all three login fields in one call, overwriting any earlier values.
     */
    public WebLinkData setLoginInfo(String loginUrl, String loginUid, boolean isGuestBind) {
        this.loginUrl = loginUrl;
        this.loginUid = loginUid;
        this.isGuestBind = isGuestBind;
        return this;
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        // A null target writes no ordinal, which avoids calling ordinal() on null.
        if (target != null) {
            putInt(bundle, IntentExtraKey.WEB_LINK_TARGET, target.ordinal());
        }
        putString(bundle, IntentExtraKey.URL, url);
        putString(bundle, IntentExtraKey.WEB_LINK_OUTGOING, outgoing);
        putString(bundle, IntentExtraKey.WEB_LOGIN_URL, loginUrl);
        putString(bundle, IntentExtraKey.WEB_LINK_MODULE, module);
        putString(bundle, IntentExtraKey.WEB_LINK_SCENE, scene);
        putString(bundle, IntentExtraKey.UID, loginUid);
        putBoolean(bundle, IntentExtraKey.IS_GUEST_BIND, isGuestBind);
        // Each non-null callback is registered on every fillBundle call, and a null callback
        // leaves its id key unwritten.
        if (verifyCallback != null) {
            putLong(bundle, IntentExtraKey.WEB_VERIFY_CALLBACK, MpayManager.getInstance().webLinkCallbacks.register(verifyCallback));
        }
        if (logoutCallback != null) {
            putLong(bundle, IntentExtraKey.ON_LOGOUT_CALLBACK, MpayManager.getInstance().loginSubCallbacks.register(logoutCallback));
        }
    }
}
