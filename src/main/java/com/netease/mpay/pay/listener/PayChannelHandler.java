/*
 * Base handler for a pay channel: subclasses start payment, react to channel selection and receive
 * the final pay result. startPayFlow connects these by starting payment with an ErrorCallback
 * whose cancel, channel-error and logout branches turn into onPayResult calls with fixed result
 * ids. The retry branch goes back to the caller's PayCallbackAdapter.
 */
package com.netease.mpay.pay.listener;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.pay.activity.PayActivityBase.ErrorCallback;
import com.netease.mpay.server.response.OrderInit;

public abstract class PayChannelHandler {

    public abstract void startPay(ResultCallback2.ErrorCode result, String description, boolean openFailureDialog, ErrorCallback errorCallback);

    public abstract void onChannelSelected(OrderInit.PayChannel channel);

    public abstract void onPayResult(OrderInit.PayChannel channel, int resultId, PaymentResult result, String orderId);

    /**
     * Passes orderId as the description and always asks for the failure dialog; of the caller's
     * callback, only onRetry is used.
     */
    public void startPayFlow(final OrderInit.PayChannel channel, ResultCallback2.ErrorCode result, final String orderId, final PayCallbackAdapter callback) {
        startPay(result, orderId, true, new ErrorCallback() {
            @Override
            public void onRetry() {
                callback.onRetry();
            }

            @Override
            public void onCancel() {
                // Each outcome sends its own fixed result id with the matching PaymentResult, the
                // same channel and the same orderId.
                onPayResult(channel, 4, PaymentResult.USER_CANCEL, orderId);
            }

            @Override
            public void onChannelError() {
                onPayResult(channel, 1, PaymentResult.PAY_CHANNEL_ERROR, orderId);
            }

            @Override
            public void onLogout() {
                onPayResult(channel, 3, PaymentResult.USER_LOGOUT, orderId);
            }
        });
    }

    /**
     * Empty cancel, channel-error and logout bodies leave onRetry as the only method a subclass
     * must write.
     */
    public abstract static class PayCallbackAdapter implements ErrorCallback {

        @Override
        public void onCancel() {
        }

        @Override
        public void onChannelError() {
        }

        @Override
        public void onLogout() {
        }
    }

    /**
     * Handler that ignores every call, for use where no channel handler is set.
     */
    public static final PayChannelHandler NO_OP = new PayChannelHandler() {
        @Override
        public void startPay(ResultCallback2.ErrorCode result, String description, boolean openFailureDialog, ErrorCallback errorCallback) {

        }

        @Override
        public void onChannelSelected(OrderInit.PayChannel channel) {

        }

        @Override
        public void onPayResult(OrderInit.PayChannel channel, int resultId, PaymentResult result, String orderId) {

        }
    };
}
