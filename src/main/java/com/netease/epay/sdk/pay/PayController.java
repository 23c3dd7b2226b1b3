/*
 * Sets up and runs one payment: the constructor copies caller parameters into public fields and
 * into static PayData and BaseData state, start opens a web page or the native order or paying
 * screen, and deal takes the final event, tells the account-switch route when switching is
 * enabled, wraps the outcome in JSON and hands it to the callback or exits. addPasswordFreePayInfo
 * finds the controller registered as "pay" and adds password-free fields to a request body.
 * onDestroy resets PayData so static state does not leak into the next run.
 */
package com.netease.epay.sdk.pay;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.base_pay.PayCrossModuleData;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.ui.OrderInfoActivity;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.pay.ui.WebActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayController extends BaseController {
    private static final String H5PAYURL = "h5PayUrl";
    public String h5PayUrl;
    public String quickPayId;
    public boolean hasSwitchAccount;
    public boolean isShowPaymentDetail;
    public boolean isFakeUnion;
    private boolean isCreditPay;
    public String attach;
    public String payMethodJson; // for ewallet only, get all payway from caller
    public String payAmountJson;
    public String bankStyleId; //default bankId to add
    public String bankId;

    public boolean supportGateSign; //是否支持快捷支付签约
    public boolean bindAccount; // 是否绑定主账户
    public boolean supportSwitchAccount;
    public boolean foceToPayChooser;
    public boolean forceToAddCardPay; // 强制加卡支付
    public boolean isMerChantEwalletObj;

    public boolean isSecondPayGuide; // 是否为二次支付
    public boolean isPasswordFreePayGuideShown; //是否已展示过小额免密开通引导
    public String merchantSelectedPayMethod;
    public String merchantSelectedQuickPayId;
    public boolean isSupportPay;
    /**
     * Kept as an int flag; the constructor sets it to 1 whatever the parameters say.
     */
    public int isSupportPasswdFreePay; // 不是boolean
    public String quotaCode; // 开通小额免密授权时，下单时直接代入参数
    public boolean selectedOpenPasswordFreeButton; // 是否点击了小额免密的复选框，点击后需在下单接口补充相应参数
    public boolean allowByPasswdFree;

    private boolean shouldAutoPopCheckoutPage;


    /**
     * Static so request builders need no controller reference. If no "pay" controller is
     * registered the body is left unchanged. When both flags are set, the second block writes the
     * same two values again and adds selectedOpenPasswordFreeButton=true.
     */
    public static void addPasswordFreePayInfo(JSONObject body) {
        PayController store = (PayController) ControllerRouter.getController("pay");
        if (store != null) {
            if (store.allowByPasswdFree) {
                LogicUtil.jsonPut(body, "defaultPaySequence", store.defaultPaySequence);
                LogicUtil.jsonPut(body, "quotaCode", store.quotaCode);
            }
            if (store.selectedOpenPasswordFreeButton) {
                LogicUtil.jsonPut(body, "selectedOpenPasswordFreeButton", Boolean.TRUE);
                LogicUtil.jsonPut(body, "defaultPaySequence", store.defaultPaySequence);
                LogicUtil.jsonPut(body, "quotaCode", store.quotaCode);
            }
        }
    }

    /**
     * Sent as-is in request bodies by addPasswordFreePayInfo.
     */
    public JSONArray defaultPaySequence;
    private boolean isClickedOneClickAddCard;

    /**
     * Set by screens through setPendingTag and cleared at the start of deal.
     */
    private String pendingTag;

    public PayController(JSONObject params, ControllerCallback callback) {
        super(params, callback);

        // optString gives an empty string for a missing key, so the later TextUtils.isEmpty checks
        // treat absent and empty the same way.
        h5PayUrl = params.optString(H5PAYURL);
        quickPayId = params.optString("quickPayId");
        isShowPaymentDetail = params.optBoolean("isShowPaymentDetail");
        isFakeUnion = params.optBoolean("isFakeUnion");
        isCreditPay = params.optBoolean("isCreditPay", false);
        attach = params.optString("attach");
        payMethodJson = params.optString("payMethodJson");
        payAmountJson = params.optString("payAmountJson");
        bankStyleId = params.optString("bankStyleId");

        bankId = params.optString("bankId");
        supportGateSign = params.optBoolean("supportGateSign");
        isSupportPasswdFreePay = 1;
        isSupportPay = params.optBoolean("isSupportPay", true);
        shouldAutoPopCheckoutPage = params.optBoolean("shouldAutoPopCheckoutPage", false);
        forceToAddCardPay = params.optBoolean("forceToAddCardPay", false);
        // checkSwitchAccount reads quickPayId and payMethodJson, so this line must stay after both
        // are assigned above.
        supportSwitchAccount = checkSwitchAccount(params.optBoolean("supportSwitchAccount", true));
        foceToPayChooser = params.optBoolean("switchMethodPay", false);
        bindAccount = params.optBoolean("bindAccount", false);
        // Static, so every screen reading PayData sees this flag, not just this controller.
        PayData.openAutoRenewalSilent = params.optBoolean("openAutoRenewalSilent", false);

        isMerChantEwalletObj = getBus().isMerChantEwallet();//是否从merchant传过来payway参数
        PayData.mainAccountId = getBus().accountId;
        // Installment wins. With isCreditPay true, bankStyleId "x" and supportGateSign true,
        // payType is still "installment". If neither case matches, payType keeps its earlier
        // value.
        if (isCreditPay) {
            BaseData.payType = "installment";
        } else if (!TextUtils.isEmpty(bankStyleId) && supportGateSign) {
            BaseData.payType = "oneClickAddCardPay";
        }

        // Example: quickPayId "" and biz type 802 give "addNewCardPay", while a non-empty
        // quickPayId always gives "quickpay".
        merchantSelectedQuickPayId = quickPayId;
        if (!TextUtils.isEmpty(merchantSelectedQuickPayId)) {
            merchantSelectedPayMethod = "quickpay";
        } else if (CoreData.biz.type() == 802) {
            merchantSelectedPayMethod = "addNewCardPay";
        } else {
            merchantSelectedPayMethod = "balance";
        }
    }

    /**
     * True only if the caller allows switching, no quick-pay card is fixed, the biz type is not
     * 802 and the caller gave no payMethodJson.
     */
    private boolean checkSwitchAccount(boolean supportSwitch) {

        // 收银台里如果有绑定的快捷支付方式，则不支持切换到其它方式了

        return supportSwitch && TextUtils.isEmpty(quickPayId) && CoreData.biz.type() != 802 && TextUtils.isEmpty(payMethodJson);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PayData.resetData();
        LogUtil.i("pay ctrl onDestroy");
    }

    /**
     * When event.obj is null, only code and msg go back. The event's activity is finished whenever
     * it is still live, even with no callback.
     */
    private void finishPay(BaseEvent event) {
        if (callback != null) {
            ControllerResult result;
            if (event.obj == null) {
                result = new ControllerResult(event.code, event.msg, null, null);
            } else {
                result = new ControllerResult(event);
            }
            exitByCallBack(result);
        }

        if (event.activity != null && !event.activity.isFinishing()) {
            event.activity.finish();
        }
    }



    @Override
    public void deal(final BaseEvent event) {
        // Clear per-run UI state first, so a later run does not inherit the coupon scene or
        // pending tag.
        BaseData.couponScene = null;
        pendingTag = null;
        if (event.isSuccess) {
            PayCrossModuleData.isOnlyAddCardSucc = false;
        } else {
            // On failure, a pending fingerprint request means its token is deleted.
            if (PayData.todoFingerRequest != null) {
                FingerPrintHelper.deleteToken(event.activity);
            }
        }

        // Tells the switchAccount flow how the payment ended, with businessType 1. Its result is
        // ignored, and the wrapping below runs right after the call.
        if (supportSwitchAccount) {
            // 普通/极速pay结束，通知accountflow
            JSONObject obj = new JSONObject();
            LogicUtil.jsonPut(obj, "mainAccountId", PayData.mainAccountId);
            LogicUtil.jsonPut(obj, "businessType", 1);
            LogicUtil.jsonPut(obj, "isPaySuccess", event.isSuccess);
            ControllerRouter.route("switchAccount", event.activity, obj, new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult controllerResult) {
                    // no op
                }
            });
        }

        // wrap result
        JSONObject jsonObject;
        if (event.obj == null) {
            jsonObject = new JSONObject();
        } else {
            // A non-null event.obj must be a JSONObject, or this cast throws ClassCastException.
            jsonObject = (JSONObject) event.obj;
        }

        // These keys overwrite any same-named keys already in the event's object.
        LogicUtil.jsonPut(jsonObject, "biztype", CoreData.biz.type());
        LogicUtil.jsonPut(jsonObject, "isPaySuccess", event.isSuccess);
        LogicUtil.jsonPut(jsonObject, "code", event.code);
        LogicUtil.jsonPut(jsonObject, "msg", event.msg);
        LogicUtil.jsonPut(jsonObject, "orderId", BaseData.getBus().orderId);

        event.obj = jsonObject;

        // With no caller callback, exitSDK ends the run. Otherwise finishPay returns the wrapped
        // result and closes the activity.
        if (callback == null) {
            exitSDK(event);
        } else {
            finishPay(event);
        }
    }

    @Override
    public void start(Context context) {
        // A non-empty h5PayUrl always takes the web path, and the native screens are skipped.
        if (!TextUtils.isEmpty(h5PayUrl)) {
            gotoH5(context, h5PayUrl);
        } else {
            gotoPayingOrOrder(context);
        }
    }

    public void gotoH5(Context context, String postUrl) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("WebActivity_h5PostUrl", postUrl);
        context.startActivity(intent);
    }


    public void gotoPayingOrOrder(Context context) {
        // The order detail page opens only when asked for and the merchant passed no e-wallet pay
        // ways. Otherwise the paying screen opens straight away.
        if (isShowPaymentDetail && !isMerChantEwalletObj) {
            JumpUtil.go2Activity(context, OrderInfoActivity.class, null);
        } else {
            PayingActivity.startActivity(context);
        }
    }

    public boolean shouldAutoPopCheckoutPage() {
        return shouldAutoPopCheckoutPage;
    }

    /**
     * True only if fingerprint pay is open and can be set, and fingerprint has not already been
     * used once.
     */
    public static boolean isFingerPrintAvailable() {
        return !PayData.isUseFingerprintOnce && PayData.isOpenFingerprintPay && PayData.isCanSetFingerprintPay;
    }

    public boolean isClickedOneClickAddCard() {
        return isClickedOneClickAddCard;
    }

    /**
     * One-way flag: nothing in this class sets it back to false.
     */
    public void recordOneClickAddCardClick() {
        isClickedOneClickAddCard = true;
    }

    public String getPendingTag() {
        return pendingTag;
    }

    public void setPendingTag(String pendingTag) {
        this.pendingTag = pendingTag;
    }

    /**
     * Keeps BaseData.couponScene in step with the checkbox. deal also clears couponScene when the
     * run ends.
     */
    public void setSelectedOpenPasswordFreeButton(boolean selectedOpenPasswordFreeButton) {
        this.selectedOpenPasswordFreeButton = selectedOpenPasswordFreeButton;
        if (this.selectedOpenPasswordFreeButton) {
            BaseData.couponScene = "passwordFreeOpenOrPay";
        } else {
            BaseData.couponScene = null;
        }
    }
}
