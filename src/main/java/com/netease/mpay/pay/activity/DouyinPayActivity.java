/*
 * Runs a Douyin payment for one existing order while a progress layout is shown. onCreate first
 * lets the base class load the account config, then builds the notifier, sets up the title bar and
 * starts the order request. requestDouyinOrder asks the server for the Douyin order payload, and
 * startDouyinPay hands that payload to the DyPay SDK, whose result map becomes a success, cancel
 * or error notification. Request failures go through the base class's handleRequestError, whose
 * retry branch calls requestDouyinOrder again. Every notification uses the ORDER_RESULT
 * destination except the close handler, which uses GAME.
 */
package com.netease.mpay.pay.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PayChannelData2;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.order.QueryTask;
import com.netease.mpay.pay.PayResultNotifier;
import com.netease.mpay.server.response.DouyinOrderResponse;
import com.ss.android.dypay.api.DyPay;
import com.ss.android.dypay.api.IDyPayResultCallback;

import java.util.Map;

public class DouyinPayActivity extends PayActivityBase<PayChannelData2> {
    private PayResultNotifier payHelper;

    public DouyinPayActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected PayChannelData2 parseIntent(Intent intentData) {
        return parseIntentData(intentData);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This call must come first, because the base onCreate fills payConfig, and
        // requestDouyinOrder reads payConfig.account as the session.
        super.onCreate(savedInstanceState);

        activity.setContentView(R.layout.netease_mpay__login_progress_dialog);

        // payHelper must exist before the order request starts, since every callback below reports
        // through it.
        payHelper = new PayResultNotifier(activity, data);
        // The close button stays hidden, and back is shown only for prepay orders. The base
        // isBackEnabled routes by that flag, so a system back on a non-prepay order goes to
        // onCloseClicked and reports GAME, while on a prepay order it goes to onBackClicked and
        // reports ORDER_RESULT.
        setCloseVisible(false);
        setBackVisible(data.isPrepay);
        setTitle2(data.payChannel.name);
        requestDouyinOrder();
    }

    protected PayChannelData2 parseIntentData(Intent intentData) {
        return new PayChannelData2(intentData);
    }

    protected void requestDouyinOrder() {
        // payConfig.account is read each time the request is built. After password
        // re-verification, handleRequestError replaces it, so a retry sends the new session id.
        new QueryTask(activity, data.getGameId(), data.getUserType(), payConfig.account,
                data.orderId, new ResultCallback2<DouyinOrderResponse>() {
            @Override
            public void onSuccess(DouyinOrderResponse response) {
                startDouyinPay(response);
            }

            @Override
            public void onError(ResultCallback2.ErrorCode code, final String errorString) {
                handleRequestError(code, errorString, new ErrorCallback() {
                    @Override
                    public void onRetry() {
                        requestDouyinOrder();
                    }

                    @Override
                    public void onCancel() {
                        // Reached when the user cancels the retry dialog or the password prompt;
                        // the flow then ends as an error carrying the server message.
                        payHelper.notifyError(PayResult.RedirectDestination.ORDER_RESULT, errorString);
                    }

                    @Override
                    public void onChannelError() {
                        payHelper.notifyErrorSilently(PayResult.RedirectDestination.ORDER_RESULT, errorString);
                    }

                    @Override
                    public void onLogout() {
                        payHelper.notifyUserLogout(PayResult.RedirectDestination.ORDER_RESULT, errorString);
                    }
                });
            }
        }).execute();
    }

    private void startDouyinPay(DouyinOrderResponse response) {
        // The order response's app id is set statically on DyPay before the pay instance is
        // created.
        DyPay.setAppId(response.appId);
        new DyPay(activity).pay(response.getOrderInfo(), new IDyPayResultCallback() {
            @Override
            public void onResult(Map<String, String> map) {
                Logger2.logInfo("DouyinPayActivity onResult: " + map);
                // If the map has no resultCode entry, this is null, which matches none of the
                // checks below and ends in notifyError with a null message.
                String resultCode = map.get("resultCode");
                String errorMsg = map.get("errorMsg");
                String extra = map.get("extraParams");

                // 只有0和3是成功码，1是用户取消，其他是错误码
                if ("0".equals(resultCode) || "3".equals(resultCode)) {
                    payHelper.notifySuccess(PayResult.RedirectDestination.ORDER_RESULT);
                }
                else if ("1".equals(resultCode)) {
                    payHelper.notifyUserCancel(PayResult.RedirectDestination.ORDER_RESULT);
                }
                else {
                    payHelper.notifyError(PayResult.RedirectDestination.ORDER_RESULT, null);
                }
            }
        }, true);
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
