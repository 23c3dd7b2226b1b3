/*
 * Finishes the current pay activity with a PayResult and, depending on the intent data type,
 * reports or forwards the outcome. Every notify method goes through notifyResultFull with fixed
 * code and result pairs: 0 success, 1 channel error, 2 unknown, 3 logout, 4 cancel.
 * PayChannelData2 supplies the channel and triggers channel tracking, and PayData2 supplies a
 * PaymentCallback that is called after the activity is finished. PaymentIntentData yields a
 * channel built from its key alone.
 */
package com.netease.mpay.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PaymentCallback;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PayChannelData2;
import com.netease.mpay.intent.PayData2;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.intent.PaymentIntentData;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.MCountTracker;

public class PayResultNotifier {

    private Activity activity;
    private IntentData intentData;

    public PayResultNotifier(Activity activity, IntentData intentData) {
        this.activity = activity;
        this.intentData = intentData;
    }

    /**
     * Only these four channel types are tracked; an empty type or any other type is ignored.
     * Success records "success", PAY_CHANNEL_UNKNOWN records "unknown", and every other result
     * records "fail" with its code and message.
     */
    private void reportChannelResult(OrderInit.PayChannel payChannel, PaymentResult result) {
        String channelKey = payChannel.type;
        if (TextUtils.isEmpty(channelKey)) {
            return;
        }
        switch (channelKey) {
            case "bankcard":
            case "huabei":
            case "tenpay":
            case "weixinpay":
                if (result.isSuccess()) {
                    MCountTracker.trackAppResult(activity, channelKey, "success");
                    return ;
                }
                MCountTracker.trackThirdAppResult(
                        activity,
                        channelKey,
                        result == PaymentResult.PAY_CHANNEL_UNKNOWN ? "unknown" : "fail",
                        result.getCode(),
                        result.getMessage()
                );
                break;
            default:break;
        }
    }

    public void notifySuccess(PayResult.RedirectDestination destination) {
        notifyResult(destination, 0, PaymentResult.SUCCESS, null);
    }

    public void notifyResult(PayResult.RedirectDestination destination, int code, PaymentResult result, String hint) {
        notifyResultFull(destination, code, result, hint, false, false, null);
    }

    public void notifyResultWithData(PayResult.RedirectDestination destination, int code, PaymentResult result, String hint,
                                            PaymentCallback.PayData payData) {
        notifyResultFull(destination, code, result, hint, false, false, payData);
    }

    /**
     * payChannel and callback are never both set. A PayData2 intent gets the callback and no
     * channel, and an intent of any other unlisted type gets neither. Channel tracking runs only
     * for PayChannelData2 and only when result is non-null.
     */
    public void notifyResultFull(PayResult.RedirectDestination destination, int code, PaymentResult result, String hint,
                                        boolean needRepay, boolean silently, PaymentCallback.PayData payData) {
        OrderInit.PayChannel payChannel = null;
        PaymentCallback callback = null;
        if (intentData instanceof PayChannelData2) {
            payChannel = ((PayChannelData2)intentData).payChannel;
            if (result != null) {
                reportChannelResult(payChannel, result);
            }
        } else if (intentData instanceof PayData2) {
            callback = ((PayData2)intentData).callback;
        } else if (intentData instanceof PaymentIntentData) {
            // This channel carries only the type key, and no tracking is done for it.
            payChannel = new OrderInit.PayChannel();
            payChannel.type = ((PaymentIntentData)intentData).channelKey;
        }

        PayResult payResult = new PayResult(
                destination,
                code,
                result,
                hint,
                payChannel,
                needRepay,
                silently,
                payData
        );
        // The activity is finished before the callback runs, so onFinish sees the pay page already
        // closing.
        payResult.finishActivity(activity);

        if (callback != null) {
            callback.onFinish(code, result, payData);
        }
    }

    // hint为错误提示
    public void notifyError(PayResult.RedirectDestination destination, String hint) {
        notifyResult(destination, 1, PaymentResult.PAY_CHANNEL_ERROR, hint);
    }

    public void notifyUserCancel(PayResult.RedirectDestination destination) {
        notifyResult(destination, 4, PaymentResult.USER_CANCEL, null);
    }

    /**
     * Same code and result as notifyError, but with silently set to true.
     */
    public void notifyErrorSilently(PayResult.RedirectDestination destination, String hint) {
        notifyResultFull(destination, 1, PaymentResult.PAY_CHANNEL_ERROR, hint, false, true, null);
    }

    /**
     * Differs from notifyUnknown only in passing a null hint.
     */
    public void notifyChannelUnknown(PayResult.RedirectDestination destination) {
        notifyResult(destination, 2, PaymentResult.PAY_CHANNEL_UNKNOWN, null);
    }

    public void notifyUnknown(PayResult.RedirectDestination destination, String hint) {
        notifyResult(destination, 2, PaymentResult.PAY_CHANNEL_UNKNOWN, hint);
    }

    public void notifyUserLogout(PayResult.RedirectDestination destination, String hint) {
        notifyResult(destination, 3, PaymentResult.USER_LOGOUT, hint);
    }
}
