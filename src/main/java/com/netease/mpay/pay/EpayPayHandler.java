/*
 * Bridges payment flows to the Epay SDK. It sets up the user, platform and session from a server
 * response, starts one Epay operation and turns the SDK's asynchronous result into a single
 * listener call. Start and finish events go to MpayManager's client log, each tagged biz_type
 * "epay". Success needs isSucc and, in every method but startUePay, an operation-specific biztype;
 * startAddCard also needs a quickPayId. Any other outcome, including an unexpected response type
 * in startPay, goes to onFailure. Before each flow, the activity's requested orientation is passed
 * to the SDK.
 */
package com.netease.mpay.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.core.EpayCallBack;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.core.UserCredentials;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayManager;
import com.netease.mpay.server.response.BaseResponse2;
import com.netease.mpay.server.response.ErrorResp;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.PayResp;
import com.netease.mpay.widget.MCountTracker;

import java.util.HashMap;
import java.util.Map;

public class EpayPayHandler {

    private Activity activity;
    private EpayPayHandler.EpayResultListener listener;

    public EpayPayHandler(Activity activity, EpayPayHandler.EpayResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }
    public static interface EpayResultListener {
        void onSuccess();
        void onFailure();
    }

    /**
     * Every value is turned into a string; a null obj or bundle becomes the text "null" rather
     * than being left out. code and desp are stored as they are.
     */
    private Map<String, String> toEventParams(EpayEvent event) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("epay_code", event.code);
        map.put("epay_isSucc", String.valueOf(event.isSucc));
        map.put("epay_biztype", String.valueOf(event.biztype));
        map.put("epay_desp", event.desp);
        map.put("epay_obj", String.valueOf(event.obj));
        map.put("epay_bundle", String.valueOf(event.bundle));
        return map;
    }

    private void configureOrientation() {
        int orientation = activity.getRequestedOrientation();
        EpayHelper.configureScreenOrientation(orientation);
    }

    /**
     * A null extra gets a new map. A non-null one is modified in place by adding biz_type.
     */
    private void reportEvent(String function, String method, Map<String, String> extra) {
        if (extra == null) {
            extra = new HashMap<String, String>();
        }
        extra.put("biz_type", "epay");//每次调用epay接口的时候都需要添加该埋点字段
        MpayManager.getInstance().saveClientLog(function, method, extra);
    }

    /**
     * Returns true only for a MockedEpayChannel whose method key is not "one_step_pay". Any other
     * PayChannel type, or null, gives false.
     */
    public static boolean isEpayChannel(OrderInit.PayChannel payChannel) {
        if (payChannel instanceof OrderInit.MockedEpayChannel) {
            OrderInit.MockedEpayChannel epayChannel = (OrderInit.MockedEpayChannel) payChannel;
            return !"one_step_pay".equals(epayChannel.epayMethod.key);
        }
        return false;
    }

    /**
     * Runs before each EpayHelper is created, so the SDK has user, platform and session set before
     * any operation starts.
     */
    private void initEpaySdk(BaseResponse2 response2) {
        configureOrientation();

        //初始化用户身份
        UserCredentials credentials;
        // Only the "urs" account type uses loginId, loginToken and loginKey. Any other type,
        // including null, falls back to accountId alone.
        if ("urs".equals(response2.accountType)) {
            credentials = UserCredentials.initWithToken(
                    response2.loginId,
                    response2.loginToken,
                    response2.loginKey
            );
        } else {
            credentials = UserCredentials.initWithAccountId(response2.accountId);
        }
        EpayHelper.initUser(credentials);

        // Timestamps are passed as decimal strings; for example, 42 becomes "42".
        EpayHelper.initPlatform(response2.platformId, Long.toString(response2.platformTimestamp), response2.platformSign);

        EpayHelper.initSession(response2.sessionId, Long.toString(response2.sessionTimestamp));
        // A null or empty bizParamInfo is passed as "" rather than null.
        EpayHelper.initBizParamInfo(!TextUtils.isEmpty(response2.bizParamInfo) ? response2.bizParamInfo : "");
    }

    /**
     * Skips initEpaySdk and passes only the error code. Success depends on isSucc alone, whatever
     * the biztype.
     */
    public void startUePay(ErrorResp errorResp) {
        configureOrientation();

        EpayCallBack callBack = new EpayCallBack() {
            @Override
            public void result(EpayEvent eEvent) {
                Logger2.log("EpayCallBack: " + eEvent.biztype + " " + eEvent.isSucc + " " + eEvent.code + " " + eEvent.desp + " " + eEvent.obj + " " + eEvent.bundle);
                reportEvent("epay_ue_pay_finish", "uePay", toEventParams(eEvent));
                if (eEvent.isSucc) {
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
            }
        };
        reportEvent("epay_ue_pay_start", "uePay", null);
        EpayHelper.uePay(activity, errorResp.code, null, callBack);
    }

    /**
     * The ErrorResp branch logs a start event and tracks the app result after calling pay. PayResp
     * goes to fakeUnionPay without a start event. Any other type fails at once without calling the
     * SDK, although initEpaySdk has already run.
     */
    public void startPay(BaseResponse2 response2) {
        initEpaySdk(response2);

        EpayHelper helper = new EpayHelper(new EpayCallBack() {
            @Override
            public void result(EpayEvent eEvent) {
                Logger2.log("EpayCallBack: " + eEvent.biztype + " " + eEvent.isSucc + " " + eEvent.code + " " + eEvent.desp + " " + eEvent.obj + " " + eEvent.bundle);
                reportEvent("epay_pay_finish", "pay", toEventParams(eEvent));
                // Accepts biztype 1 or 802. For example, biztype 802 with isSucc false still calls
                // onFailure.
                if ((1 == eEvent.biztype || 802 == eEvent.biztype) && eEvent.isSucc) {
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
            }
        });

        if (response2 instanceof ErrorResp) {
            reportEvent("epay_pay_start", "pay", null);
            helper.pay(activity, response2.orderId, ((ErrorResp)response2).errorCode);
            MCountTracker.trackAppResultOnly(activity, "epay");
        } else if (response2 instanceof PayResp) {
            helper.fakeUnionPay(activity, response2.orderId);
        } else {
            listener.onFailure();
        }
    }

    //无密支付
    public void startPasswdFreePay(BaseResponse2 response2) {
        initEpaySdk(response2);

        EpayHelper epayHelper = new EpayHelper(
                new EpayCallBack() {
                    @Override
                    public void result(EpayEvent eEvent) {
                        Logger2.log("EpayCallBack: " + eEvent.biztype + " " + eEvent.isSucc + " " + eEvent.code + " " + eEvent.desp + " " + eEvent.obj + " " + eEvent.bundle);
                        reportEvent("epay_passwd_free_pay_finish", "passwdFreePay", toEventParams(eEvent));
                        // Here success means biztype 1 or 963 together with isSucc.
                        if ((1 == eEvent.biztype || 963 == eEvent.biztype) && eEvent.isSucc) {
                            listener.onSuccess();
                        } else {
                            listener.onFailure();
                        }
                    }
                });
        reportEvent("epay_passwd_free_pay_start", "passwdFreePay", null);
        epayHelper.passwdFreePay(activity, response2.orderId);
    }

    /**
     * The response is used only for SDK setup; no order id is passed to the operation.
     */
    public void startOpenPasswdFreePay(BaseResponse2 response2) {
        initEpaySdk(response2);

        EpayHelper epayHelper = new EpayHelper(
                new EpayCallBack() {
                    @Override
                    public void result(EpayEvent eEvent) {
                        Logger2.log("EpayCallBack: " + eEvent.biztype + " " + eEvent.isSucc + " " + eEvent.code + " " + eEvent.desp + " " + eEvent.obj + " " + eEvent.bundle);
                        reportEvent("epay_open_passwd_free_pay_finish", "openPasswdFreePay", toEventParams(eEvent));
                        // Here success means biztype 1 or 962 together with isSucc.
                        if ((1 == eEvent.biztype || 962 == eEvent.biztype) && eEvent.isSucc) {
                            listener.onSuccess();
                        } else {
                            listener.onFailure();
                        }
                    }
                }
        );
        reportEvent("epay_open_passwd_free_pay_start", "openPasswdFreePay", null);
        epayHelper.openPasswdFreePay(activity);
    }

    public void startAddCard(BaseResponse2 response2) {
        initEpaySdk(response2);

        EpayHelper helper = new EpayHelper(new EpayCallBack() {
            @Override
            public void result(EpayEvent eEvent) {
                Logger2.log("EpayCallBack: " + eEvent.biztype + " " + eEvent.isSucc + " " + eEvent.quickPayId + " " + eEvent.code + " " + eEvent.desp + " " + eEvent.obj + " " + eEvent.bundle);
                reportEvent("epay_add_card_finish", "addCard", toEventParams(eEvent));
                // Biztype 1 does not count here. Only 803 with isSucc and a non-empty quickPayId
                // calls onSuccess.
                if (eEvent.biztype == 803 && eEvent.isSucc && !TextUtils.isEmpty(eEvent.quickPayId)) {
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
            }
        });
        reportEvent("epay_add_card_start", "addCard", null);
        helper.addCard(activity, true, null);
    }
}
