/*
 * Runs a QR-code payment screen: it requests a QR image for the order, shows it, then polls the
 * server for scan and payment status until payment succeeds, fails or the code expires. onCreate
 * loads the account config and calls requestQrCode. A response with an image sets the layout,
 * fills the scan panel and starts a QrCodeStatusWidget poller; a response without one offers a
 * retry dialog carrying its qrInfo. ViewSwitcher keeps one of the scan, scanned and expired panels
 * visible at a time. Closing or going back asks for confirmation in an exit dialog, and confirming
 * stops polling and returns to the game.
 */
package com.netease.mpay.pay.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.AccountConfig;
import com.netease.mpay.login2.AccountRequestTask;
import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.order.BalanceTask;
import com.netease.mpay.order.ExitDialog;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.BaseLoginData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PaymentIntentData;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.intent.PlatformPayData;
import com.netease.mpay.server.response.QrCodeResp;
import com.netease.mpay.server.response.QrCodeStatusResp;
import com.netease.mpay.server.response.ResultResp;
import com.netease.mpay.view.login.BaseView;
import com.netease.mpay.widget.QrCodeView;
import com.netease.mpay.widget.ThrottledClickListener;

import java.util.HashMap;
import java.util.Map;

public class QrCodePayDelegate extends PayActivityBase {
    /**
     * Recreated in showQrCode after setContentView, because the views it cached belonged to the
     * layout that call replaced.
     */
    private ViewSwitcher viewSwitcher;
    private PayConfigLoader configLoader;
    private AccountConfig accountConfig;
    private BaseView payPopup;
    /**
     * The running status poller. releaseResources stops and clears it before a refresh creates a
     * new one.
     */
    QrCodeView qrCodeWidget;
    /**
     * Pixel sizes read from dimension resources on the first request (both start at zero) and
     * passed to BalanceTask with every QR request.
     */
    private int qrCodeWidth;
    private int qrIconSize;

    /**
     * Shows one panel by id and hides the others it has shown before. Panels never passed here are
     * not in the cache, so they keep whatever visibility the layout gave them.
     */
    private class ViewSwitcher {
        HashMap<Integer, ViewGroup> viewCache;

        ViewGroup showOnlyView(int resId) {
            if (viewCache == null) {
                viewCache = new HashMap<Integer, ViewGroup>();
            }

            ViewGroup viewToShow = viewCache.get(resId);
            if (viewToShow == null) {
                viewToShow = activity.findViewById(resId);
            }

            // Hides every cached panel except the requested one; for example, after scan and then
            // scanned were shown, asking for expired hides both.
            for (Map.Entry<Integer, ViewGroup> entry : viewCache.entrySet()) {
                if (entry == null) {
                    continue;
                }
                if (resId != entry.getKey()) {
                    ViewGroup value = entry.getValue();
                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
                }
            }

            viewToShow.setVisibility(View.VISIBLE);
            viewCache.put(resId, viewToShow);
            return viewToShow;
        }
    }

    public QrCodePayDelegate(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected PlatformPayData parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult result) {
        // Results with request code 2 are always forwarded toward the game with their pay data.
        // Other results are forwarded only when isGameRedirect is true, and anything that is not a
        // PayResult is ignored.
        if (result instanceof PayResult) {
            PayResult payResult = (PayResult) result;
            if (2 == requestCode) {
                paymentFlow.notifyResultWithData(PayResult.RedirectDestination.GAME, payResult.payStatus, payResult.paymentResult, payResult.reason, payResult.payData);
            } else if (payResult.isGameRedirect()) {
                paymentFlow.notifyResultWithData(PayResult.RedirectDestination.GAME, payResult.payStatus, payResult.paymentResult, payResult.reason, payResult.payData);
            }
        }
    }

