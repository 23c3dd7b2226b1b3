/*
 * Shows a payment QR code for the order and then polls the order status until it is paid or
 * failed. onCreate fills in the price and scan label and calls requestQrCode. When CaptchaTask
 * delivers a bitmap, that call shows the image and starts queryPayStatus. queryPayStatus
 * re-queries itself through a Handler at a fixed interval while the status is neither paid nor
 * failed. Each request error, user choice and button press resolves through paymentFlow with a
 * destination. Close on a non-prepay order first asks for confirmation through ExitDialog.
 */
package com.netease.mpay.pay.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PayChannelData2;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.order.AccountQueryTask;
import com.netease.mpay.order.CaptchaTask;
import com.netease.mpay.order.ExitDialog;
import com.netease.mpay.server.response.EcardStatusResp;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.DepositInfo;
import com.netease.mpay.localstore.CommonConfigStore;

public class QrCodePayActivity extends PayActivityBase {

    /**
     * Created in onCreate and passed to ExitDialog in cancelPayment, so close must not be handled
     * before onCreate runs.
     */
    private PayConfigLoader qrPayHelper;

    public QrCodePayActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Each call runs one status query; delayMillis is reused unchanged for every later round, so
     * the interval stays constant, e.g. 3000 ms between the end of one query and the start of the
     * next.
     */
    private void queryPayStatus(final long delayMillis) {
        AccountQueryTask queryTask = new AccountQueryTask(activity, ((PayChannelData2) data).getGameId(),
                ((PayChannelData2) data).getUserType(), ((PayChannelData2) data).orderId, false,
                new ResultCallback2<EcardStatusResp>() {
            void scheduleRetry() {
                // Poll the payment status again after the delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checking the activity state is the only thing that stops an unresolved
                        // polling chain. Once the page is finishing, no further query is sent.
                        if (activity.isFinishing()) {
                            return;
                        }
                        queryPayStatus(delayMillis);
                    }
                }, delayMillis);
            }

            @Override
            public void onError(ResultCallback2.ErrorCode errorCode, final String message) {
                // Errors while polling do not end the flow: retry and cancel both schedule another
                // query. A channel error is reported as unknown status, and only a logout stops
                // with a result.
                handleRequestError(errorCode, message, false, new ErrorCallback() {
                    @Override
                    public void onRetry() {
                        scheduleRetry();
                    }

                    @Override
                    public void onCancel() {
                        scheduleRetry();
                    }

                    @Override
                    public void onChannelError() {
                        paymentFlow.notifyChannelUnknown(PayResult.RedirectDestination.ORDER_RESULT);
                    }

                    @Override
                    public void onLogout() {
                        paymentFlow.notifyUserLogout(PayResult.RedirectDestination.ORDER_RESULT, message);
                    }
                });
            }

