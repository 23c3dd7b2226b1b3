/*
 * Starts the flow for turning on password-free payment, choosing between an H5 page and the native
 * flow. `execute` hands off to the "h5c" route when demotion applies. Otherwise it calls
 * `preFetchOpenPasswdFreePayInfo`, after first querying the combination order for an e-wallet
 * merchant in open-and-pay mode. That request's callback sends two special retcodes to
 * short-password setup or risk verification. For valid info, `gotoOpenPage` picks a dialog
 * activity, a full activity or a silent default-open presenter from the controller's
 * isOpenAfterPay, isOpenAndPay and isOpenDefault flags. Outcomes go back to the controller as
 * BaseEvents through `controller.deal`.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.qconfig.PasswdFreePayDemotionConfig;
import com.netease.epay.sdk.base.ui.AbsPreCheckAction;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.biz.QueryCombinationEpayOrder;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.H5cRouteUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.passwdfreepay.OpenPasswdFreePayController;
import com.netease.epay.sdk.passwdfreepay.PasswdFreeOpenAndPayController;
import com.netease.epay.sdk.passwdfreepay.R;
import com.netease.epay.sdk.passwdfreepay.biz.VerifyRiskBiz;
import com.netease.epay.sdk.passwdfreepay.model.OpenBaseInfo;
import com.netease.epay.sdk.passwdfreepay.presenter.OpenPasswdFreePayPresenter;
import com.netease.epay.sdk.passwdfreepay.presenter.OpenPasswordFreePayAfterPayPresenter;
import com.netease.epay.sdk.passwdfreepay.util.PasswordFreePayCheckHelper;

import org.json.JSONObject;

public class PreFetchOpenPasswdFreePayInfoAction extends AbsPreCheckAction {
    /**
     * Narrowed copy of the constructor's controller; the cast throws ClassCastException if any
     * other BaseController subclass is passed in.
     */
    final OpenPasswdFreePayController controller;

    public PreFetchOpenPasswdFreePayInfoAction(SdkActivity act, BaseController controller) {
        super(act, controller);
        this.controller = (OpenPasswdFreePayController) controller;
    }

    @Override
    public void execute() {
        // The H5 demotion path needs all three conditions: not opening after a payment, demotion
        // switched on in config, and not a default opening. So after-pay and default-open flows
        // always stay native, whatever the config says.
        if (!controller.isOpenAfterPay
                && PasswdFreePayDemotionConfig.query().openDemotion()
                && !controller.isOpenDefault) {
            JSONObject callingParam;
            JSONObject p = new JSONObject();
            String url = H5cRouteUtil.getH5cUrl(act, "pay.passwdFree.open");
            // With no H5 URL for the scene, a tip is shown with code FC2204. It uses the
            // configured demotion tip, or the string resource when that is empty. The flow stops
            // here, and the dialog reports back to the controller when dismissed.
            if (TextUtils.isEmpty(url)) {
                String msg = PasswdFreePayDemotionConfig.query().getOpenDemotionTips();
                if (TextUtils.isEmpty(msg)) {
                    msg = act.getString(R.string.epaysdk_open_passwd_free_fail_tips);
                }
                showDialogTips("FC2204", msg);
                return;
            }
            // The route payload nests the scene under callingParam.h5cScene next to h5cUrl, using
            // the same scene key that looked up the URL.
            LogicUtil.jsonPut(p, "h5cUrl", url);
            callingParam = new JSONObject();
            LogicUtil.jsonPut(callingParam, "h5cScene", "pay.passwdFree.open");
            LogicUtil.jsonPut(p, "callingParam", callingParam);
            ControllerRouter.route("h5c", act, p, new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    // The H5 result's extra JSON travels on the event's obj, so the controller
                    // sees it along with code and message.
                    BaseEvent baseEvent = new BaseEvent(result.code, result.msg, act);
                    baseEvent.obj = result.otherParams;
                    controller.deal(baseEvent);
                }
            });
        } else {
            boolean isMerChantIsEwallet = BaseData.getBus().isMerChantEwallet();
            // In open-and-pay mode for an e-wallet merchant, the combination order must be queried
            // before prefetching. A failed query ends the flow with the server's retcode and
            // retdesc; a successful one continues exactly like the direct call below.
            if (controller.isOpenAndPay && isMerChantIsEwallet) {
                new QueryCombinationEpayOrder() {
                    @Override
                    protected void queryFailed(NewBaseResponse newBaseResponse) {
                        controller.deal(new BaseEvent(newBaseResponse.retcode, newBaseResponse.retdesc, act));
                    }

                    @Override
                    protected void querySuccess() {
                        preFetchOpenPasswdFreePayInfo();
                    }
                }.query(act, controller);
            } else {
                preFetchOpenPasswdFreePayInfo();
            }
        }
    }

    /**
     * Routes to "resetPwd" using the builder arguments (false, 2, true). On success it stores the
     * returned "psw" through controller.setA, when otherParams is present, and then reruns the
     * prefetch. Any retcode in the new response goes through the same callback checks again. On
     * failure it reports the route's code and message.
     */
    private void gotoSetShortPwd() {
        ControllerCallback controllerCallback = new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult controllerResult) {
                if (controllerResult.isSuccess) {
                    JSONObject jsonObject = controllerResult.otherParams;
                    if (jsonObject != null) {
                        controller.setA(jsonObject.optString("psw"));
                    }
                    preFetchOpenPasswdFreePayInfo();
                } else {
                    controller.deal(new BaseEvent(controllerResult.code, controllerResult.msg, act));
                }
            }
        };
        ControllerRouter.route("resetPwd", act,
                ControllerJsonBuilder.getResetPwdJsonForResult(false,
                        2, true), controllerCallback);
    }

    /**
     * Builds the prefetch request and handles every outcome of
     * open_passwd_free_pay_check_with_info.htm. The scene is picked in priority order:
     * isOpenAfterPay wins over isOpenAndPay, and neither set gives "openOnly". So a controller
     * with both flags true is sent as "payOpen", with the merchant's chosen payMethod and
     * quickPayId.
     */
    private void preFetchOpenPasswdFreePayInfo() {
        String bizScene;
        JSONObject params = new JsonBuilder().build();
        if (controller.isOpenAfterPay) {
            bizScene = "payOpen";
            LogicUtil.jsonPut(params, "payMethod", controller.merchantSelectedPayMethod);
            LogicUtil.jsonPut(params, "quickPayId",
                    controller.merchantSelectedQuickPayId);
        } else if (controller.isOpenAndPay) {
            bizScene = "openPay";
            LogicUtil.jsonPut(params, "payMethod", "none");
        } else {
            bizScene = "openOnly";
        }
        // The scene is written into the shared BaseData event info before that info is put into
        // params, so the request carries the current freePayType.
        BaseData.setDataEventInfo("freePayType", bizScene);
        LogicUtil.jsonPut(params, "dataEventInfo", BaseData.dataEventInfo);
        // The flag sent is the inverse of isOpenDefault: true for guided opening, false for
        // default opening.
        LogicUtil.jsonPut(params, "isOldMoudlePasswordFreeCheck", !controller.isOpenDefault);
        HttpClient.startRequest(
                "open_passwd_free_pay_check_with_info.htm",
                params,
                false,
                act,
                new AbsNetCallback<OpenBaseInfo>() {

                    @Override
                    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse newBaseResponse) {
                        // In after-pay mode the failure goes straight to the controller with no
                        // dialog. Other modes show a dialog with the server's retdesc, or the
                        // built-in fallback text when retdesc is empty.
                        if (exitToPayAbnormal(newBaseResponse.retcode, newBaseResponse.retdesc)) {
                            return;
                        }
                        String msg = newBaseResponse.retdesc;
                        if (TextUtils.isEmpty(msg)) {
                            msg = "网易支付免密能力尚在测试阶段，未对全部用户开放，敬请期待！";
                        }
                        showDialogTips(newBaseResponse.retcode, msg);
                    }

                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse newBaseResponse) {
                        // Returning true marks the failure as handled here; every other retcode
                        // falls through to the base class handling. Code 069045 leads to
                        // short-password setup.
                        if (TextUtils.equals(newBaseResponse.retcode, "069045")) {
                            gotoSetShortPwd();
                            return true;
                        } else if (TextUtils.equals(newBaseResponse.retcode, "069044")) {
                            // For code 069044 in plugin mode, risk verification runs and its
                            // result is reported as FC2205 with the failure text, or as 000000
                            // with the success text. Without plugin mode, open-and-pay hands over
                            // to the registered "passwdFreeOpenAndPay" controller, which does
                            // nothing if that controller is not registered. Other modes report
                            // 000000 at once.
                            if (ControllerRouter.supportPluginMode()) {
                                new VerifyRiskBiz().execute(act, new VerifyRiskBiz.Callback() {
                                    @Override
                                    public void onError(NewBaseResponse response) {
                                        BaseEvent baseEvent = new BaseEvent(
                                                "FC2205",
                                                act.getString(R.string.epaysdk_open_fail), act);
                                        controller.deal(baseEvent);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        BaseEvent baseEvent = new BaseEvent(
                                                "000000",
                                                act.getString(R.string.epaysdk_open_success), act);
                                        controller.deal(baseEvent);
                                    }
                                });
                            } else {
                                if (controller.isOpenAndPay) {
                                    PasswdFreeOpenAndPayController passwdFreeOpenAndPayController =
                                            (PasswdFreeOpenAndPayController) ControllerRouter.getController("passwdFreeOpenAndPay");
                                    if (passwdFreeOpenAndPayController != null) {
                                        passwdFreeOpenAndPayController.toPasswdFreePay(act, controller);
                                    }
                                } else {
                                    BaseEvent baseEvent = new BaseEvent(
                                            "000000",
                                            act.getString(R.string.epaysdk_open_success), act);
                                    controller.deal(baseEvent);
                                }
                            }
                            return true;
                        } else {
                            return super.parseFailureBySelf(newBaseResponse);
                        }
                    }

                    @Override
                    public OpenBaseInfo onBodyJson(String bodyJson) {
                        try {
                            // Coupon type and ids are pulled from the raw body before it is parsed
                            // and stored on the open-and-pay controller, if one is registered. Any
                            // exception is reported under EP2115 and never blocks the normal
                            // parsing at the end.
                            PasswordFreePayCheckHelper.extractPasswordFreePayCouponInfo(bodyJson,
                                    (couponType, couponIdList) -> {
                                        PasswdFreeOpenAndPayController passwdFreeOpenAndPayController =
                                                (PasswdFreeOpenAndPayController) ControllerRouter.getController("passwdFreeOpenAndPay");
                                        if (passwdFreeOpenAndPayController != null) {
                                            passwdFreeOpenAndPayController.couponIdList = couponIdList;
                                            passwdFreeOpenAndPayController.couponType = couponType;
                                        }
                                    });
                        } catch (Exception e) {
                            ExceptionUtil.handleException(e, "EP2115");
                        }

                        return super.onBodyJson(bodyJson);
                    }

                    @Override
                    public void success(FragmentActivity a, OpenBaseInfo info) {
                        // Data that fails `validateForOpen` ends the flow with FC2203. After-pay
                        // mode returns it to the controller; other modes upload EP2101 and exit
                        // the SDK through `failCallback`.
                        if (OpenBaseInfo.validateForOpen(info)) {
                            gotoOpenPage(info);
                        } else {// 数据有误
                            if (exitToPayAbnormal("FC2203", "服务器返回数据有误")) {
                                return;
                            }
                            ExceptionUtil.uploadSentry("EP2101");
                            ExitUtil.failCallback("FC2203", "服务器返回数据有误");
                        }
                    }
                }
        );
    }

    /**
     * Returns true only in after-pay mode, after it has already sent the code and message to the
     * controller. Callers must then return without showing any UI of their own.
     */
    private boolean exitToPayAbnormal(String code, String message) {
        if (controller.isOpenAfterPay) {
            //以异常形式返回
            controller.deal(new BaseEvent(code, message, act));
            return true;
        }
        return false;
    }

    /**
     * Opening is silent only when the controller asks for a default opening and the server does
     * not require the guide popup; needPopGuide true always forces the visible page.
     */
    private boolean shouldOpenPasswdFreePayDefault(OpenBaseInfo info) {
        return controller.isOpenDefault && !info.needPopGuide;
    }

    /**
     * Mode to screen: after-pay always uses the dialog activity. Open-and-pay uses the silent open
     * or the dialog activity. Open-only uses the silent open or the full-screen activity. In every
     * branch the current activity is finished afterwards.
     */
    private void gotoOpenPage(OpenBaseInfo info) {
        if (controller.isOpenAfterPay) {
            OpenPasswdFreePayDialogActivity.startActivity(act, info);
        } else if (controller.isOpenAndPay) { // 开通并支付免密
            if (shouldOpenPasswdFreePayDefault(info)) {
                openAndPayPasswdFreeDefault(info);
            } else {
                OpenPasswdFreePayDialogActivity.startActivity(act, info);
            }
        } else {
            if (shouldOpenPasswdFreePayDefault(info)) {
                openPasswdFreePayDefault(info);
            } else {
                OpenPasswdFreePayActivity.startActivity(act, info);
            }
        }
        act.finish();
    }

    /**
     * Silent open for open-and-pay uses the after-pay presenter, while `openPasswdFreePayDefault`
     * uses the plain one. Both tag the guide type as "default" and pass controller.getA() to open.
     */
    private void openAndPayPasswdFreeDefault(OpenBaseInfo info) {
        BaseData.setDataEventInfo("freePayOpenGuideType", "default");
        OpenPasswordFreePayAfterPayPresenter presenter = new OpenPasswordFreePayAfterPayPresenter(new OpenPasswdFreePayDefaultView(act));
        presenter.setOpenBaseInfo(info);
        presenter.open(controller.getA());
    }

    private void openPasswdFreePayDefault(OpenBaseInfo info) {
        BaseData.setDataEventInfo("freePayOpenGuideType", "default");
        OpenPasswdFreePayPresenter presenter = new OpenPasswdFreePayPresenter(new OpenPasswdFreePayDefaultView(act));
        presenter.setOpenBaseInfo(info);
        presenter.open(controller.getA());
    }

    /**
     * The dialog callback ignores its own arguments and reports the code and message this method
     * was given.
     */
    private void showDialogTips(String code, String message) {
        String finalMessage = message;
        LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(code, finalMessage, (c, m) -> {
            controller.deal(new BaseEvent(code, finalMessage, act));
        }), act);
    }
}
