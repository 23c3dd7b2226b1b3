/*
 * Presenter for the password-free payment opening screen. requestData takes an OpenBaseInfo from
 * the hosting activity's Intent and hands it to the view. open sends the encrypted password, the
 * payment-order ids and the chosen limit code to the server, then reports success or failure
 * through the controller. The payment order and the limit come from the activity when it
 * implements the listener interfaces; otherwise they fall back to the defaults in openBaseInfo.
 * Every public action first calls isAbnormalExit, which ends the whole flow with a failure
 * callback when the view or its activity is gone.
 */
package com.netease.epay.sdk.passwdfreepay.presenter;

import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.passwdfreepay.OpenPasswdFreePayController;
import com.netease.epay.sdk.passwdfreepay.PasswdFreeOpenAndPayController;
import com.netease.epay.sdk.passwdfreepay.R;
import com.netease.epay.sdk.passwdfreepay.biz.VerifyRiskBiz;
import com.netease.epay.sdk.passwdfreepay.model.DefaultPaySequence;
import com.netease.epay.sdk.passwdfreepay.model.OpenBaseInfo;
import com.netease.epay.sdk.passwdfreepay.model.OpenResponseInfo;
import com.netease.epay.sdk.passwdfreepay.model.PasswdFreePayInfo;
import com.netease.epay.sdk.passwdfreepay.model.PayLimitInfo;
import com.netease.epay.sdk.passwdfreepay.ui.IOpenPasswdFreePayView;
import com.netease.epay.sdk.passwdfreepay.ui.IPayLimitListener;
import com.netease.epay.sdk.passwdfreepay.ui.IPaySequenceListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenPasswdFreePayPresenter implements IOpenPasswdFreePayPresenter {

    final IOpenPasswdFreePayView openPasswdFreePayView;
    final OpenPasswdFreePayController controller;
    /**
     * Assigned by requestData or setOpenBaseInfo, and read by all the sequence and limit helpers;
     * while it is null, they produce empty or null results.
     */
    private OpenBaseInfo openBaseInfo;
    /**
     * Only setOpenBaseInfo assigns this. Once it is set, it takes priority over the activity's own
     * selection.
     */
    private PayLimitInfo payLimitInfo;

    public OpenPasswdFreePayPresenter(IOpenPasswdFreePayView openPasswdFreePayView) {
        this.openPasswdFreePayView = openPasswdFreePayView;
        // The controller's isOpenAndPay and isOpenAfterPay flags decide how success and failure
        // are reported below.
        this.controller = (OpenPasswdFreePayController) ControllerRouter.getController(
                "openPasswdFreePay");
    }


    @Override
    public void requestData() {
        if (isAbnormalExit()) {
            return;
        }

        Intent intent = openPasswdFreePayView.getFragmentActivity().getIntent();
        // Without an Intent there is no data to show, so the whole flow is failed instead of
        // rendering an empty screen.
        if (intent == null) {
            ExceptionUtil.uploadSentry("EP2104");
            ExitUtil.failCallback("FC2201", "SDK\u5185\u90e8\u51fa\u73b0\u9519\u8bef\u9000\u51fa");
            return;
        }

        // If the extra is absent, null is stored and passed to refreshView. requestData does not
        // choose a payment limit.
        OpenBaseInfo openBaseInfo = (OpenBaseInfo) intent.getSerializableExtra("extra_key_base_pay_info");
        this.openBaseInfo = openBaseInfo;
        openPasswdFreePayView.refreshView(openBaseInfo);
    }

    @Override
    public void open(String payPwdAes) {
        if (isAbnormalExit()) {
            return;
        }

        final JSONObject jo = new JsonBuilder().build();
        // The password and challenge type are sent only together, and only when a password was
        // given.
        if (!TextUtils.isEmpty(payPwdAes)) {
            LogicUtil.jsonPut(jo, "payPwdAes", payPwdAes);
            LogicUtil.jsonPut(jo, "challengeType", "paypwd");
        }

        // Sends the payment-order ids resolved by getPaySequence; this is an empty array when
        // neither the activity nor openBaseInfo supplies any.
        LogicUtil.jsonPut(jo, "defaultPaySequence", new JSONArray(getPaySequence()));

        // quotaCode is omitted when no limit can be resolved.
        final PayLimitInfo payLimitInfo = getPayLimitInfo();
        if (payLimitInfo != null) {
            LogicUtil.jsonPut(jo, "quotaCode", payLimitInfo.id);
        }

        HttpClient.startRequest("open_passwd_free_pay.htm", jo, false, openPasswdFreePayView.getFragmentActivity(), new AbsNetCallback<OpenResponseInfo>() {
            @Override
            public void success(FragmentActivity activity, final OpenResponseInfo openBaseInfo) {
                // In plugin mode, a risk check must pass before the opening is completed. A risk
                // error is reported just like a failed opening.
                if (ControllerRouter.supportPluginMode()) {
                    new VerifyRiskBiz().execute(activity, new VerifyRiskBiz.Callback() {
                        @Override
                        public void onSuccess() {
                            finishOpenPasswdFreePay(activity, openBaseInfo);
                        }

                        @Override
                        public void onError(NewBaseResponse baseResponse) {
                            onOpenFail(activity);
                        }
                    });
                } else {
                    finishOpenPasswdFreePay(activity, openBaseInfo);
                }
            }

            // The error code depends on whether opening is combined with payment. When opening
            // follows a payment, no toast is shown; instead a "fail" status is attached so the
            // caller can react.
            private void onOpenFail(FragmentActivity activity) {
                String openAndPayCode = controller.isOpenAndPay ? "FC22A1" : "FC2205";
                BaseEvent baseEvent = new BaseEvent(openAndPayCode, activity.getString(R.string.epaysdk_open_fail), activity);

                if (!controller.isOpenAfterPay) {
                    ToastUtil.show(activity, R.string.epaysdk_open_fail);
                } else {
                    JSONObject object = new JSONObject();
                    LogicUtil.jsonPut(object, "passwdFreePayStatus", "fail");
                    baseEvent.obj = object;
                }
                controller.deal(baseEvent);
            }

            // Both unhandled server failures and risk blocks end in the same failure report.
            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse baseResponse) {
                onOpenFail(activity);
            }

            @Override
            public void onRiskBlock(FragmentActivity activity, NewBaseResponse baseResponse) {
                onOpenFail(activity);
            }
        });
    }

    @Override
    public void exit() {
        if (isAbnormalExit()) {
            return;
        }

        // The flag is set before the request. The request has no callback, so its result is never
        // awaited.
        BaseData.hasRejectFreePay = true;
        HttpClient.startRequest("reject_free_pay.htm", new JsonBuilder().build(), false, openPasswdFreePayView.getFragmentActivity(),
                null, false);
        // The screen is closed before the controller receives the user-exit event.
        openPasswdFreePayView.finishActivity();
        controller.deal(new BaseEvent("FC0000", "\u7528\u6237\u624b\u52a8\u9000\u51fa\u8be5\u4e1a\u52a1"));
    }


    @Override
    public PayLimitInfo getPayLimitInfo() {
        if (this.payLimitInfo != null) {
            return this.payLimitInfo;
        }

        if (openPasswdFreePayView == null || !(openPasswdFreePayView.getFragmentActivity() instanceof IPayLimitListener)) {
            return null;
        }

        return ((IPayLimitListener) openPasswdFreePayView.getFragmentActivity()).getPayLimitInfo();
    }

    /**
     * Selects the first limit flagged isChoose, or else the first in the list. For example, [A,
     * B(isChoose)] gives B, and [A, B] with no flags gives A. A null or empty list leaves any
     * earlier selection in place.
     */
    public void setOpenBaseInfo(OpenBaseInfo openBaseInfo) {
        this.openBaseInfo = openBaseInfo;
        if (openBaseInfo != null && openBaseInfo.payLimitInfoList != null && !openBaseInfo.payLimitInfoList.isEmpty()) {

            for (PayLimitInfo payLimitInfo : openBaseInfo.payLimitInfoList) {
                if (payLimitInfo.isChoose) {
                    this.payLimitInfo = payLimitInfo;
                    return;
                }
            }

            this.payLimitInfo = openBaseInfo.payLimitInfoList.get(0);
        }
    }

    @Override
    public List<String> getPaySequence() {
        if (openPasswdFreePayView == null || !(openPasswdFreePayView.getFragmentActivity() instanceof IPaySequenceListener)) {
            return getDefaultPaySequence();
        }

        List<DefaultPaySequence> sequence = ((IPaySequenceListener) openPasswdFreePayView.getFragmentActivity()).getPaySequence();
        if (sequence != null && sequence.size() > 0) {
            return collectPaySequence(sequence);
        }

        return getDefaultPaySequence();
    }

    @Override
    public DefaultPaySequence getDefaultOnlyPaySequence() {
        // A result is returned only when exactly one default entry exists; zero or several entries
        // give null.
        if (openBaseInfo != null &&
                openBaseInfo.passwdFreePayInfo != null &&
                openBaseInfo.passwdFreePayInfo.defaultPaySequenceList != null &&
                openBaseInfo.passwdFreePayInfo.defaultPaySequenceList.size() == 1) {
            return openBaseInfo.passwdFreePayInfo.defaultPaySequenceList.get(0);
        }

        return null;
    }

    @Override
    public void showPaySequence() {
        if (openPasswdFreePayView == null || !(openPasswdFreePayView.getFragmentActivity() instanceof IPaySequenceListener)) {
            return;
        }

        IPaySequenceListener listener = (IPaySequenceListener) openPasswdFreePayView.getFragmentActivity();
        // The activity's own order is shown if it has one. Otherwise the defaults are shown, even
        // when that list is empty. Nothing is shown when openBaseInfo lacks them.
        if (listener.getPaySequence() != null && listener.getPaySequence().size() > 0) {
            listener.showPaySequence(listener.getPaySequence());
        } else if (openBaseInfo != null && openBaseInfo.passwdFreePayInfo != null &&
                openBaseInfo.passwdFreePayInfo.defaultPaySequenceList != null) {
            ((IPaySequenceListener) openPasswdFreePayView.getFragmentActivity()).showPaySequence(openBaseInfo.passwdFreePayInfo.defaultPaySequenceList);
        }
    }

    /**
     * 功能描述：收集默认顺序中的id
     *
     * @param defaultSequence
     * @return List<String>
     */
    @Override
    public void showPayLimit() {
        // The picker receives the full limit list together with the current choice from
        // getPayLimitInfo, which may be null.
        if (openPasswdFreePayView == null || !(openPasswdFreePayView.getFragmentActivity() instanceof IPayLimitListener)
                || openBaseInfo == null || openBaseInfo.payLimitInfoList == null) {
            return;
        }
        ((IPayLimitListener) openPasswdFreePayView.getFragmentActivity()).showPayLimit(openBaseInfo.payLimitInfoList, getPayLimitInfo());
    }

    /**
     * Maps each entry to its id, keeping the order. A null input gives an empty list rather than
     * null.
     */
    private List<String> collectPaySequence(List<DefaultPaySequence> defaultSequence) {
        if (defaultSequence == null) {
            return new ArrayList<>();
        }
        List<String> payWayIdList = new ArrayList<>();
        for (DefaultPaySequence sequence : defaultSequence) {
            payWayIdList.add(sequence.id);
        }
        return payWayIdList;
    }

    private List<String> getDefaultPaySequence() {
        // Each missing level of the data gives an empty list, so callers never receive null.
        if (openBaseInfo == null || openBaseInfo.passwdFreePayInfo == null || openBaseInfo.passwdFreePayInfo.defaultPaySequenceList == null) {
            return new ArrayList<>();
        }

        return collectPaySequence(openBaseInfo.passwdFreePayInfo.defaultPaySequenceList);
    }

    private void finishOpenPasswdFreePay(FragmentActivity activity, final OpenResponseInfo openBaseInfo) {
        // When opening is combined with payment, control passes to the combined controller, which
        // goes on to pay. No success event is sent from here, and nothing happens if that
        // controller is not registered.
        if (controller.isOpenAndPay) {
            PasswdFreeOpenAndPayController passwdFreeOpenAndPayController = (PasswdFreeOpenAndPayController) ControllerRouter.getController("passwdFreeOpenAndPay");
            if (passwdFreeOpenAndPayController != null) {
                passwdFreeOpenAndPayController.toPasswdFreePay(activity, controller);
            }
            return;
        }

        BaseEvent baseEvent = new BaseEvent("000000", activity.getString(R.string.epaysdk_open_success), activity);
        JSONObject object = new JSONObject();

        // When opening follows a payment, the server-reported status is passed on. Otherwise the
        // view shows the opened state, and isOpenStatus is set to 1 along with a success toast.
        if (controller.isOpenAfterPay) {
            LogicUtil.jsonPut(object, "passwdFreePayStatus", openBaseInfo.passwdFreePayStatus);
        } else {
            openPasswdFreePayView.showOpenStatus();
            LogicUtil.jsonPut(object, "isOpenStatus", 1);
            if (!controller.isOpenAndPay) {
                ToastUtil.show(activity, R.string.epaysdk_open_success);
            }
        }

        // The server's opening id is attached in both cases.
        LogicUtil.jsonPut(object, "passwdFreePayId", openBaseInfo.passwdFreePayId);
        baseEvent.obj = object;
        controller.deal(baseEvent);
    }

    /**
     * Returns true after failing the whole flow when the view or its activity is gone; callers
     * must stop at once.
     */
    boolean isAbnormalExit() {
        if (openPasswdFreePayView == null || openPasswdFreePayView.getFragmentActivity() == null) {
            ExceptionUtil.uploadSentry("EP2103");
            ExitUtil.failCallback("FC2201", "SDK\u5185\u90e8\u51fa\u73b0\u9519\u8bef\u9000\u51fa");
            return true;
        }
        return false;
    }
}
