/*
 * Requests the pay profile for an order through ProfileTask, passes the returned PayResp to
 * EpayPayHandler to run the payment, and reports its success or failure through PayResultNotifier.
 * Request errors go through the same handleRequestError branches as the other pay activities:
 * retry issues a new ProfileTask, cancel and channel errors report an error, and logout reports an
 * unknown result. onCreate must create payHelper before requestOrder, because every callback path
 * uses it.
 */
package com.netease.mpay.pay.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PayChannelData2;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.pay.EpayPayHandler;
import com.netease.mpay.pay.PayResultNotifier;
import com.netease.mpay.server.response.PayResp;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.order.ProfileTask;

public class OrderPayActivity extends PayActivityBase {

    private PayResultNotifier payHelper;

    public OrderPayActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Called from onCreate and again from onRetry. Each call builds a new ProfileTask from the
     * intent data and payConfig token, with an anonymous callback.
     */
    private void requestOrder() {
        ProfileTask task = new ProfileTask(
                activity,
                ((PayChannelData2) data).getGameId(),
                ((PayChannelData2) data).getUserType(),
                payConfig.token,
                ((PayChannelData2) data).orderId,
                new ResultCallback2<PayResp>() {
                    @Override
                    public void onError(ResultCallback2.ErrorCode code, final String message) {
                        handleRequestError(code, message, new ErrorCallback() {
                            @Override
                            public void onRetry() {
                                requestOrder();
                            }

                            @Override
                            public void onCancel() {
                                payHelper.notifyError(PayResult.RedirectDestination.ORDER_RESULT, message);
                            }

                            @Override
                            public void onChannelError() {
                                payHelper.notifyError(PayResult.RedirectDestination.ORDER_RESULT, message);
                            }

                            @Override
                            public void onLogout() {
                                payHelper.notifyUnknown(PayResult.RedirectDestination.ORDER_RESULT, message);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(PayResp data) {
                        (new EpayPayHandler(activity, new EpayPayHandler.EpayResultListener() {
                            @Override
                            public void onFailure() {
                                payHelper.notifyError(PayResult.RedirectDestination.ORDER_RESULT, null);
                            }

                            @Override
                            public void onSuccess() {
                                payHelper.notifySuccess(PayResult.RedirectDestination.ORDER_RESULT);
                            }
                        })).startPay(data);
                    }
                });
        task.start();
    }

    @Override
    protected PayChannelData2 parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        activity.setContentView(R.layout.netease_mpay__login_progress_dialog);
        payHelper = new PayResultNotifier(activity, data);
        setCloseVisible(false);
        // Unlike the Alipay screen, back and close are hidden here for every order, prepay or not.
        setBackVisible(false);
        setTitle2(((PayChannelData2) data).payChannel.name);
        requestOrder();
    }

    protected PayChannelData2 createIntentData(Intent intent) {
        return new PayChannelData2(intent);
    }

    @Override
    void onBackClicked() {
        payHelper.notifyChannelUnknown(PayResult.RedirectDestination.ORDER_RESULT);
    }

    @Override
    void onCloseClicked() {
        payHelper.notifyChannelUnknown(PayResult.RedirectDestination.GAME);
    }
}