            @Override
            public void onSuccess(EcardStatusResp statusResp) {
                // Paid is checked before failed. Any other status, such as one that is still
                // pending, schedules the next query.
                if (statusResp.isPaid()) {
                    paymentFlow.notifySuccess(PayResult.RedirectDestination.ORDER_RESULT);
                } else if (statusResp.isFailed()) {
                    paymentFlow.notifyError(PayResult.RedirectDestination.ORDER_RESULT, statusResp.message);
                } else {
                    // not finished yet, keep polling
                    scheduleRetry();
                }
            }
        });

        // Detailed query results are turned on for prepay orders only, and this must happen before
        // execute.
        if (((PayChannelData2) data).isPrepay) {
            queryTask.enableDetail();
        }
        queryTask.execute();
    }

    /**
     * reuseUrl is null on the first request and on retries after errors; only the retry in onUrl
     * passes back the URL that CaptchaTask supplied.
     */
    private void requestQrCode(final String reuseUrl, final int qrcodeSize) {
        new CaptchaTask(activity, ((PayChannelData2) data).getGameId(), ((PayChannelData2) data).getUserType(),
                payConfig.token, ((PayChannelData2) data).orderId, ((PayChannelData2) data).payChannel.type,
                reuseUrl, qrcodeSize, new CaptchaTask.CaptchaCallback() {

            @Override
            public void onError(ResultCallback2.ErrorCode errorCode, final String message) {
                // Unlike the polling errors, a cancel here ends the flow, because there is no QR
                // code to wait on yet.
                handleRequestError(errorCode, message, new ErrorCallback() {
                    @Override
                    public void onRetry() {
                        // A retry after an error asks for a new code and drops any earlier URL.
                        requestQrCode(null, qrcodeSize);
                    }

                    @Override
                    public void onCancel() {
                        paymentFlow.notifyUserCancel(PayResult.RedirectDestination.ORDER_RESULT);
                    }

                    @Override
                    public void onChannelError() {
                        paymentFlow.notifyError(PayResult.RedirectDestination.ORDER_RESULT, message);
                    }

                    @Override
                    public void onLogout() {
                        paymentFlow.notifyUserLogout(PayResult.RedirectDestination.ORDER_RESULT, message);
                    }
                });
            }

            @Override
            public void onBitmap(Bitmap qrcodeBitmap) {
                ImageView qrCode = (ImageView) (activity.findViewById(R.id.netease_mpay__img_qr_code));
                qrCode.setImageBitmap(qrcodeBitmap);
                qrCode.setVisibility(View.VISIBLE);

                // Polling starts only after the image is visible, at the interval stored in the
                // common config for the QR-code pay-result scene.
                queryPayStatus(new CommonConfigStore(activity).getCommonConfig().getInterval(DepositInfo.PayScene.QR_CODE_PAY_RESULT));
            }

            @Override
            public void onUrl(final String url) {
                // When the task returns a URL instead of an image, the user can retry with that
                // URL or cancel, which reports a user cancel to the order result.
                getDialog().showAlertDialog(PluginHelper.getText(activity, R.string.netease_mpay__fetch_qrcode_fail),
                        PluginHelper.getText(activity, R.string.netease_mpay__retry), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestQrCode(url, qrcodeSize);
                            }
                        }, PluginHelper.getText(activity, R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                paymentFlow.notifyUserCancel(PayResult.RedirectDestination.ORDER_RESULT);
                            }
                        }, false);
            }
        }).prepare().execute();
    }

    private void cancelPayment() {
        // Continue leaves the page and its polling as they are. Confirm returns to the game with
        // an unknown status, not a cancel, since the code may already have been scanned and paid.
        new ExitDialog(activity, null, qrPayHelper, payConfig, new ExitDialog.ExitCallback() {
            @Override
            public void onContinue() {
            }

            @Override
            public void onConfirm() {
                paymentFlow.notifyChannelUnknown(PayResult.RedirectDestination.GAME);
            }
        }).show();
    }

    @Override
    protected PayChannelData2 parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    @Override
    public void onCreate(Bundle outState) {
        super.onCreate(outState);

        // Built before the layout is set, so that cancelPayment has it.
        qrPayHelper = new PayConfigLoader(activity, ((PayChannelData2) data).getGameId());
        activity.setContentView(R.layout.netease_mpay__pay_channel_qrcode);

        setCloseVisible(true);
        setBackVisible(((PayChannelData2) data).isPrepay);
        setTitle2(((PayChannelData2) data).payChannel.name);

        // The QR icon view is hidden; the code image is made visible only in onBitmap.
        activity.findViewById(R.id.netease_mpay__icon_qr_code).setVisibility(View.GONE);

        TextView priceText = (TextView) activity.findViewById(R.id.netease_mpay__price);
        priceText.setText(PluginHelper.getText(activity, R.string.netease_mpay__price_unit_rmb) + ((PayChannelData2) data).payChannel.getPrice());

        TextView scanApp = (TextView) activity.findViewById(R.id.netease_mpay__scan_app);

        // Each of the three known channel type strings selects a matching scan-app label, and any
        // other type leaves the label empty.
        if ("weixinpayqr".equals(((PayChannelData2) data).payChannel.type)) {
            scanApp.setText(R.string.netease_mpay__wechat);
        } else if ("alipayqr".equals(((PayChannelData2) data).payChannel.type)) {
            scanApp.setText(R.string.netease_mpay__alipay);
        } else if ("douyinpayqr".equals(((PayChannelData2) data).payChannel.type)) {
            scanApp.setText(R.string.netease_mpay__douyin);
        } else {
            scanApp.setText("");
        }

        // The requested code size is the pixel size of the image view's dimension resource, so the
        // bitmap matches the on-screen slot.
        requestQrCode(null, activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__img_qr_code_size));
    }

    protected PayChannelData2 createIntentData(Intent intent) {
        return new PayChannelData2(intent);
    }

    @Override
    void onBackClicked() {
        // Back does not wait for polling: the status is reported as unknown and the order result
        // screen follows.
        paymentFlow.notifyChannelUnknown(PayResult.RedirectDestination.ORDER_RESULT);
    }

    @Override
    void onCloseClicked() {
        // Prepay orders leave at once with an unknown status; other orders first get the exit
        // confirmation.
        if (((PayChannelData2) data).isPrepay) {
            paymentFlow.notifyChannelUnknown(PayResult.RedirectDestination.GAME);
        } else {
            cancelPayment();
        }
    }
}
