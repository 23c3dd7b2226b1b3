/*
 * Runs a UnionPay payment through the aggregate pay SDK and reports its outcome through a
 * PayResultNotifier. onCreate builds the notifier and a download-link task. It then either starts
 * payment at once or first shows an alert offering to download the UnionPay app. startUnionPay
 * signs the order with SignTask and passes the returned token to NEPAggregatePay. The
 * checkingPayment flag is shared between the SDK callback and a delayed check posted when window
 * focus returns, and whichever clears it first is the one that reports a result.
 */
package com.netease.mpay.pay.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.Logger2;
import com.netease.mpay.PackageUtils;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PayChannelData2;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.order.SignTask;
import com.netease.mpay.pay.PayResultNotifier;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.ViewUtils;
import com.netease.nepaggregate.sdk.open.NEPAggregatePay;
import com.netease.nepaggregate.sdk.open.NEPAggregatePayCallback;
import com.netease.nepaggregate.sdk.open.NEPAggregatePayResult;

import java.util.HashMap;
import java.util.Map;

public class YunShanFuPayActivity extends PayActivityBase {

    /**
     * Created in onCreate. Every result path, back and close included, reports through it, so it
     * must exist before startUnionPay runs.
     */
    private PayResultNotifier payHandler;
    /**
     * Opens the download URL and, once the task fires, decides whether payment can go on. It is
     * set in onCreate before the alert buttons can use it, and lifecycle and focus events are
     * forwarded to it.
     */
    private ViewUtils.ValidatedTask<String> listener;
    /**
     * True from the moment the SDK is called until a result is reported. It is volatile because
     * both the SDK callback and the main-thread delayed check read and clear it.
     */
    private volatile boolean checkingPayment;

    public YunShanFuPayActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Requests a sign token for the order, then hands it to the UnionPay SDK. On a request error
     * the user may retry, which calls this method again. Cancel and channel errors report an error
     * with the server description, and logout reports a logged-out user.
     */
    private void startUnionPay() {
        new SignTask(activity, ((PayChannelData2)data).getGameId(), ((PayChannelData2)data).getUserType(), payConfig.userId, ((PayChannelData2)data).orderId, new ResultCallback2<TokenResp>() {
            @Override
            public void onFailure(ErrorCode code, final String desc) {
                handleRequestError(code, desc, new ErrorCallback() {
                    @Override
                    public void onRetry() {
                        startUnionPay();
                    }

                    @Override
                    public void onCancel() {
                        payHandler.notifyError(PayResult.RedirectDestination.ORDER_RESULT, desc);
                    }

                    @Override
                    public void onChannelError() {
                        payHandler.notifyError(PayResult.RedirectDestination.ORDER_RESULT, desc);
                    }

                    @Override
                    public void onLogout() {
                        payHandler.notifyUserLogout(PayResult.RedirectDestination.ORDER_RESULT, desc);
                    }
                });
            }

            @Override
            public void onSuccess(TokenResp resp) {
                MCountTracker.trackAppResultOnly(activity, "yunshanfu");
                // Set before calling the SDK, so onWindowFocusChanged knows a result is still
                // pending.
                checkingPayment = true;
                new NEPAggregatePay(activity).unionPay(resp.token, new NEPAggregatePayCallback() {
                    public void onResult(NEPAggregatePayResult result) {
                        // Skips the SDK result if the delayed focus check already reported
                        // unknown, so the outcome is reported once.
                        if (!checkingPayment) {
                            return;
                        }
                        checkingPayment = false;
                        // A null result or any non-success code is reported as channel-unknown,
                        // not as an error. The fail event carries the SDK pay code and description
                        // when a result exists, and a null map otherwise.
                        if(result != null && NEPAggregatePayResult.PayCode.SUCCESS == result.code) {
                            payHandler.notifySuccess(PayResult.RedirectDestination.ORDER_RESULT);
                            MCountTracker.trackAppResult(activity, "yunshanfu", "success");
                        }else {
                            payHandler.notifyChannelUnknown(PayResult.RedirectDestination.ORDER_RESULT);
                            Map map = null;
                            if(result != null) {
                                map = new HashMap<>();
                                map.put("payCode", result.code.getPayCode());
                                map.put("payDesc", result.code.getPayDesc());
                            }
                            MCountTracker.trackThirdAppWithMap(activity, "yunshanfu", "fail", map);
                        }
                    }
                });
            }
        }).execute();
    }

    @Override
    protected PayChannelData2 parseIntent(Intent intent) {
        return buildIntentData(intent);
    }

