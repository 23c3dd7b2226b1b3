/*
 * Drives the add-card and forgot-password flows from a JSON of options and returns their outcome.
 * The constructor reads the options, and start opens the first page chosen by type. deal takes the
 * final event, closes pages, and then either exits the SDK or hands a result JSON to the callback.
 * The static helpers look up whichever controller is registered under "card" in ControllerRouter
 * and turn its type, bankId and appBizType into request parameters. When no controller is
 * registered, they fall back to defaults.
 */
package com.netease.epay.sdk.card;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.event.CardActivityEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.card.hybrid.OneKeyAddCardHandler;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.tconfig.ICardConfigMade;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOrVerifyCardController extends BaseController {
    /**
     * JSON key for the flow type. The constructor reads it with getInt, so a missing or
     * non-numeric value throws JSONException.
     */
    public static final String INITNT_KET_TYPE = "type";

    public int type;//跳转type
    public String uuid;//加卡跳转所需uuid
    public String bankId;//限定银行卡bankId
    public Card reSignCard;//关联旧卡信息
    public String finishPageBtnString;//完成页面按钮文案
    public boolean isFaceSuccess;//是否经过人脸校验，以及人脸id
    public String livenessId;
    public String appBizType;
    public String setPwdFirstPageWarmString;
    public String scene;//场景
    public boolean isSupportChangeWay;//实名页面是否支持切换验证方式

    public boolean isFromVerify;//传入isSupportChangeWay时为实名验证入口

    private boolean isNeedActivity;//是否需要activity返回的结果
    /**
     * Holds a value supplied by the caller or by setDwspDecode; deal clears it.
     */
    private String dwspDecode;
    private boolean needSetShortPwd;
    private boolean isClickedOneClickAddCard;
    private boolean isSmsVerified;
    public AddOrVerifyCardController(JSONObject json, ControllerCallback callback) throws JSONException {
        super(json, callback);
        isNeedActivity = json.optBoolean("isNeedActivity");
        type = json.getInt(INITNT_KET_TYPE);
        uuid = json.optString("UUID");
        bankId = json.optString("bankId");
        // The option must hold a Card object put into the JSONObject directly; any other non-null
        // value throws ClassCastException here.
        reSignCard = (Card) json.opt("reSignCard");
        dwspDecode = json.optString("dwspDecode");
        needSetShortPwd = json.optBoolean("needSetShortPwd", true);
        finishPageBtnString = json.optString("qvhua_finishBtnString");
        isSmsVerified = json.optBoolean("isSmsVerified");

        // The mere presence of the key marks the verification entry, so isFromVerify becomes true
        // even when the value is false.
        if (json.has("isSupportChangeWay")) {
            isSupportChangeWay = json.optBoolean("isSupportChangeWay");
            isFromVerify = true;
        }

        // This overrides whatever type was passed, which in turn makes getJsonForCard send
        // "quickPaySignLimit".
        if (!TextUtils.isEmpty(bankId)) {//传了bankId，走添卡指定支付方式流程
            type = 12;
        }
        initAppBizType();
    }

    /**
     * True only when the user has no short password and the caller did not pass needSetShortPwd as
     * false, whose default is true.
     */
    public boolean isNeedSetShortPwd() {
        return !BaseData.hasShortPwd && needSetShortPwd;
    }

    @Override
    public void start(Context context) {
        // Registered before either flow's first page opens, so the handler is already in place
        // once those pages run.
        Hybrid.addHandlerType("oneKeyAddCardResult", OneKeyAddCardHandler.class);
        // Types 3, 4, 8, 9, 10, 11, 12 and 13 start the add-card flow. Every other value, such as
        // 6 or 7, opens the forgot-password home with isSmsVerified.
        switch (type) {
            case 3:
            case 4:
            case 8:
            case 10:
            case 9:
            case 11:
            case 12:
            case 13:
                JumpUtil.gotoAddCardFirstPage(context, type);
                break;
            default://忘记支付密码
                JumpUtil.gotoForgetHome(context, type, isSmsVerified);
                break;
        }
    }

    @Override
    public void deal(BaseEvent baseEvent) {
        // Pops every activity above the first ICardConfigMade one, unless the event came from such
        // an activity or this is the verification entry.
        if (shouldFinishOtherAct(baseEvent)) {
            FrameworkActivityManager.getInstance().popAndFinishAboveFirstTargetClass((activity) -> activity instanceof ICardConfigMade);
        }
        // Cleared before results go out, so getDwspDecode returns null until setDwspDecode is
        // called again.
        dwspDecode = null;

        CardActivityEvent cardActivityEvent = null;
        if (baseEvent.obj instanceof CardActivityEvent) {
            cardActivityEvent = (CardActivityEvent) baseEvent.obj;
        }
        if (callback == null) {
            // Without a callback the SDK exits, passing the quickPayId when the event carried a
            // CardActivityEvent and null otherwise.
            exitSDK(baseEvent, cardActivityEvent != null ? cardActivityEvent.quickPayId : null);
        } else {
            if (!isNeedActivity || !baseEvent.isSuccess) {//有callback但是并非需要回传activity或者操作失败的情况finish
                finishAllForgetPwdPages(baseEvent.activity);
                // Nulling the activity after finishing it keeps a finished page out of the
                // ControllerResult.
                baseEvent.activity = null;
            }

            // A face check with no card event still needs an object to carry verifyId and
            // isFaceSuccess, so an empty event is created.
            if (!TextUtils.isEmpty(livenessId) && cardActivityEvent == null) {
                cardActivityEvent = new CardActivityEvent();
            }

            JSONObject cardJson = new JSONObject();
            if (cardActivityEvent != null) {
                try {
                    cardJson.put("quickPayId", cardActivityEvent.quickPayId);
                    cardJson.put("isSetPsw", cardActivityEvent.isSetPsw);
                    cardJson.put("mobilePhone", cardActivityEvent.mobilePhone);
                    cardJson.put("isOneKeyAddCard", cardActivityEvent.isOneKeyAddCard);
                    if (!TextUtils.isEmpty(livenessId)) {
                        cardJson.put("verifyId", livenessId);
                        cardJson.put("isFaceSuccess", isFaceSuccess);
                    }
                } catch (JSONException e) {
                    ExceptionUtil.handleException(e, "EP0410");
                }
            }

            // cardJson stays empty when there is neither a card event nor a livenessId; the
            // callback still receives the event's code and message.
            exitByCallBack(new ControllerResult(baseEvent.code, baseEvent.msg, cardJson, baseEvent.activity));
        }
    }

    private boolean shouldFinishOtherAct(BaseEvent baseEvent) {
        // isFromVerify true实名时不关闭activity
        // activity是ICardConfigMade时，不finish其它页面
        return !(baseEvent.activity instanceof ICardConfigMade) && !isFromVerify;
    }

    /**
     * Finishes only the given activity, and skips it when it is null or already finishing.
     */
    public static void finishAllForgetPwdPages(Activity fromActivity) {
        if (fromActivity != null && !fromActivity.isFinishing()) {
            fromActivity.finish();
        }
    }

    /**
     * With no registered controller, the builder has neither bus nor biz type. Otherwise types 6
     * and 7 call addBizType(true), 4 and 11 send "upgrade", and 9 and 10 send the deposit and
     * withdraw values. Type 12 sends "quickPaySignLimit". Any other type sends "quickPaySign" only
     * when the core biz value is null or "order", and otherwise leaves the biz type to addBizType.
     */
    public static JsonBuilder getJsonForCard() {
        JsonBuilder builder = new JsonBuilder();
        AddOrVerifyCardController thisController = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if (thisController != null) {
            builder.bus(thisController.getBus());
            switch (thisController.type) {
                case 6:
                case 7:
                    builder.addBizType(true);
                    break;
                case 4:
                case 11:
                    builder.addBizType();
                    builder.setBizType("upgrade");
                    break;
                case 9:
                    builder.addBizType();
                    builder.setBizType(BizType.BIZ_DEPOSIT.getEpayNetReqVal(false));
                    break;
                case 10:
                    builder.addBizType();
                    builder.setBizType(BizType.BIZ_WITHDRAW.getEpayNetReqVal(false));
                    break;
                case 12: //指定银行卡
                    builder.addBizType();
                    builder.setBizType("quickPaySignLimit");
                    break;
                default: {//签约
                    builder.addBizType();
                    String biz = CoreData.biz.getEpayNetReqVal(false);
                    if (biz == null || TextUtils.equals(biz, "order")) {
                        builder.setBizType("quickPaySign");
                    }
                    break;
                }
            }
        }
        return builder;
    }

    public static JSONObject getJsonObjForCard() {
        JSONObject json = getJsonForCard().build();
        AddOrVerifyCardController thisController = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if (thisController != null) {
            // Added only when non-empty, since the constructor's optString gives "" rather than
            // null for a missing bankId.
            if (!TextUtils.isEmpty(thisController.bankId)) {
                LogicUtil.jsonPut(json, "bankId", thisController.bankId);
            }
        }
        return json;
    }

    public static boolean isNotIdentityScene() {
        AddOrVerifyCardController thisController = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if (thisController != null) {
            // scene is a public field that the constructor never reads from JSON, so this is false
            // unless it is assigned from outside.
            return "NOT_IDENTITY_SDK_BIND_CARD".equals(thisController.scene);
        }
        return false;
    }

    private void initAppBizType() {
        try {
            // optString yields "" when the event JSON lacks bizType. A parse failure uploads the
            // raw text and leaves appBizType null.
            if (!TextUtils.isEmpty(BaseData.dataEventInfo)) {
                JSONObject eventJson = new JSONObject(BaseData.dataEventInfo);
                appBizType = eventJson.optString("bizType");
            }
        } catch (Exception e) {
            ExceptionUtil.uploadSentry("EP0413", BaseData.dataEventInfo);
        }
    }

    public static void appendAppBizType(Map<String, String> params) {
        AddOrVerifyCardController thisController;
        // Leaves params untouched when no controller is registered or its appBizType is empty.
        if ((thisController = (AddOrVerifyCardController) ControllerRouter.getController("card")) != null && !TextUtils.isEmpty(thisController.appBizType)) {
            params.put("bizType", thisController.appBizType);
        }
    }

    public static String getLimitBankId() {
        AddOrVerifyCardController thisController;
        if ((thisController = (AddOrVerifyCardController) ControllerRouter.getController("card")) != null) {
            // May return "" rather than null when the controller exists but no bankId was passed.
            return thisController.bankId;
        } else {
            return null;
        }
    }

    public String getDwspDecode() {
        return dwspDecode;
    }

    public void setDwspDecode(String dwspDecode) {
        this.dwspDecode = dwspDecode;
    }

    public boolean isClickedOneClickAddCard() {
        return isClickedOneClickAddCard;
    }

    /**
     * The flag is set once and nothing in this class resets it, so it stays true for the
     * controller's lifetime.
     */
    public void recordOneClickAddCardClick() {
        this.isClickedOneClickAddCard = true;
    }

}
