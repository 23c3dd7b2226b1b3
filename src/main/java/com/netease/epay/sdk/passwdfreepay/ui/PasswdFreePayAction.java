/*
 * Runs the password-free payment flow from `execute`, first checking a remote demotion switch that
 * can send the user straight to regular payment. Otherwise it optionally queries a combination
 * order for merchant e-wallet orders, then asks the `passwdFreePayUpgrade` controller whether to
 * proceed. That controller's result code picks regular payment, exit, or the `passwd_free_pay.htm`
 * request. The request callbacks map server results to a success event, a result page, exit, a
 * fallback to regular payment, or a coupon retry dialog that resends with the server's
 * `repeatCallInfo`. Most outcomes are reported as a `BaseEvent` through `controller.deal`; a risk
 * block instead exits through `SdkExitKeeper`.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.AppConfig;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.qconfig.PasswdFreePayDemotionConfig;
import com.netease.epay.sdk.base.ui.AbsPreCheckAction;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.TitleMessageFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.QueryCombinationEpayOrder;
import com.netease.epay.sdk.base_pay.ui.PayResultFragment;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.passwdfreepay.PasswdFreeOpenAndPayController;
import com.netease.epay.sdk.passwdfreepay.PasswdFreePayController;
import com.netease.epay.sdk.passwdfreepay.R;
import com.netease.epay.sdk.passwdfreepay.model.ResponseResultData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswdFreePayAction extends AbsPreCheckAction {
    /**
     * Narrowed view of the base controller; the constructor cast throws `ClassCastException` if
     * any other controller type is passed in.
     */
    final PasswdFreePayController controller;

    public PasswdFreePayAction(SdkActivity act, BaseController controller) {
        super(act, controller);
        this.controller = (PasswdFreePayController) controller;
    }

    /**
     * Coupon fields are added only when the `passwdFreeOpenAndPay` controller is registered, its
     * id list is non-null and its type is non-empty; otherwise the request carries neither field,
     * so the two always travel together.
     */
    private void addPasswordFreePayCouponParam(JSONObject param) {
        PasswdFreeOpenAndPayController couponController = (PasswdFreeOpenAndPayController) ControllerRouter.getController("passwdFreeOpenAndPay");
        if (couponController != null && couponController.couponIdList != null && !TextUtils.isEmpty(couponController.couponType)) {
            LogicUtil.jsonPut(param, "couponIdList", new JSONArray(couponController.couponIdList));
            LogicUtil.jsonPut(param, "couponType", couponController.couponType);
        }
    }

    /**
     * Ends the flow by handing the code and message to the controller as an event on the current
     * activity.
     */
    private void exit(String code, String msg) {
        controller.deal(new BaseEvent(code, msg, act));
    }

    //检查是否SDK降级
    private boolean isFreePayDemotion() {
        // When demotion is on, this shows the configured tip, or the default failure string if the
        // tip is empty, and already starts regular payment; returning true only tells the caller
        // to stop.
        if (PasswdFreePayDemotionConfig.query().freePayDemotion()) {
            String freePayDemotionTips = PasswdFreePayDemotionConfig.query().getFreePayDemotionTips();

            showPayFailToastAndPay(TextUtils.isEmpty(freePayDemotionTips) ?
                    act.getString(R.string.epaysdk_passwd_free_pay_fail) : freePayDemotionTips);
            return true;
        }
        return false;
    }

    /**
     * Builds and sends the password-free pay request; `repeatCallInfo` is null on a first attempt
     * and holds the server's retry data after the coupon dialog.
     */
    private void passwdFreePay(JSONObject repeatCallInfo) {
        JSONObject param = new JsonBuilder()
                .build();

        if(repeatCallInfo != null) {
            // A new `JSONObject` filled by `jsonPutAll` is what gets placed in the request, not
            // the passed instance itself.
            JSONObject repeatCallInfoCopy = new JSONObject();
            LogicUtil.jsonPutAll(repeatCallInfoCopy, repeatCallInfo);
            LogicUtil.jsonPut(param, "repeatCallInfo", repeatCallInfoCopy);
        }

        addPasswordFreePayCouponParam(param);

        AppConfig appConfig = BaseData.appConfig;
        // A missing app config counts as false; the same flag is sent to the server and read again
        // in `success` to decide between the result page and a direct event.
        boolean isShowPaySuccessPage = appConfig != null && appConfig.isShowPayResult();
        LogicUtil.jsonPut(param, "showPaySuccessPage", isShowPaySuccessPage);


        HttpClient.startRequest("passwd_free_pay.htm", param, false, act, new AbsNetCallback<ResponseResultData>() {

            @Override
            public void success(FragmentActivity host, ResponseResultData resp) {
                // Needs both a non-null body and the flag: the response is parked in
                // `PayData.payingResp` for `PayResultFragment`; otherwise success is reported at
                // once with code `000000`.
                if (resp != null && isShowPaySuccessPage) {
                    PayData.payingResp = resp;
                    LogicUtil.showFragmentInActivity(PayResultFragment.getInstance(true, "passwdFreePay"), host);
                } else {
                    BaseEvent event = new BaseEvent("000000", "免密支付成功", host);
                    controller.deal(event);
                }
            }

            @Override
            public void onUnhandledFail(FragmentActivity host, NewBaseResponse rawResp) {
                AppConfig appConfig = BaseData.appConfig;
                // The superclass failure toast is shown only when the config asks for it, but the
                // Sentry upload and the event to the controller happen in either case.
                if (appConfig != null && appConfig.isShowFailToast()) {
                    super.onUnhandledFail(host, rawResp);
                }
                ExceptionUtil.uploadSentry("EP2110");
                BaseEvent event = new BaseEvent(rawResp.retcode, rawResp.retdesc, host);
                controller.deal(event);
            }

            @Override
            public void onRiskBlock(FragmentActivity activity, NewBaseResponse rawResp) {
                // A risk block does not go through `controller.deal`; it exits via `SdkExitKeeper`
                // with the server code and message.
                SdkExitKeeper.callExitFailed(rawResp.retcode, rawResp.retdesc);
            }

            @Override
            public ResponseResultData onBodyJson(String retData) {
                // An empty body yields null. Otherwise Gson fills the model, and a second parse
                // with org.json reads `routeToDefaultCashier` (false when absent) and keeps
                // `repeatCallInfo` as a raw `JSONObject`. A `JSONException` is reported and handed
                // to the superclass parser.
                try {
                    if (TextUtils.isEmpty(retData)) {
                        return null;
                    }
                    ResponseResultData resp = SdkGson.getGson().fromJson(retData, ResponseResultData.class);

                    JSONObject json = new JSONObject(retData);
                    resp.routeToDefaultCashier = json.optBoolean("routeToDefaultCashier", false); // 是否走默认收银台标志位
                    resp.repeatCallInfo = json.optJSONObject("repeatCallInfo");

                    return resp;
                } catch (JSONException e) {
                    ExceptionUtil.uploadSentry("EP2109");
                    return super.onBodyJson(retData);
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse rawResp) {
                // Returning true marks the failure as handled here. `047015` and `030072` are
                // checked before `result` is read, so they work even with no parsed body.
                // `routeToDefaultCashier` is checked before `130032`, so a `130032` response that
                // also sets the flag falls back to regular payment instead of showing the coupon
                // dialog.
                if (TextUtils.equals(rawResp.retcode, "047015")) {
                    // 提示后直接退出
                    ToastUtil.show(act, rawResp.retdesc);
                    exit(rawResp.retcode, rawResp.retdesc);
                    return true;
                }

                if (TextUtils.equals(rawResp.retcode, "030072")) {
                    showPayFailDialogAndPay(rawResp.retdesc);
                    // 返回已处理
                    return true;
                }

                // Holds whatever `onBodyJson` produced, which may be null for an empty or
                // unparsable body; null leaves the failure to default handling.
                ResponseResultData resp = (ResponseResultData) rawResp.result;
                if (resp == null) {
                    return false;
                }
                // 降级默认收银台
                if (resp.routeToDefaultCashier) {
                    showPayFailToastAndPay(TextUtils.isEmpty(rawResp.retdesc) ?
                            act.getString(R.string.epaysdk_passwd_free_pay_fail) : rawResp.retdesc);
                    return true;
                }

                if (TextUtils.equals(rawResp.retcode, "130032")) {
                    // Passes the server's retry data along, so choosing to continue resends the
                    // request with it.
                    showUseCouponsFailDialog(rawResp.retdesc, resp.repeatCallInfo);
                    return true;
                }
                return false;
            }
        });
    }

    private void queryAndPay() {
        // 商户电子账户订单且非开通并支付时，先查询组合支付订单
        if (controller.isMerChantEwalletObj && !controller.isOpenAndPay) {
            new QueryCombinationEpayOrder() {
                @Override
                protected void querySuccess() {
                    // Clearing the flag after a successful query means a later call skips the
                    // query and goes straight to `startPay`.
                    controller.isMerChantEwalletObj = false;
                    startPay(null);
                }

                @Override
                protected void queryFailed(NewBaseResponse rawResp) {
                    BaseEvent event = new BaseEvent(rawResp.retcode, rawResp.retdesc, act);
                    controller.deal(event);
                }
            }.query(act, controller);
        } else {
            startPay(null);
        }
    }

    private void showPayFailDialogAndPay(String msg) {
        // Unlike the toast path, regular payment starts only after the user taps the button.
        TitleMessageFragment messageFragment = new TitleMessageFragment.Builder()
                .setMsg(msg)
                .setBtnContent("去操作")
                .setCallback(new TitleMessageFragment.ITitleMsgCallback() {
                    @Override
                    public void doneClick() {
                        startCommonPay();
                    }
                })
                .build();

        LogicUtil.showFragmentKeepAll(messageFragment, messageFragment.getClass().getSimpleName(), act);
    }

    /**
     * Shows a long toast and immediately switches to regular payment without waiting for the user.
     */
    private void showPayFailToastAndPay(String msg) {
        ToastUtil.show(act, msg, Toast.LENGTH_LONG);
        startCommonPay();
    }

    /**
     * Left button exits with `FC0000`; right button retries through `startPay`, so the upgrade
     * check runs again before the request is resent with `resp` as `repeatCallInfo`.
     */
    private void showUseCouponsFailDialog(final String msg, final JSONObject resp) {
        TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {

            @Override
            public String getLeft() {
                return act.getString(R.string.epaysdk_passwd_free_pay_cancel);
            }

            @Override
            public String getRight() {
                return act.getString(R.string.epaysdk_passwd_free_pay_continue);
            }

            @Override
            public void leftClick() {
                exit("FC0000", "用户手动退出该业务");
            }

            @Override
            public void rightClick() {
                startPay(resp);
            }

            @Override
            public String getMsg() {
                return msg;
            }

        }).show(act.getSupportFragmentManager(), "showUseCouponsFailDialog");
    }

    /**
     * Runs the regular `pay` controller and forwards its code and message to this controller,
     * tagging `event.obj` with `isPasswdFreePay` = 0 so the receiver can tell the result came from
     * the fallback.
     */
    private void startCommonPay() {
        ControllerRouter.route("pay", act, null, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {

                BaseEvent event = new BaseEvent(result.code, result.msg, act);
                JSONObject extraInfo = new JSONObject();
                LogicUtil.jsonPut(extraInfo, "isPasswdFreePay", 0);
                event.obj = extraInfo;

                controller.deal(event);
            }
        });
    }

    private void startFreePay() {
        //SDK整体降级，免密转普通支付
        if (isFreePayDemotion()) {
            return;
        }

        queryAndPay();
    }

    /**
     * Each attempt first routes through the `passwdFreePayUpgrade` controller. `FC2208` (the code
     * the upgrade guide's skip link passes to `presenter.exit`) switches to regular payment, and
     * `FC0000` exits. Any other code, including a completed upgrade, sends the password-free
     * request.
     */
    private void startPay(final JSONObject repeatCallInfo) {
        ControllerRouter.route("passwdFreePayUpgrade", act, null, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if ("FC2208".equals(result.code)) {
                    startCommonPay();
                } else if ("FC0000".equals(result.code)) {
                    exit(result.code, result.msg);
                } else {
                    passwdFreePay(repeatCallInfo);
                }
            }
        });
    }

    @Override
    public void execute() {
        startFreePay();
    }
}
