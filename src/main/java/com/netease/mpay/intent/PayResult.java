/*
 * Carries a payment outcome under result code 1012, including where the flow should go next.
 * fillBundle packs both enums as ordinals and leaves out empty or null optional values. The Intent
 * constructor reads them back and replaces any unreadable index with a fallback constant. As a
 * result, a PayResult read from an Intent never has a null paymentResult or redirectDestination.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.PaymentCallback;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.server.response.OrderInit;

public class PayResult extends ActivityResult {

    public boolean needRepay;

    public boolean fatalFailure;

    public int payStatus;


    /**
     * Stored by ordinal on both sides, so reordering or inserting constants changes what a result
     * already in flight means when it is read back.
     */
    public enum RedirectDestination {GAME, CONTINUE_PAY, CONTINUE_DEPOSIT, ORDER_RESULT}

    public RedirectDestination redirectDestination;

    public OrderInit.PayChannel payChannel;

    public String reason;
    public PaymentResult paymentResult;
    public PaymentCallback.PayData payData;

    public PayResult(Intent data) {
        super(1012);

        payStatus = IntentData.getInt(data, IntentExtraKey.PAY_STATUS);

        int paymentResultOrdinal = IntentData.getInt(data, IntentExtraKey.PAYMENT_RESULT);
        // Example: an index of -1, or any index equal to or above the number of constants, becomes
        // PAY_CHANNEL_UNKNOWN instead of throwing on the array access.
        if (paymentResultOrdinal < 0 || paymentResultOrdinal >= PaymentResult.values().length) {
            paymentResultOrdinal = PaymentResult.PAY_CHANNEL_UNKNOWN.ordinal();
        }
        paymentResult = PaymentResult.values()[paymentResultOrdinal];

        reason = IntentData.getString(data, IntentExtraKey.REASON);
        payChannel = IntentData.getParcelable(data, IntentExtraKey.PAY_CHANNEL_DATA);

        needRepay = IntentData.getBooleanExtra(data, IntentExtraKey.NEED_REPAY);
        fatalFailure = IntentData.getBooleanExtra(data, IntentExtraKey.IS_FATAL_FAILURE);
        payData = IntentData.getSerializable(data, IntentExtraKey.PAY_DATA);

        // An index outside the enum throws here, and the catch turns it into ORDER_RESULT; for
        // example, 4 or -1 both yield ORDER_RESULT.
        try {
            redirectDestination = RedirectDestination.values()[IntentData.getInt(data, IntentExtraKey.RESULT_PAY_REDIRECT_DESTINATION)];
        } catch (Exception e) {
            redirectDestination = RedirectDestination.ORDER_RESULT;
        }
    }

    public PayResult(RedirectDestination redirectDestination, int payStatus, PaymentResult paymentResult, String reason, OrderInit.PayChannel payChannel, boolean needRepay, boolean fatalFailure, PaymentCallback.PayData payData) {
        super(1012);
        this.redirectDestination = redirectDestination;
        this.payStatus = payStatus;
        this.paymentResult = paymentResult;
        this.reason = reason;
        this.payChannel = payChannel;
        this.needRepay = needRepay;
        this.fatalFailure = fatalFailure;
        this.payData = payData;
    }

    public boolean isGameRedirect() {
        return RedirectDestination.GAME == redirectDestination;
    }

    @Override
    void fillBundle(Bundle b) {
        IntentData.putInt(b, IntentExtraKey.PAY_STATUS, payStatus);

        // Replaces a null result on the object itself, not just in the bundle, so later reads of
        // paymentResult also see PAY_CHANNEL_UNKNOWN.
        if (this.paymentResult == null) {
            this.paymentResult = PaymentResult.PAY_CHANNEL_UNKNOWN;
        }
        IntentData.putInt(b, IntentExtraKey.PAYMENT_RESULT, paymentResult.ordinal());

        // Reason, channel, destination and pay data are skipped when empty or null, while the
        // status and both flags are always written.
        if (!TextUtils.isEmpty(reason)) {
            IntentData.putString(b, IntentExtraKey.REASON, reason);
        }

        if (payChannel != null) {
            IntentData.putParcelable(b, IntentExtraKey.PAY_CHANNEL_DATA, payChannel);
        }

        if (redirectDestination != null) {
            IntentData.putInt(b, IntentExtraKey.RESULT_PAY_REDIRECT_DESTINATION, redirectDestination.ordinal());
        }

        IntentData.putBoolean(b, IntentExtraKey.NEED_REPAY, needRepay);
        IntentData.putBoolean(b, IntentExtraKey.IS_FATAL_FAILURE, fatalFailure);

        if (payData != null) {
            IntentData.putSerializable(b, IntentExtraKey.PAY_DATA, payData);
        }
    }

}
