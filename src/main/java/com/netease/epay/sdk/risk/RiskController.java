package com.netease.epay.sdk.risk;

import android.content.Context;
import android.text.TextUtils;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.model.FingerprintDto;
import com.netease.epay.sdk.base.model.General;
import com.netease.epay.sdk.base.model.RiskChallengeType;
import com.netease.epay.sdk.base.model.RiskNotice;
import com.netease.epay.sdk.base.model.RiskVerify;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.IAddCardPage;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.AES;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkBase64;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.hybrid.RiskConfirmHandler;
import com.netease.epay.sdk.risk.ui.RiskActivity;
import com.netease.epay.sdk.risk.ui.RiskCardFragment;
import com.netease.epay.sdk.risk.ui.RiskFpFragment;
import com.netease.epay.sdk.risk.ui.RiskGeneralFragment;
import com.netease.epay.sdk.risk.ui.RiskLongPwdFragment;
import com.netease.epay.sdk.risk.ui.RiskShortPwdFragment;
import com.netease.epay.sdk.risk.ui.RiskSmsFragment;
import com.netease.epay.sdk.risk.ui.RiskTipsFragment;
import com.netease.epay.sdk.risk.ui.RiskUrsLoginPwdFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RiskController extends BaseController {

    public String scene;//该风控属于哪个scene
    /**
     * Set only when controllerJson has "response"; checkRisk, deal and several helpers read it
     * directly.
     */
    public NewBaseResponse response;
    public JSONObject interceptedParams;
    /**
     * Deferred action set by checkRisk or startFace before RiskActivity exists; onActivityCreated
     * runs it.
     */
    private ITodoCallback todoCallback;

    //额外参数
    private String uuid;
    /**
     * Assigned in onActivityCreated; deal finishes it, and the verify dialog's right button opens
     * the web view from it.
     */
    private RiskActivity actv;

    /**
     * Falls back to an empty object when the bus has no extra JSON or it fails to parse, so the
     * opt lookups below return their defaults.
     */
    private JSONObject riskBizData;

    public RiskController(JSONObject controllerJson, ControllerCallback callback) throws JSONException {
        super(controllerJson, callback);
        if (controllerJson.has("response")) {
            response = (NewBaseResponse) controllerJson.get("response");
            interceptedParams = (JSONObject) controllerJson.get("interceptedParams");
            // A malformed extraJsonData throws from the JSONObject constructor; the catch uses an
            // empty object instead and leaves uuid unset.
            try {
                if (bus != null && !TextUtils.isEmpty(bus.extraJsonData)) {
                    riskBizData = new JSONObject(bus.extraJsonData);
                } else {
                    riskBizData = new JSONObject();
                }
                uuid = riskBizData.optString("uuid");
            } catch (Exception e) {
                riskBizData = new JSONObject();
                ExceptionUtil.uploadSentry("EP0309");
            }
        } else {//error
            ExceptionUtil.uploadSentry("EP0308");
        }
    }

    @Override
    public void start(Context context) {
        // scene is assigned only after checkRisk, so a path in checkRisk that calls deal
        // synchronously still sees the earlier scene.
        super.start(context);
        checkRisk(context);
        if (context instanceof IAddCardPage) {
            this.scene = "BIND_BANK_CARD";
        }
    }

    // 风控等级和风控方式的处理
    public void checkRisk(Context context) {

        SdkFragment frag;

        // This retcode skips riskType entirely and shows only a message, whose callback forwards
        // its code and description to deal.
        if ("050002".equals(response.retcode)) {
            frag = OnlyMessageFragment.getInstance(response.retcode, response.retdesc, new OnlyMessageFragment.IOnlyMessageCallback() {
                @Override
                public void callback(String retCode, String retDesc) {
                    BaseEvent baseEvent = new BaseEvent(retCode, retDesc);
                    deal(baseEvent);
                }
            });

        } else {

            // The else-if order is the priority: the first challenge field present wins. For
            // example, a type with both smsContent and pwd gets the SMS fragment.
            RiskChallengeType currentRiskType = response.riskType;
            if (currentRiskType == null) {
                deal(new BaseEvent(response.retcode, response.retdesc));
                return;
            }

            RiskVerify riskVerify = currentRiskType.riskVerify;
            if (riskVerify != null) {
                frag = getRiskVerifyDialog(riskVerify.riskVerifyFaceDetectMsg, riskVerify.riskVerifyFaceDetectUrl);
            } else if (currentRiskType.riskNotice != null) {
                RiskNotice riskNotice = currentRiskType.riskNotice;
                // Clearing the notice means a second checkRisk on this same response skips the
                // tips and picks the next challenge present.
                currentRiskType.riskNotice = null;
                frag = RiskTipsFragment.getInstance(riskNotice.riskNoticeToken, riskNotice.riskNoticeMsg);

            } else if (currentRiskType.general != null) {
                General general = currentRiskType.general;
                frag = RiskGeneralFragment.getInstance(!general.hasSilentCheck, general.isAuthVerify, general.appActive);

            } else if (currentRiskType.smsContent != null) {
                frag = RiskSmsFragment.getInstance(currentRiskType.isQuickPayMobile, "sms", currentRiskType.smsContent);

                // 风控下发了银行卡
            } else if (!TextUtils.isEmpty(currentRiskType.cardArray)) {

                // cardArray is split on ";", so "a;b" gives the list [a, b]; String.split drops
                // trailing empty pieces.
                ArrayList<String> cardList = new ArrayList<>();
                Collections.addAll(cardList, response.riskType.cardArray.split(";"));
                frag = RiskCardFragment.getInstance(cardList);
            } else if (response.riskType.ursSmsContent != null) {

                frag = RiskSmsFragment.getInstance(currentRiskType.isQuickPayMobile, "urs_mobile_sms", currentRiskType.ursSmsContent);
            } else if (currentRiskType.voiceContent != null) {

                frag = RiskSmsFragment.getInstance(currentRiskType.isQuickPayMobile, "sms_mobile_vvc", currentRiskType.voiceContent);
            } else if (currentRiskType.voiceQPContent != null) {

                frag = RiskSmsFragment.getInstance(currentRiskType.isQuickPayMobile, "sms_qp_vvc", currentRiskType.voiceQPContent);
                //长密码
            } else if (currentRiskType.pwd != null) {

                frag = RiskLongPwdFragment.newInstance();

                //人脸
            } else if (currentRiskType.faceType != null) {

                // Only "auditing" shows a plain message; any other faceType starts the face flow,
                // and "unverified" also passes the quickPayId.
                if ("auditing".equals(currentRiskType.faceType)) {
                    frag = OnlyMessageFragment.getInstance(response.retcode, response.retdesc, new OnlyMessageFragment.IOnlyMessageCallback() {

                        @Override
                        public void callback(String retCode, String retDesc) {
                            deal(new BaseEvent(retCode, retDesc));
                        }
                    });
                } else {

                    JSONObject faceJson;
                    if ("unverified".equals(response.riskType.faceType)) {
                        faceJson = ControllerJsonBuilder.getFaceJson("risk", null, response.quickPayId, "unverified");
                    } else {
                        faceJson = ControllerJsonBuilder.getFaceJson("risk", null);
                    }

                    startFace((SdkActivity) context, faceJson);
                    return;
                }

                //指纹
            } else if (currentRiskType.fingerPrint != null) {
                FingerprintDto fingerPrintDto = currentRiskType.fingerPrint;
                // The fingerprint fragment is used only when isShowOpenFinger returns 1 and a
                // token is stored; every other case falls back to the short-password fragment.
                int fpType = LogicUtil.isShowOpenFinger(fingerPrintDto.isCanUseFingerprintPay, context);
                if (fpType == 1) {//指纹支付（指纹+密码）
                    FingerPrintHelper fingerPrintHelper = new FingerPrintHelper(context.getApplicationContext());
                    if (fingerPrintHelper.containsToken()) {
                        frag = RiskFpFragment.newInstance();
                    } else {
                        frag = RiskShortPwdFragment.newInstance();
                    }

                } else {//密码支付
                    frag = RiskShortPwdFragment.newInstance();
                }

                //短密码
            } else if (currentRiskType.shortPwd != null) {

                frag = RiskShortPwdFragment.newInstance();

                //数字货币
            } else if (currentRiskType.dcepSms != null) {

                frag = RiskSmsFragment.getInstance(currentRiskType.isQuickPayMobile, "ecny_mobile_sms", currentRiskType.dcepSms);
            } else if (currentRiskType.dcepSmsVvc != null) {

                frag = RiskSmsFragment.getInstance(currentRiskType.isQuickPayMobile, "ecny_mobile_vvc", currentRiskType.dcepSmsVvc);

                //urs token认证
            } else if (currentRiskType.ursToken != null) {
                // Only "password" and "sms" are handled; any other value shows retdesc and ends
                // with "050002", as the final else does when no challenge field is set.
                if ("password".equals(currentRiskType.ursToken)) {
                    frag = RiskUrsLoginPwdFragment.newInstance();
                } else if ("sms".equals(response.riskType.ursToken)) {

                    // For the token SMS variant, the risk account id is passed where the other SMS
                    // branches pass message content.
                    frag = RiskSmsFragment.getInstance(response.riskType.isQuickPayMobile, "ursTokenSms", getRiskAccountId());

                } else {
                    ToastUtil.show(context, response.retdesc);
                    deal(new BaseEvent("050002", response.retdesc));
                    return;
                }
            } else {
                ToastUtil.show(context, response.retdesc);
                deal(new BaseEvent("050002", response.retdesc));
                return;
            }
        }


        // The fragment is not shown here: frag is captured in the callback and displayed when
        // RiskActivity reports itself through onActivityCreated.
        JumpUtil.go2Activity(context, RiskActivity.class, null);
        todoCallback = new ITodoCallback() {

            @Override
            public void todo(RiskActivity activity) {
                LogicUtil.showFragmentInActivity(frag, activity);
            }
        };
    }


    private void startFace(final SdkActivity context, final JSONObject params) {

        JumpUtil.go2Activity(context, RiskActivity.class, null);

        // When the challenge targets another account, the face params are switched to bind-account
        // verification for that account.
        if (isRiskOnOtherAccount()) {
            LogicUtil.jsonPut(params, "sceneType", "authBind");
            LogicUtil.jsonPut(params, "bindAccountId", getRiskAccountId());
            LogicUtil.jsonPut(params, "bizType", "verify");
        }

        todoCallback = new ITodoCallback() {
            @Override
            public void todo(RiskActivity activity) {
                // Face verification runs as a nested controller started from RiskActivity, which
                // is finished right after routing; the face result then goes to deal.
                ControllerRouter.route("face", activity, params, new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult controllerResult) {
                        BaseEvent baseEvent = new BaseEvent(controllerResult.code, controllerResult.msg);
                        // For bindAccount risks the event always gets a JSON object, which stays
                        // empty when the face result has no otherParams.
                        if (shouldCarryRiskBizData()) {
                            JSONObject obj = new JSONObject();
                            baseEvent.obj = obj;
                            if (controllerResult.otherParams != null) {
                                LogicUtil.jsonPut(obj, "livenessId", controllerResult.otherParams.opt("verifyId"));
                                LogicUtil.jsonPut(obj, "challengeType", "faceDetect");
                            }

                        }
                        deal(baseEvent);

                    }
                });

                activity.finish();
            }
        };
    }

    /**
     * Routes face verification for a bind account, then hands the result to the controller
     * currently registered as "risk"; nothing is reported if none is registered. On success the
     * event records the previous verify item, the switch to faceDetect and the livenessId.
     */
    public static void switchToFace(Context context, final String beforeSwitchVerifyItem, String bindAccount) {

        JSONObject params = new JSONObject();
        LogicUtil.jsonPut(params, "sceneType", "authBind");
        LogicUtil.jsonPut(params, "bindAccountId", bindAccount);
        LogicUtil.jsonPut(params, "bizType", "verify");

        ControllerRouter.route("face", context, params, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult controllerResult) {
                BaseController riskController = ControllerRouter.getController("risk");
                if (riskController != null) {
                    BaseEvent baseEvent = new BaseEvent(controllerResult.code, controllerResult.msg);
                    if (controllerResult.isSuccess) {
                        JSONObject jsonObject = new JSONObject();
                        LogicUtil.jsonPut(jsonObject, "beforeSwitchVerifyItem", beforeSwitchVerifyItem);
                        LogicUtil.jsonPut(jsonObject, "afterSwitchVerifyItem", "faceDetect");
                        LogicUtil.jsonPut(jsonObject, "challengeType", "faceDetect");
                        LogicUtil.jsonPut(jsonObject, "livenessId", controllerResult.otherParams.opt("verifyId"));

                        baseEvent.obj = jsonObject;
                    }
                    riskController.deal(baseEvent);
                }
            }
        });
    }

    public void onActivityCreated(RiskActivity controllerActivity) {
        this.actv = controllerActivity;
        todoCallback.todo(actv);
    }

    @Override
    public void deal(BaseEvent event) {
        // The risk activity is closed first. Without a callback the SDK exits with the raw event;
        // otherwise the code is normalized below.
        if (actv != null) {
            actv.finish();
        }
        if (callback == null) {
            exitSDK(event);
        } else {
            final ControllerResult controllerResult;
            // "000000" and any code starting with "-" pass through unchanged; everything else
            // becomes "050002". For example, "-1" stays "-1", and "123456" becomes "050002".
            String code =
                    TextUtils.equals(event.code, "000000") ? event.code :
                            event.code.startsWith("-") ? event.code :
                                    "050002";
            controllerResult = new ControllerResult(code, event.msg);
            // event.obj is cast to JSONObject here. For bindAccount risks it replaces otherParams
            // again, even when it is null.
            if (response.allowSwitchVerifyItem2FaceDetect && event.obj != null)
                controllerResult.otherParams = (JSONObject) event.obj;
            if (shouldCarryRiskBizData()) {
                controllerResult.otherParams = (JSONObject) event.obj;
            }
            exitByCallBack(controllerResult);
        }
    }

    //------------------------------- utils  ---------------------------------
    public boolean allowSwitchVerifyItem2FaceDetect() {
        return response.allowSwitchVerifyItem2FaceDetect;
    }

    public String getRiskAccountId() {
        // Returns an empty string when riskBizData has no accountId.
        return riskBizData.optString("accountId", "");
    }

    /**
     * Returns a value only when risk_biz_type is "bindAccount" and displayAccountId is non-empty;
     * otherwise it returns null.
     */
    public String getRiskDisplayAccountId() {//若不为空，则说明风控的主体不是当前正在操作的用户，展示哪个accountId就用riskDisplayAccountId表示
        String riskBizType = riskBizData.optString("risk_biz_type", "");
        String displayAccountId = riskBizData.optString("displayAccountId", "");
        if ("bindAccount".equals(riskBizType) && !TextUtils.isEmpty(displayAccountId)) {
            return displayAccountId;
        }

        return null;
    }

    public String getEncryptMobile() {
        // Prefers encryptMobile, then accountId, then an empty string.
        return riskBizData.optString("encryptMobile", riskBizData.optString("accountId", ""));
    }

    public boolean isRiskOnOtherAccount() {
        return !TextUtils.isEmpty(getRiskDisplayAccountId());
    }

    public boolean hasPayFingerPrint() {
        // Reads response.riskType without a check, so it needs a response that carries a risk
        // type.
        return response.riskType.fingerPrint != null;
    }

    /**
     * The left button reports a user abort. The right button registers the riskConfirm hybrid
     * handler, then opens the url from actv. Because autoDismiss is false, the dialog stays open
     * after either click.
     */
    protected SdkFragment getRiskVerifyDialog(final String msg, final String url) {
        return TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {

            @Override
            public void leftClick() {
                //关闭该页面。
                deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT));
            }

            @Override
            public void rightClick() {
                Hybrid.addHandlerType("riskConfirm", RiskConfirmHandler.class);
                WebViewActivity.launch(actv, url);
            }

            @Override
            public String getMsg() {
                return msg;
            }

            @Override
            public String getRight() {
                return "申请解除限制";
            }

            @Override
            public String getLeft() {
                return "取消支付";
            }

            @Override
            public boolean autoDismiss() {
                return false;
            }
        });
    }

    public String getSubmitResultUrl() {
        // bindAccount risks submit to security_validate.htm; all others submit to
        // risk_challenge.htm.
        return shouldUseSecurityVerifySubmit() ? "security_validate.htm" : "risk_challenge.htm";
    }


    public JSONObject getSecuritySubmitExtraParams() {
        JSONObject params  = new JSONObject();
        // The account id is AES-encrypted with a key derived from the top bus, then
        // Base64-encoded. A new random uuid is made on each call, so two calls give different uuid
        // values.
        LogicUtil.jsonPut(params, "bindAccount", SdkBase64.encode(AES.encode(getRiskAccountId(), DigestUtil.getAesKey(ControllerRouter.getTopBus()))));

        String bindAccountBusiness = "bindAccount";
        LogicUtil.jsonPut(params, "businessType", bindAccountBusiness);
        LogicUtil.jsonPut(params, "uuid", UUID.randomUUID().toString());
        return params;
    }


    /**
     * This check and shouldUseSecurityVerifySubmit test the same risk_biz_type value, so carrying
     * result data and the security submit switch on together.
     */
    public boolean shouldCarryRiskBizData() {
        return "bindAccount".equals(riskBizData.optString("risk_biz_type", ""));
    }

    public boolean shouldUseSecurityVerifySubmit() {
        return "bindAccount".equals(riskBizData.optString("risk_biz_type", ""));
    }

    /**
     * Lets checkRisk and startFace defer their UI work until RiskActivity has been created.
     */
    interface ITodoCallback {
        void todo(RiskActivity actv);
    }
}
