/*
 * Adapts the UniSDK channel calls to MpayApi. init starts mpay with the game id, the app key and
 * the screen orientation. Every later call (login, logout, guest bind, user center, role upload,
 * pay) forwards to mpay with the host activity. Results arrive on authCallback and on the pay
 * callback, which set or clear the user props and report through loginDone, logoutDone and
 * checkOrderDone. extendFunc handles the game's JSON calls: it shows at most one web page at a
 * time and answers each call by sending its own JSON back with a result code added.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.MpayApi;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.PaymentCallback;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.QrCodeScannerCallback;
import com.netease.mpay.User;
import com.netease.mpay.pay.signpay.SignPayChannelCallback;
import com.netease.ntunisdk.base.ConstProp;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.view.WebViewDialog;
import com.netease.ntunisdk.netease.NeteaseBase;
import com.netease.ntunisdk.netease.NeteaseConsts;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main UniSDK channel: the game's account and pay go to the mpay SDK (MpayApi). Login,
 * logout, guest bind, user center, QR scanner and pay open mpay's pages; their results come back
 * as loginDone / logoutDone / checkOrderDone with the user's props (UIN, SESSION, DEVICE_ID,
 * LOGIN_TYPE) set.
 */
public class SdkNetease extends NeteaseBase {
    private static final String TAG = "UniSDK netease";
    public static final String CHANNEL = "netease";

    /** loginDone codes: 0 success, 1 failed, 2 cancelled by the user. */
    public static final int LOGIN_OK = 0;
    public static final int LOGIN_FAILED = 1;
    public static final int LOGIN_CANCELLED = 2;

    public SdkNetease(Context ctx) {
        super(ctx);
        // its logout ends mpay's login too (the anti-addiction's logout calls it)
        setFeature(ConstProp.MODE_HAS_LOGOUT, true);
    }