    @Override
    public void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);
        // The account config must be loaded before requestQrCode runs, because fillQrCode reads
        // accountConfig.thirdPayEnabled when the first code arrives.
        configLoader = new PayConfigLoader(activity, ((PlatformPayData) data).getGameId());
        accountConfig = configLoader.getAccountConfigTable().load();
        // A null retry response asks for a fresh code rather than retrying an earlier one.
        requestQrCode((ResultResp) null);
    }

    protected PlatformPayData createIntentData(Intent intent) {
        return new PlatformPayData(intent);
    }

    private void showQrCode(QrCodeResp resp) {
        // Replacing the whole layout on every new code is why a new ViewSwitcher follows.
        activity.setContentView(R.layout.netease_mpay__pay_qrcode);
        viewSwitcher = new ViewSwitcher();

        setCloseVisible(true);
        setBackVisible(false);
        setTitle2(PluginHelper.getText(activity, R.string.netease_mpay__qr_code_pay));

        fillQrCode(resp);
    }

    @Override
    void onBackClicked() {
        // Back is treated like close, so both go through the exit confirmation.
        onCloseClicked();
    }

    @Override
    void onCloseClicked() {
        startOrderCheck();
    }

    private void requestQrCode(ResultResp retryResp) {
        if (qrCodeWidth <= 0 || qrIconSize <= 0) {
            Resources resources = activity.getResources();
            qrCodeWidth = resources.getDimensionPixelSize(R.dimen.netease_mpay__img_qr_code_pay_size);
            qrIconSize = resources.getDimensionPixelSize(R.dimen.netease_mpay__icon_qr_code_pay_size);
        }

        BalanceTask qrCodeTask = new BalanceTask(
                activity,
                ((PlatformPayData) data).getGameId(),
                ((PlatformPayData) data).getUserType(),
                ((PlatformPayData) data).uid,
                ((PlatformPayData) data).platform,
                ((PlatformPayData) data).orderId,
                retryResp,
                qrCodeWidth, qrIconSize,
                new ResultCallback2<QrCodeResp>() {
                    // Opens the pay page for this order with the given result code, result and
                    // message.
                    void returnResult(int resultCode, PaymentResult paymentResult, String message) {
                        openPayPage(new PaymentIntentData((BaseLoginData) data)
                                .setOrderId(((PlatformPayData) data).orderId)
                                .setPayResult(resultCode, paymentResult, message));
                    }

                    // Retry requests again with the earlier response's qrInfo; cancel returns to
                    // the game as a user cancel.
                    private void showRetryDialog(String message, final ResultResp retryResp) {
                        getDialog().showAlertDialog(message, PluginHelper.getText(activity, R.string.netease_mpay__retry), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestQrCode(retryResp);
                                    }
                                },
                                PluginHelper.getText(activity, R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        paymentFlow.notifyUserCancel(PayResult.RedirectDestination.GAME);
                                    }
                                }, false);
                    }

                    @Override
                    public void onError(ErrorCode errorCode, final String errorMessage) {
                        // Retry asks for a fresh code. Cancel, channel error and logout open the
                        // pay page with result codes 4, 1 and 3.
                        handleRequestError(errorCode, errorMessage, new ErrorCallback() {
                            @Override
                            public void onRetry() {
                                requestQrCode(null);
                            }

                            @Override
                            public void onCancel() {
                                returnResult(4, PaymentResult.USER_CANCEL, errorMessage);
                            }

                            @Override
                            public void onChannelError() {
                                returnResult(1, PaymentResult.ORDER_ERROR, errorMessage);
                            }

                            @Override
                            public void onLogout() {
                                returnResult(3, PaymentResult.USER_LOGOUT, errorMessage);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(QrCodeResp resp) {
                        // A success without an image is handled like a failure, but its qrInfo is
                        // kept so the retry can pass it back.
                        if (resp.qrImage == null) {
                            showRetryDialog(PluginHelper.getText(activity, R.string.netease_mpay__fetch_qrcode_fail), resp.qrInfo);
                        } else {
                            // The layout is set before the poller starts, so the panels exist when
                            // the first status arrives; the polling interval comes from
                            // resp.qrInfo.
                            showQrCode(resp);
                            qrCodeWidget = new QrCodeStatusWidget(activity, resp.qrInfo);
                            qrCodeWidget.start();
                        }
                    }
                });
        qrCodeTask.execute();
    }

    private void fillQrCode(QrCodeResp resp) {
        ViewGroup root = viewSwitcher.showOnlyView(R.id.netease_mpay__pay_qrcode_scan);

        ImageView qrCode = root.findViewById(R.id.netease_mpay__img_qr_code);
        qrCode.setImageBitmap(resp.qrImage);
        qrCode.setVisibility(View.VISIBLE);

        ImageView qrCodeIcon = root.findViewById(R.id.netease_mpay__icon_qr_code);
        if (resp.qrImageRounded != null) {
            qrCodeIcon.setImageBitmap(resp.qrImageRounded);
            qrCodeIcon.setVisibility(View.VISIBLE);
        } else {
            qrCodeIcon.setVisibility(View.GONE);
        }

        // The stored third-pay flag picks which tip block is shown. The scanner app name is shown
        // only in the no-third branch, and only when non-empty.
        final boolean thirdPayType = accountConfig.thirdPayEnabled;

        final View tipsNoThird = root.findViewById(R.id.netease_mpay__pay_tips_no_third);
        final View tipsWithThird = root.findViewById(R.id.netease_mpay__pay_tips_with_third);
        if (thirdPayType) {
            tipsNoThird.setVisibility(View.GONE);
            tipsWithThird.setVisibility(View.VISIBLE);
        } else {
            tipsNoThird.setVisibility(View.VISIBLE);
            tipsWithThird.setVisibility(View.GONE);

            final TextView scanApp = root.findViewById(R.id.netease_mpay__scan_app);
            if (!TextUtils.isEmpty(resp.qrInfo.scannerName)) {
                scanApp.setVisibility(View.VISIBLE);
                scanApp.setText(resp.qrInfo.scannerName);
            } else {
                scanApp.setVisibility(View.GONE);
            }
        }
    }

    private void showScanned() {
        viewSwitcher.showOnlyView(R.id.netease_mpay__pay_qrcode_scanned);
    }

    private void showExpired() {
        ViewGroup root = viewSwitcher.showOnlyView(R.id.netease_mpay__pay_qrcode_expired);

        TextView resultText = root.findViewById(R.id.netease_mpay__result_text);
        resultText.setText(R.string.netease_mpay__scan_qrcode_expired);

        TextView description = root.findViewById(R.id.netease_mpay__description_text);
        description.setText(R.string.netease_mpay__refresh_qrcode2);

        root.findViewById(R.id.netease_mpay__refresh).setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                // The old poller is stopped and any popup closed before a new code is requested,
                // so the expired code is no longer queried.
                releaseResources();
                requestQrCode(null);
            }
        }.withClickAction());
    }

    /**
     * Each part is null-checked and then cleared, so a second call does nothing.
     */
    private void releaseResources() {
        if (qrCodeWidget != null) {
            qrCodeWidget.stop();
            qrCodeWidget = null;
        }
        if (payPopup != null) {
            payPopup.close();
            payPopup = null;
        }
    }

    private void startOrderCheck() {
        // Continue does nothing and polling keeps running. Confirm releases the poller and popup,
        // then reports a user cancel toward the game.
        final ExitDialog exitDialog = new ExitDialog(activity, null, configLoader, payConfig, new ExitDialog.ExitCallback() {
            @Override
            public void onContinue() {
            }

            @Override
            public void onConfirm() {
                releaseResources();
                paymentFlow.notifyUserCancel(PayResult.RedirectDestination.GAME);
            }
        });
        exitDialog.show();
    }

    /**
     * Polls the order's QR status at the interval from the QR response. Each query carries the
     * status value from the last response, and each response is turned into a panel change or a
     * result page.
     */
    class QrCodeStatusWidget extends QrCodeView {
        // Status value of the last response, sent with the next status query
        String qrCodeId = null;
        /**
         * The last status acted on, used to skip repeated responses.
         */
        QrCodeStatusResp.QrCodeStatus lastStatus = null;

        QrCodeStatusWidget(Activity activity, ResultResp resultResp) {
            super(activity, resultResp.queryInterval);
        }

        @Override
        public AsyncTask2 createRequest(ResultCallback2 resultCallback2) {
            return new AccountRequestTask(
                    activity,
                    ((PlatformPayData) data).getGameId(),
                    ((PlatformPayData) data).getUserType(),
                    ((PlatformPayData) data).uid,
                    ((PlatformPayData) data).orderId,
                    qrCodeId,
                    resultCallback2);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onError(ResultCallback2.ErrorCode errorCode, String errorMessage) {
            // Expiry stops polling and shows the expired panel with its refresh button; other
            // errors go to the base class handling.
            if (ResultCallback2.ErrorCode.ERR_QR_CODE_EXPIRED == errorCode) {
                stop();
                showExpired();
            } else {
                super.onError(errorCode, errorMessage);
            }
        }

        @Override
        public boolean onResponse(Object object) {
            QrCodeStatusResp resp = (QrCodeStatusResp) object;
            return handleStatus(resp);
        }

        public boolean handleStatus(QrCodeStatusResp resp) {
            if (resp == null) {
                return false;
            }
            // Stored as the raw status number in text form, and updated even when the status is
            // unchanged, so the next query always sends the latest value.
            qrCodeId = String.valueOf(resp.status);
            QrCodeStatusResp.QrCodeStatus status = resp.getStatus();
            // Repeated statuses are ignored; for example, several SCANNED_AND_PAYING responses in
            // a row switch the panel only once.
            if (lastStatus == status) {
                return false;
            }
            lastStatus = status;

            switch (status) {
                case SCANNED_AND_PAYING:
                    showScanned();
                    break;
                case PAY_FAILURE:
                    // Failure opens the pay page with result code 1 and a channel error, passing
                    // the response's qrCode with no extra text. Success below uses code 0 and adds
                    // the deliver-product text.
                    openPayPage(new PaymentIntentData((BaseLoginData) data)
                            .setOrderId(((PlatformPayData) data).orderId)
                            .setPayResult(1, PaymentResult.PAY_CHANNEL_ERROR,
                                    PluginHelper.getText(activity, R.string.netease_mpay__return_game_to_order_again))
                            .setExtQrCode(resp.qrCode, null));
                    return true;
                case PAY_SUCCESS:
                    openPayPage(new PaymentIntentData((BaseLoginData) data)
                            .setOrderId(((PlatformPayData) data).orderId)
                            .setPayResult(0, PaymentResult.SUCCESS, null)
                            .setExtQrCode(resp.qrCode,
                                    PluginHelper.getText(activity,
                                            R.string.netease_mpay__return_game_to_deliver_product)
                            ));
                    return true;
            }
            return false;
        }
    }
}
