/*
 * Loads the card list and amount limits for the deposit or withdraw home, stores them in the
 * static BaseData and DWData fields, and then opens DepositWithdrawActivity. The request URL
 * depends on the business type. A deposit then makes a second request for the charge quota, whose
 * values are passed as intent extras, while a withdraw goes straight on. responseSucc sets the
 * starting card index in DepositWithdrawController.lastCheckIndex, starts the screen and finishes
 * the calling activity.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.depositwithdraw.model.DWData;
import com.netease.epay.sdk.depositwithdraw.model.GetQuota;
import com.netease.epay.sdk.depositwithdraw.model.WalletCard;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class DepositWithdrawHomeRequest {

    /**
     * Card to preselect; when it is null or empty, or no card matches it, selection starts at
     * index 0.
     */
    private String quickPayId;
    private SdkActivity actv;

    public DepositWithdrawHomeRequest(SdkActivity actv, String quickPayId) {
        this.actv = actv;
        this.quickPayId = quickPayId;
    }

    public void execute() {
        JSONObject jsonObject = new JsonBuilder()
                .addBizType()
                .build();
        // The URL stays empty for business types other than 2 and 3.
        String url = "";
        if (CoreData.biz.type() == 2) {
            url = "get_charge_quickPay_list.htm";
        } else if (CoreData.biz.type() == 3) {
            url = "get_withdraw_quickPay_list.htm";
        }
        // The same flag is passed to the quota request, so both calls use the same loading
        // setting.
        boolean isLoading = CoreData.isOnWalletMode
                || !AppUtils.isEpayApp(actv);// 独立模式有loading,esdk无loading
        HttpClient.startRequest(url, jsonObject, true, actv, new NetCallback<WalletCard>() {
            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // The start broadcast is sent here as well as on success, so listeners get it
                // whatever the outcome. The result of DWHomeErrorDeal is returned unchanged.
                LocalBroadcastManager.getInstance(DepositWithdrawHomeRequest.this.actv).sendBroadcast(new Intent("com.netease.epay.sdk.pay.start"));
                return DWHomeErrorDeal.newInstance().deal(DepositWithdrawHomeRequest.this.actv, response);
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity,NewBaseResponse response) {
                // After the default handling, the server code and message are forwarded to the dw
                // controller as a BaseEvent.
                super.onUnhandledFail(activity,response);
                DepositWithdrawController controller = (DepositWithdrawController) ControllerRouter.getController("dw");
                if (controller != null) {
                    controller.deal(new BaseEvent(response.retcode, response.retdesc,
                            DepositWithdrawHomeRequest.this.actv));
                }
            }

            @Override
            public void success(FragmentActivity activity,WalletCard walletCard) {
                //Model层
                BaseData.cardInfos = walletCard.cardInfos;
                DWData.note = walletCard.note;
                // Amount strings are turned into BigDecimal by LogicUtil; DepositWithdrawActivity
                // reads canWithdrawAmount for the tip and the withdraw-all link.
                DWData.minAmount = LogicUtil.getBigDecimalFromString(walletCard.minAmount);
                DWData.canWithdrawAmount = LogicUtil.getBigDecimalFromString(walletCard.canWithdrawAmount);
                DWData.limitPerDeal = LogicUtil.getBigDecimalFromString(walletCard.limitPerDeal);
                DWData.withdrawHandFee = LogicUtil.getBigDecimalFromString(walletCard.handleFee);
                DWData.validateType = walletCard.validateType;
                // The short password flag is true only when validateType is exactly "shortPwd".
                BaseData.hasShortPwd = "shortPwd".equals(DWData.validateType);
                BaseData.accountMobile = walletCard.mobilePhone;

                //View分发
                if (CoreData.biz.type() == 3) { //提现:不用查询可充值金额，直接跳转
                    responseSucc(null);
                } else { //充值：查询可充值金额
                    queryDepositQuota(isLoading);
                }

            }

        }, isLoading);
    }

    /**
     * Fetches the deposit quota without the flag passed as true to the card-list request. Any
     * failure or missing quota still opens the screen, with a bundle of four null values.
     */
    private void queryDepositQuota(boolean isLoading) {
        HttpClient.startRequest("get_charge_quota.htm", new JsonBuilder().build(), false, actv, new NetCallback<GetQuota>() {

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // 当次失败不处理
                responseSucc(getBundle(null, null, null, null));
                // Returning true marks the failure as handled here.
                return true;
            }

            @Override
            public void success(FragmentActivity activity,GetQuota getQuota) {

                if (getQuota != null && getQuota.chargeQuota != null) {
                    GetQuota.ChargeQuota quota = getQuota.chargeQuota;
                    responseSucc(getBundle(quota.totalQuota, quota.totalQuotaDesc, quota.restQuota, quota
                            .restQuotaDesc));
                } else {
                    responseSucc(getBundle(null, null, null, null));
                }
            }

        }, isLoading);
    }

    /**
     * Resets the index to -1, then sets it to 0 when cards exist, and scans for a card whose
     * quickPayId matches. For example, with ids A, B, C and quickPayId B, the index becomes 1.
     */
    private void responseSucc(Bundle quotaBundle) {
        LocalBroadcastManager.getInstance(actv).sendBroadcast(new Intent("com.netease.epay.sdk.pay.start"));
        DepositWithdrawController.lastCheckIndex = -1;
        if (Card.hasCards()) {
            DepositWithdrawController.lastCheckIndex = 0;
            if (!TextUtils.isEmpty(quickPayId)) {
                for (int i = 0; i < Card.cardsLength(); i++) {
                    if (quickPayId.equals(Card.getSelectedCardBankQuickPayId(i))) {
                        DepositWithdrawController.lastCheckIndex = i;
                        break;
                    }
                }
            }
            //如果不可用就置为-1
            if (!Card.isSelectedCardUsable(0)) {
                DepositWithdrawController.lastCheckIndex = -1;
            }
        }

        Intent intent = new Intent(actv, DepositWithdrawActivity.class);
        // CLEAR_TOP clears any activities above an existing instance of the screen in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (quotaBundle != null) {
            intent.putExtras(quotaBundle);
        }
        actv.startActivity(intent);
        // The calling activity finishes after starting the screen, so it does not stay in the back
        // stack.
        actv.finish();
    }

    /**
     * Stores the four quota values under fixed keys; null values are stored as null.
     */
    private Bundle getBundle(String totalQuota, String totalQuotaDesc, String restQuota, String restQuotaDesc) {
        Bundle quotaBundle = new Bundle();
        quotaBundle.putString("totalQuota", totalQuota);
        quotaBundle.putString("totalQuotaDesc", totalQuotaDesc);
        quotaBundle.putString("restQuota", restQuota);
        quotaBundle.putString("restQuotaDesc", restQuotaDesc);
        return quotaBundle;
    }

}