    /**
     * myCtx must be an Activity: every mpay call and every runOnUiThread here goes through this
     * cast, which otherwise throws ClassCastException.
     */
    private Activity activity() {
        return (Activity) myCtx;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void init(OnFinishInitListener listener) {
        super.init(listener);
        MpayConfig config = new MpayConfig();
        // The orientation the app has at init is kept in its sensor form, so mpay's pages can turn
        // between the two landscape or the two portrait sides; any non-landscape orientation
        // counts as portrait.
        config.mScreenOrientation = myCtx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        // authCallback is registered here as the receiver of mpay's account events, so login
        // results reach this class only after init.
        MpayApi.getInst().init(activity(), getPropStr("JF_GAMEID"), getPropStr(ConstProp.APP_KEY), config, authCallback);
        initAas(MpayApi.getInst());
        // The listener is told 0 right after mpay's init call returns, without waiting for any
        // mpay callback.
        if (listener != null) {
            listener.finishInit(0);
        }
    }

    /** A login asked through login() that has not been reported yet. */
    private volatile boolean loginPending;

    /**
     * Every path that ends a login (success, failure, guest bind) clears loginPending, so
     * onDialogFinish does not report the same login again as cancelled.
     */
    private final AuthenticationCallback authCallback = new AuthenticationCallback() {
        @Override
        public void onLoginSuccess(User user) {
            UniSdkUtils.d(TAG, "onLoginSuccess: " + user);
            // A normal login resets the guest-bind flag that onGuestBindSuccess sets.
            isGuestBind = false;
            loginPending = false;
            // The props are set before loginDone, so the game can read UID and SESSION while it
            // handles the result.
            setUser(user);
            loginDone(LOGIN_OK);
        }

        @Override
        public void onLoginFailed(int code, String reason, LoginData loginData) {
            UniSdkUtils.d(TAG, "onLoginFailed: " + code + " " + reason);
            loginPending = false;
            // code 2: no login was tried (the user closed the screen)
            loginDone(code == 2 ? LOGIN_CANCELLED : LOGIN_FAILED);
        }

        @Override
        public void onGuestBindSuccess(User user) {
            UniSdkUtils.d(TAG, "onGuestBindSuccess: " + user);
            loginPending = false;
            isGuestBind = true;
            setUser(user);
            loginDone(LOGIN_OK);
        }

        @Override
        public void onLogout(String errorInfo, boolean switchAccount) {
            UniSdkUtils.d(TAG, "onLogout: " + errorInfo + " " + switchAccount);
            // A logout coming from mpay clears the user props and reports 0 whatever errorInfo
            // says; switchAccount is only logged.
            clearUser();
            logoutDone(0);
        }

        @Override
        public void onRealNameVerified() {
            updateRealNameStatus(true);
        }

        @Override
        public void onCheckResult(boolean valid, boolean needRelogin) {
            SdkNetease.this.onCheckResult(valid, needRelogin);
        }

        @Override
        public void onReachAASTimeout() {
            UniSdkUtils.d(TAG, "onReachAASTimeout");
        }

        @Override
        public void onAASLeftTime(boolean needAas, long leftTime) {
            UniSdkUtils.d(TAG, "onAASLeftTime: " + needAas + " " + leftTime);
        }

        @Override
        public void onDialogFinish() {
            UniSdkUtils.d(TAG, "onDialogFinish");
            // the login screen closed with no user logged in: the login was cancelled
            if (loginPending && TextUtils.isEmpty(getLoginUid())) {
                // Example: login() sets loginPending, the user closes the screen, and mpay calls
                // onDialogFinish with no UID set, so the game gets loginDone(2). Had onLoginFailed
                // come first, loginPending would already be false and nothing more would be sent.
                // A UID left from an earlier login also suppresses this cancel report.
                loginPending = false;
                loginDone(LOGIN_CANCELLED);
            }
        }
    };

    /** The web page on top (web view, survey or customer service) and the call that opened it. */
    private WebViewDialog webPage;
    /**
     * The methodId that opened webPage, which closeWebPage compares against; it is set together
     * with webPage inside runOnUiThread.
     */
    private String webPageMethodId;
    /**
     * Appended as the token query parameter to customer service URLs; it is empty until the game
     * calls setCustomerServiceToken, and is then sent as an empty value.
     */
    private String customerServiceToken = "";

    /**
     * The game's install and resource-update logs go to the client log. Web view, survey and
     * customer service open a web page with the call's url ("url", or the call's one argument);
     * when it closes, the call comes back to the game with result code 0 (-1: no url). The compact
     * view is the game's agreement page (COMPACT_URL) shown the same way; the QR scanner takes the
     * scanned text to mpay's scanner page and answers the scan's end code; CHANNEL_SIGN_PAY opens
     * mpay's pay-channel signing and answers its sign code (0 signed, 1 not, 2 unknown).
     */
    @Override
    public void extendFunc(String json) {
        // The base class sees every call first; an unparsable string is then dropped with no
        // answer to the game.
        super.extendFunc(json);
        JSONObject call;
        try {
            call = new JSONObject(json);
        } catch (JSONException e) {
            return;
        }
        // An absent methodId reads as empty and matches none of the branches, so the call gets no
        // answer here.
        String methodId = call.optString("methodId");
        if ("installLog".equals(methodId)) {
            saveClientLog("step", "install");
        } else if ("sendUpdateResLog".equals(methodId)) {
            // The update code is logged as the text the game sent, empty when missing.
            saveClientLog("step", "update_res", "code", call.optString("code"));
        } else if ("ntOpenWebView".equals(methodId)) {
            openWebPage(call, callUrl(call));
        } else if ("ntOpenSurvey".equals(methodId)) {
            // the survey server learns who answers from the same ids as the client log
            String url = callUrl(call);
            // Example: a survey url whose query is k=v opens with k=v followed by gameid, uid,
            // roleid and hostid; an empty url stays empty, so openWebPage answers -1.
            openWebPage(call, url.isEmpty() ? "" : Uri.parse(url).buildUpon()
                    .appendQueryParameter("gameid", getPropStr("JF_GAMEID"))
                    .appendQueryParameter("uid", getPropStr(ConstProp.UID))
                    .appendQueryParameter("roleid", getPropStr(ConstProp.USERINFO_UID))
                    .appendQueryParameter("hostid", getPropStr(ConstProp.USERINFO_HOSTID)).toString());
        } else if ("setCustomerServiceToken".equals(methodId)) {
            // The token comes from token, else param, else empty, and only later
            // openCustomerServiceView calls use it.
            customerServiceToken = call.optString("token", call.optString("param"));
        } else if ("openCustomerServiceView".equals(methodId)) {
            String url = callUrl(call);
            openWebPage(call, url.isEmpty() ? "" : Uri.parse(url).buildUpon()
                    .appendQueryParameter("token", customerServiceToken).toString());
        } else if ("ntCloseWebView".equals(methodId)) {
            // Closes the page only if a web view or survey call opened it, so a customer service
            // or agreement page on top stays open.
            closeWebPage("ntOpenWebView", "ntOpenSurvey");
        } else if ("closeCustomerServiceView".equals(methodId)) {
            closeWebPage("openCustomerServiceView");
        } else if ("showCompactView".equals(methodId)) {
            // the agreement page the game set through setCompactUrl (prop COMPACT_URL)
            if (call.optBoolean("show", true)) {
                // An unset or empty COMPACT_URL prop gives an empty url, and the call is answered
                // -1.
                openWebPage(call, getPropStr(ConstProp.NT_COMPACT_URL));
            } else {
                closeWebPage("showCompactView");
            }
        } else if ("openQRCodeScanner".equals(methodId)) {
            openQrCodeScanner(call);
        } else if (NeteaseConsts.CHANNEL_SIGN_PAY.equals(methodId)) {
            // The sign code goes back in the call's result exactly as mpay gives it.
            MpayApi.getInst().signPayChannel(activity(), new SignPayChannelCallback() {
                @Override
                public void onFinish(int code) {
                    webPageResult(call, code);
                }
            });
        }
    }

    /** The scanned text ("scannerData", or the call's one argument) goes to mpay's scanner page; its end code comes back to the game. */
    private void openQrCodeScanner(final JSONObject call) {
        // scannerData falls back to param and then to empty; extraData and scene are null when
        // absent.
        final String scannerData = call.optString("scannerData", call.optString("param"));
        final String extraData = call.optString("extraData", null);
        final String scene = call.optString("scene", null);
        // mpay's scanner page is opened on the UI thread, whatever thread extendFunc was called
        // on.
        activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openQrCodeScanner(scannerData, extraData, scene, new QrCodeScannerCallback() {
                    @Override
                    public void onFinish(int code) {
                        webPageResult(call, code);
                    }
                });
            }
        });
    }

    private static String callUrl(JSONObject call) {
        // Reads url, then param, then empty text; never null, so callers test it with isEmpty.
        return call.optString("url", call.optString("param"));
    }

    private void openWebPage(final JSONObject call, final String url) {
        activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty url opens nothing and answers the call with -1 at once.
                if (TextUtils.isEmpty(url)) {
                    webPageResult(call, -1);
                    return;
                }
                // Only one page is shown: an open page is dismissed before the new one is made.
                if (webPage != null) {
                    webPage.dismiss();
                }
                // A one-element array lets the close listener compare webPage with its own dialog,
                // which does not exist yet when the listener is created.
                final WebViewDialog[] opened = new WebViewDialog[1];
                opened[0] = new WebViewDialog(activity(), url, new WebViewDialog.OnCloseListener() {
                    @Override
                    public void onClose() {
                        // a page replaced by a newer one leaves the newer one on top
                        if (webPage == opened[0]) {
                            webPage = null;
                            webPageMethodId = null;
                        }
                        // Every close answers the call that opened this page with 0, even when a
                        // newer page has replaced it.
                        webPageResult(call, 0);
                    }
                });
                webPage = opened[0];
                // Recorded with the dialog, so closeWebPage knows which call's page is on top.
                webPageMethodId = call.optString("methodId");
                webPage.show();
            }
        });
    }

    /** Closes the web page on top if one of these calls opened it. */
    private void closeWebPage(final String... openedBy) {
        activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A page opened by another call, or no page at all, is left alone, and the close
                // request gets no answer.
                if (webPage != null && Arrays.asList(openedBy).contains(webPageMethodId)) {
                    webPage.dismiss();
                }
            }
        });
    }

    /** Answers the game's call with {"result": {"code": code}}. */
    private void webPageResult(JSONObject call, int code) {
        try {
            // The game's own call object is reused, so the answer carries its methodId and
            // arguments back with result.code added. Example: a ntOpenWebView call comes back with
            // result {"code":0} when its page closes.
            call.put("result", new JSONObject().put("code", code));
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "web page result: " + e.getMessage());
        }
        // The call is sent back even if adding the result failed, in which case it has no result.
        extendFuncCall(call.toString());
    }

    /**
     * The user's uid, token, devId and type become the props UID, SESSION, DEVICE_ID and
     * LOGIN_TYPE, which getLoginUid and getLoginSession read back.
     */
    private void setUser(User user) {
        setPropStr(ConstProp.UID, user.uid);
        setPropStr(ConstProp.SESSION, user.token);
        setPropStr(ConstProp.DEVICE_ID, user.devId);
        setPropInt(ConstProp.LOGIN_TYPE, user.type);
    }

    /**
     * DEVICE_ID is left as it was; only the account props are cleared.
     */
    private void clearUser() {
        setPropStr(ConstProp.UID, "");
        setPropStr(ConstProp.SESSION, "");
        setPropInt(ConstProp.LOGIN_TYPE, 0);
    }

    @Override
    public void login() {
        // Set before mpay is called, so a close of the login screen reported through
        // onDialogFinish can be recognised as a cancel of this login.
        loginPending = true;
        MpayApi.getInst().login(activity());
    }

    @Override
    public void logout() {
        // The logout is reported to the game at once, without waiting for mpay's onLogout
        // callback.
        MpayApi.getInst().logout();
        clearUser();
        logoutDone(0);
    }

    @Override
    public void ntGuestBind() {
        // Guest bind does not set loginPending, so closing its screen is not reported as a
        // cancelled login; its success reports loginDone like a login.
        MpayApi.getInst().guestBind(activity());
    }

    @Override
    public void openManager() {
        MpayApi.getInst().openUserCenter(activity());
    }

    @Override
    public String getLoginUid() {
        // Empty after a logout, which onDialogFinish uses to tell whether anyone is logged in.
        return getPropStr(ConstProp.UID);
    }

    @Override
    public String getLoginSession() {
        return getPropStr(ConstProp.SESSION);
    }

    /** The role the game entered (the USERINFO props) goes to mpay's role upload. */
    @Override
    public void upLoadUserInfo() {
        // Only role props that are set are sent; an empty prop leaves its key out of the map
        // rather than sending an empty value.
        final HashMap<String, String> role = new HashMap<String, String>();
        putIfSet(role, "role_id", ConstProp.USERINFO_UID);
        putIfSet(role, "role_name", ConstProp.USERINFO_NAME);
        putIfSet(role, "role_level", ConstProp.USERINFO_GRADE);
        putIfSet(role, "host_id", ConstProp.USERINFO_HOSTID);
        putIfSet(role, "host_name", ConstProp.USERINFO_HOSTNAME);
        // The map is built on the calling thread and handed to mpay on the UI thread; nothing here
        // changes it after that.
        activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MpayApi.getInst().uploadRoleInfo(activity(), role);
            }
        });
    }

    private void putIfSet(HashMap<String, String> role, String key, String prop) {
        String value = getPropStr(prop);
        if (!TextUtils.isEmpty(value)) {
            role.put(key, value);
        }
    }

    /** Scans a QR code (login on another device, pay confirmation). */
    public void openQrCodeScanner(String scannerData, String extraData, String scene, QrCodeScannerCallback callback) {
        MpayApi.getInst().openQrCodeScanner(activity(), scannerData, extraData, scene, callback);
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
        // An order check starts the pay itself: checkOrder and callPay take the same path.
        callPay(orderInfo);
    }

    @Override
    protected void callPay(final OrderInfo orderInfo) {
        // The order is marked as being checked before mpay starts; the pay callback sets its final
        // state.
        orderInfo.setOrderStatus(OrderInfo.ORDER_STATUS_CHECKING);
        PaymentCallback callback = new PaymentCallback() {
            @Override
            public void onFinish(int result, PaymentResult errorCode, PayData values) {
                UniSdkUtils.d(TAG, "pay onFinish: " + result + " " + errorCode);
                // A success result wins and USER_CANCEL is a cancel; anything else, including a
                // null result, is an error whose reason is the result's message, or null.
                if (errorCode != null && errorCode.isSuccess()) {
                    orderInfo.setOrderStatus(OrderInfo.ORDER_STATUS_CHECK_OK);
                } else if (errorCode == PaymentResult.USER_CANCEL) {
                    orderInfo.setOrderStatus(OrderInfo.ORDER_STATUS_CANCELED);
                } else {
                    orderInfo.setOrderStatus(OrderInfo.ORDER_STATUS_CHECK_ERR);
                    orderInfo.setOrderErrReason(errorCode != null ? errorCode.getMessage() : null);
                }
                // Every outcome reaches the game once, through checkOrderDoneUI, which here
                // reports directly.
                checkOrderDoneUI(orderInfo);
            }
        };
        // the game's SIGN_PAY prop: the order is paid through a pay contract (sign-and-pay)
        if (getPropInt(NeteaseConsts.SIGN_PAY, 0) == 1) {
            // Sign-and-pay needs only the order id; a normal pay also passes the logged-in UID,
            // which is empty when nobody is logged in.
            MpayApi.getInst().signPay(activity(), orderInfo.getOrderId(), callback);
        } else {
            MpayApi.getInst().pay(activity(), getLoginUid(), orderInfo.getOrderId(), callback);
        }
    }

    @Override
    protected void checkOrderDoneUI(OrderInfo orderInfo) {
        // No thread switch is made: checkOrderDone runs on whatever thread the pay callback
        // arrived on.
        checkOrderDone(orderInfo);
    }

    @Override
    protected void notifyOrderFinish(String dataId, String index, OrderInfo orderInfo) {
        // Reports the order state through the same checkOrderDone path as a pay result.
        checkOrderDone(orderInfo);
    }

    @Override
    protected boolean isHmPlatform() {
        return false;
    }

    @Override
    protected boolean isIosPlatform() {
        return false;
    }
}
