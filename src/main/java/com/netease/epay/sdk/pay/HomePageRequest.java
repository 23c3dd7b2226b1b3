/*
 * Loads the order's amounts and pay methods and stores them in the static BaseData and PayData.
 * execute() calls get_pay_method.htm, adding the pay controller's quickPayId and payMethodJson
 * when a controller is registered. On success, fill() copies the answer and PayingActivity shows
 * the pay screen. On an unhandled failure the default handling runs, then the controller ends the
 * flow. fill() is static and works on any HomeData.
 */
package com.netease.epay.sdk.pay;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.PayCard;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * Loads the cashier's home data for the order (its amount and the account's pay methods) into
 * PayData, picks the method the merchant asked for when it can pay, and shows the pay screen.
 * A refused request ends the pay flow with the server's answer.
 */
public class HomePageRequest {
    private final PayingActivity activity;

    public HomePageRequest(PayingActivity activity) {
        this.activity = activity;
    }

    public void execute() {
        // May be null; the request then goes without quickPayId and payMethodJson, and a failure
        // is not passed on.
        final PayController controller = (PayController) ControllerRouter.getController("pay");
        JSONObject params = new JsonBuilder().addBizType().build();
        if (controller != null) {
            LogicUtil.jsonPut(params, "quickPayId", controller.quickPayId);
            LogicUtil.jsonPut(params, "payMethodJson", controller.payMethodJson);
        }
        HttpClient.startRequest("get_pay_method.htm", params, false, activity, new NetCallback<HomeData>() {
            @Override
            public void success(FragmentActivity act, HomeData data) {
                fill(data, controller);
                activity.showCurrentPayFragment();
            }

            @Override
            public void onUnhandledFail(FragmentActivity act, NewBaseResponse response) {
                // The default failure handling runs first, then the controller receives the
                // response as an event.
                super.onUnhandledFail(act, response);
                if (controller != null) {
                    controller.deal(new BaseEvent(response, act));
                }
            }
        });
    }

    public static void fill(HomeData data, PayController controller) {
        // An empty orderAmount keeps the previous BaseData.orderAmount; a non-numeric one throws
        // NumberFormatException from BigDecimal.
        if (!TextUtils.isEmpty(data.orderAmount)) {
            BaseData.orderAmount = new BigDecimal(data.orderAmount);
        }
        // Read after orderAmount is set, so the fallback is this answer's amount: orderAmount
        // "10.00" with an empty originalAmount gives 10.00 for both.
        BaseData.originalAmount = !TextUtils.isEmpty(data.originalAmount) ? new BigDecimal(data.originalAmount) : BaseData.orderAmount;
        BaseData.accountState = data.accountState;
        BaseData.cardInfos = data.cardInfos;
        PayData.payMethods = data.payMethods;
        PayData.balanceInfo = data.balanceInfo;
        PayData.ebankInfo = data.ebankInfo;
        PayData.prepayInfo = data.prepayInfo;
        PayData.installmentInfo = data.installmentInfo;
        PayData.deduction = data.deduction;
        PayData.newBindCardInfo = data.newBindCardInfo;
        PayData.firstBindCardInfos = data.firstBindCardInfos;
        PayData.specificCardInfos = data.specificCardInfos;
        PayData.promoteLimitDto = data.promoteLimitDto;
        PayData.openPasswordFreeInfo = data.openPasswordFreeInfo;
        PayData.switchAccountPermit = data.switchAccountPermit;
        PayData.accountShowName = data.accountShowName;
        PayData.isOpenFingerprintPay = data.isOpenFingerprintPay;
        PayData.isCanUseFingerprintPay = data.isCanUseFingerprintPay;
        PayData.isCanSetFingerprintPay = data.isCanSetFingerprintPay;

        // The merchant's choice is taken only when that method can pay; otherwise (or when the
        // chooser is forced) the user picks from the chooser.
        PayData.nowPayChooser = null;
        if (controller == null || controller.foceToPayChooser) {
            return;
        }
        if ("quickpay".equals(controller.merchantSelectedPayMethod) && data.cardInfos != null) {
            // The loop does not stop at a match: if several usable cards share the quick-pay id,
            // the last one is chosen, and a card that is not usable is never taken.
            for (PayCard card : data.cardInfos) {
                if (TextUtils.equals(card.getBankQuickPayId(), controller.merchantSelectedQuickPayId) && card.isUsable()) {
                    PayData.nowPayChooser = card;
                }
            }
        } else if ("balance".equals(controller.merchantSelectedPayMethod)
                && data.balanceInfo != null && data.balanceInfo.isUsable()) {
            // Balance is taken only when the answer has balance info and that balance is usable;
            // any other method name leaves nowPayChooser null.
            PayData.nowPayChooser = data.balanceInfo;
        }
    }
}
