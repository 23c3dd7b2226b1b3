/*
 * Carries a payment flow's state between screens: the channel screen to load and its data, order
 * and product details, and the client-side result. Fields are filled either from an Intent or
 * through chained setters that return this. fillBundle writes them back but skips empty strings,
 * negative balances and a missing activity, so the reading constructor falls back to its defaults.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.PaymentResult;

public class PaymentIntentData extends BaseLoginData {

    public PayChannelData2 activityData;
    public ActivityLauncher.ActivityName activityType;
    public String orderId;
    public int clientPayStatus;
    public String resultReason;
    public PaymentResult paymentResult;
    public String productName;
    public String price;
    /**
     * Non-null by default; the Intent constructor also falls back to "" when the extra is missing.
     */
    public String channelKey = "";
    public boolean oneStepPayment;
    public String extQrCodeOrderSn;
    public String extQrCodePayMessage;
    /**
     * Stays null when no non-negative balance was passed.
     */
    public Integer depositSuccessBalance;
    /**
     * fillBundle doesn't write this field, so an object rebuilt from an Intent starts with true
     * here, and with false for showResultPage.
     */
    public boolean shouldQueryResult = true;
    public boolean showResultPage;

    public PaymentIntentData(Intent intent) {
        super(intent);

        // A missing extra gives -1, and values()[-1] throws, so the catch leaves activityType null
        // and activityData is then not read.
        int ordinal = intent.getIntExtra(IntentExtraKey.ACTIVITY2LOAD.ordinalText(), -1);
        try {
            activityType = ActivityLauncher.ActivityName.values()[ordinal];
        } catch (Exception e) {
            activityType = null;
        }
        if (activityType != null) {
            activityData = new PayChannelData2(intent);
        }

        orderId = getString(intent, IntentExtraKey.ORDER_ID);
        // This is -1 when the extra is missing.
        clientPayStatus = getInt(intent, IntentExtraKey.CLIENT_PAY_STATUS);
        resultReason = getString(intent, IntentExtraKey.RESULT_REASON);
        int resultOrdinal = getInt(intent, IntentExtraKey.RESULT_PAYMENT_CLIENT_DETAIL);
        // An out-of-range or missing (-1) ordinal maps to PAY_CHANNEL_UNKNOWN rather than
        // throwing.
        paymentResult = (resultOrdinal >= 0 && resultOrdinal < PaymentResult.values().length) ? PaymentResult.values()[resultOrdinal] : PaymentResult.PAY_CHANNEL_UNKNOWN;
        productName = getString(intent, IntentExtraKey.PRODUCT_NAME);
        price = getString(intent, IntentExtraKey.PRICE);
        channelKey = getStringOrDefault(intent, IntentExtraKey.CHANNEL_KEY, "");
        oneStepPayment = getBooleanExtra(intent, IntentExtraKey.IS_ONE_STEP_PAYMENT);
        extQrCodeOrderSn = getString(intent, IntentExtraKey.EXT_QR_CODE_ORDER_SN);
        extQrCodePayMessage = getString(intent, IntentExtraKey.EXT_QR_CODE_PAY_MESSAGE);
        // -1 marks a missing extra, so only values of zero or above are boxed into
        // depositSuccessBalance.
        int depositSuccessBalanceTmp = getInt(intent, IntentExtraKey.DEPOSIT_SUCCESS_BALANCE);
        if (depositSuccessBalanceTmp >= 0) {
            depositSuccessBalance = depositSuccessBalanceTmp;
        }
    }

    /**
     * Copies only the base login data; payment fields start at their declared defaults, for
     * example channelKey "" and shouldQueryResult true.
     */
    public PaymentIntentData(BaseLoginData baseLoginData) {
        super(baseLoginData);
    }

    public PaymentIntentData setPayResult(int clientPayStatus, PaymentResult paymentClientDetail, String reason) {
        this.clientPayStatus = clientPayStatus;
        this.paymentResult = paymentClientDetail;
        this.resultReason = reason;
        return this;
    }

    public PaymentIntentData setActivity(ActivityLauncher.ActivityName id, PayChannelData2 data) {
        this.activityType = id;
        this.activityData = data;
        return this;
    }

    public PaymentIntentData setDepositBalance(Integer depositSuccessBalance) {
        this.depositSuccessBalance = depositSuccessBalance;
        return this;
    }

    public PaymentIntentData setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public PaymentIntentData setChannelKey(String channelKey) {
        this.channelKey = channelKey;
        return this;
    }

    public PaymentIntentData setExtQrCode(String orderSn, String payMessage) {
        this.extQrCodeOrderSn = orderSn;
        this.extQrCodePayMessage = payMessage;
        return this;
    }

    public PaymentIntentData setProduct(String productName, String price, String channelKey, boolean oneStepPayment) {
        this.productName = productName;
        this.price = price;
        this.channelKey = channelKey;
        this.oneStepPayment = oneStepPayment;
        return this;
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        super.fillBundle(bundle);

        // The activity ordinal is written only together with activityData, so a type set with null
        // data is lost and reads back as null.
        if (activityData != null) {
            activityData.fillBundle(bundle);
            bundle.putInt(IntentExtraKey.ACTIVITY2LOAD.ordinalText(), (activityType != null ? activityType.ordinal() : -1));
        }
        if (!TextUtils.isEmpty(orderId)) {
            putString(bundle, IntentExtraKey.ORDER_ID, orderId);
        }
        putInt(bundle, IntentExtraKey.CLIENT_PAY_STATUS, clientPayStatus);
        if (!TextUtils.isEmpty(resultReason)) {
            putString(bundle, IntentExtraKey.RESULT_REASON, resultReason);
        }
        // Sets a null result to PAY_CHANNEL_UNKNOWN on this object as well as in the bundle, so
        // the ordinal call below can't throw.
        if (paymentResult == null) {
            paymentResult = PaymentResult.PAY_CHANNEL_UNKNOWN;
        }
        putInt(bundle, IntentExtraKey.RESULT_PAYMENT_CLIENT_DETAIL, paymentResult.ordinal());
        if (!TextUtils.isEmpty(productName)) {
            putString(bundle, IntentExtraKey.PRODUCT_NAME, productName);
        }
        if (!TextUtils.isEmpty(price)) {
            putString(bundle, IntentExtraKey.PRICE, price);
        }
        // An empty or null key is skipped and reads back as "" through getStringOrDefault.
        if (!TextUtils.isEmpty(channelKey)) {
            putString(bundle, IntentExtraKey.CHANNEL_KEY, channelKey);
        }
        putBoolean(bundle, IntentExtraKey.IS_ONE_STEP_PAYMENT, oneStepPayment);
        if (!TextUtils.isEmpty(extQrCodeOrderSn)) {
            putString(bundle, IntentExtraKey.EXT_QR_CODE_ORDER_SN, extQrCodeOrderSn);
        }
        if (!TextUtils.isEmpty(extQrCodePayMessage)) {
            putString(bundle, IntentExtraKey.EXT_QR_CODE_PAY_MESSAGE, extQrCodePayMessage);
        }
        // Matches the reader: a null or negative balance is left out and comes back as null.
        if (depositSuccessBalance != null && depositSuccessBalance >= 0) {
            putInt(bundle, IntentExtraKey.DEPOSIT_SUCCESS_BALANCE, depositSuccessBalance);
        }
    }
}