    /**
     * Focus changes are forwarded to the download task first. When focus comes back while a
     * payment is pending, a main-thread check runs 3000 ms later and reports to the order result
     * destination only if checkingPayment is still set.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Logger2.debug("YunShanFuPayActivity onWindowFocusChanged = " + hasFocus);

        if(listener != null) {
            listener.complete(hasFocus);
        }

        if(hasFocus) {
            if(checkingPayment) {
                Logger2.debug("YunShanFuPayActivity schedule for checking");
                // If no pay result has arrived shortly after focus returns, report the result as unknown
                Handler handler = new Handler(Looper.getMainLooper());
                // Each focus regain while pending posts its own check. The flag test inside turns
                // later ones into no-ops once one has reported or the SDK has answered.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger2.debug("YunShanFuPayActivity checking, waiting = "+checkingPayment);
                        if(checkingPayment) {
                            checkingPayment = false;
                            payHandler.notifyChannelUnknown(PayResult.RedirectDestination.ORDER_RESULT);
                        }
                    }
                }, 3000);
            }
        }
    }

    @Override
    public void onCreate(Bundle extras) {
        super.onCreate(extras);

        // validate opens the download URL and reports whether that worked. When the task fires,
        // onFire reports an error if the channel requires the UnionPay app and it is still not
        // installed; otherwise it starts payment.
        listener = new ViewUtils.ValidatedTask<String>() {

            @Override
            public boolean validate(String data) {
                return ViewUtils.openViewUrl(activity, data);
            }

            @Override
            public void onFire() {
                if (((PayChannelData2) data).payChannel.installRequired && !PackageUtils.isPackageInstalled(activity, "com.unionpay")) {
                    payHandler.notifyError(PayResult.RedirectDestination.ORDER_RESULT, null);
                }else {
                    startUnionPay();
                }
            }
        };

        activity.setContentView(R.layout.netease_mpay__login_progress_dialog);
        setCloseVisible(false);
        // Back is shown only for prepay orders; close is always hidden.
        setBackVisible(((PayChannelData2) data).isPrepay);
        setTitle2(((PayChannelData2) data).payChannel.displayName);

        payHandler = new PayResultNotifier(activity, data);
        // Payment starts without an alert when the UnionPay package is installed or no download
        // URL is configured. For example, a missing app with an empty downloadUrl still goes
        // straight to startUnionPay.
        if (PackageUtils.isPackageInstalled(activity, "com.unionpay") || TextUtils.isEmpty(((PayChannelData2) data).payChannel.downloadUrl)) {
            startUnionPay();
            return;
        }
        Alerter2 alerter = new Alerter2(activity);
        // The stat tags name the second button after its behaviour: cancel when the app is
        // required, continue otherwise.
        alerter.setStatTags("yunshanfu_alert", "go_download", ((PayChannelData2) data).payChannel.installRequired ? "cancel" : "continue");
        alerter.showAlertDialog(((PayChannelData2) data).payChannel.downloadTip,
                PluginHelper.getText(activity, R.string.netease_mpay__go_download),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.start(((PayChannelData2) data).payChannel.downloadUrl);
                        }
                    }
                },
                PluginHelper.getText(activity, ((PayChannelData2) data).payChannel.installRequired ? R.string.netease_mpay__cancel
                        : R.string.netease_mpay__continue_pay),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With installRequired the second button ends with an error and a null
                        // message; otherwise it goes on to pay without the app.
                        if (((PayChannelData2) data).payChannel.installRequired) {
                            payHandler.notifyError(PayResult.RedirectDestination.ORDER_RESULT, null);
                        } else {
                            startUnionPay();
                        }
                    }
                },
                false);
    }

    protected PayChannelData2 buildIntentData(Intent intent) {
        return new PayChannelData2(intent);
    }

    /**
     * Calls finish on the download task whenever the activity resumes, for example after returning
     * from the URL opened by the download button.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (listener != null) {
            listener.finish();
        }
    }

    /**
     * Cancels the download task when the activity restarts.
     */
    @Override
    public void onRestart() {
        super.onStop();
        if (listener != null) {
            listener.cancel();
        }
    }

    /**
     * Back reports an unknown result to the order result destination.
     */
    @Override
    void onBackClicked() {
        payHandler.notifyChannelUnknown(PayResult.RedirectDestination.ORDER_RESULT);
    }

    /**
     * Close reports an unknown result but sends it to the game destination instead.
     */
    @Override
    void onCloseClicked() {
        payHandler.notifyChannelUnknown(PayResult.RedirectDestination.GAME);
    }
}
