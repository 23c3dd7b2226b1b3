/*
 * Runs a QR-code signing screen: onCreate shows a SignQrCodePage, then requestSign fetches a QR
 * image and token through QrCodeFetchTask and starts a SignPollTask that keeps querying the sign
 * status for that token. Each new status from polling reaches handleSignResult, which finishes
 * with a success result, marks the code expired, or marks it scanned and resets the polling
 * timeout. Whether the data has an order id changes the flow: it makes isQrVisible return false,
 * is sent as the captcha, and picks a failure result over an empty one when the user cancels the
 * error dialog.
 */
package com.netease.mpay.pay.signpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.intent.EmptyResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginCancelResult;
import com.netease.mpay.intent.OrderPollingData;
import com.netease.mpay.intent.SignResult;
import com.netease.mpay.login2.QrCodeFetchTask;
import com.netease.mpay.login2.QrSignStatusTask;
import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.view.sign.SignQrCodePage;
import com.netease.mpay.widget.QrCodeView;
import com.netease.mpay.widget.image.ImageLoader;

public class SignPayActivity extends SignPayBaseActivity {
    private SignQrCodePage qrView;
    private SignPollTask pollTask;
    /**
     * Set once the status reaches NO_SIGN_QR_CODE_SCANNED; after that, back no longer closes the
     * screen when there is no order id.
     */
    private boolean scanned;

    /**
     * Page callbacks; refresh calls requestSign with retry false, so a failed refresh only shows a
     * toast instead of the retry dialog.
     */
    private SignQrCodePage.SignQrCodeCallback qrListener = new SignQrCodePage.SignQrCodeCallback() {
        @Override
        public void onRefresh() {
            requestSign(false);
        }

        @Override
        public void loadScannerIcon(ImageView view, String scannerIconUrl, int placeholderRes, int size) {
            ImageLoader appIconLoader = new ImageLoader(scannerIconUrl, size, size);
            appIconLoader.setPlaceholder(placeholderRes);
            appIconLoader.load(activity, ((OrderPollingData) data).getGameId(), view);
        }

        @Override
        public void showMessage(String msg) {
            toast(msg);
        }

        @Override
        public boolean isQrVisible() {
            if (((OrderPollingData) data).hasOrderId())
                return false;
            return true;
        }

        @Override
        public void onBack() {
            new EmptyResult().finishActivity(activity);
        }

        @Override
        public void onClose() {
            new LoginCancelResult().finishActivity(activity);
        }
    };

    public SignPayActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected OrderPollingData parseIntent(Intent intent) {
        return createSignInfo(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        scanned = false;
        // The page must exist before requestSign runs, because requestSign reads its QR size for
        // the fetch request.
        qrView = new SignQrCodePage(activity, ((OrderPollingData)data).signMethod, qrListener);
        qrView.show();
        requestSign(true);
    }

    /**
     * Returns true for SIGNED and NO_SIGN_QR_CODE_EXPIRED and false for scanned or any other
     * status; the value goes back through applyState and onResult to the QrCodeView base.
     */
    private boolean handleSignResult(QrSignStatusTask.SignStatus status) {
        switch (status) {
            case SIGNED:
                new SignResult(SignResult.SignResultCode.SUCCESS).finishActivity(activity);
                return true;
            case NO_SIGN_QR_CODE_EXPIRED:
                if (qrView != null) {
                    qrView.setQrState(SignQrCodePage.QrState.EXPIRED);
                }
                return true;
            case NO_SIGN_QR_CODE_SCANNED:
                scanned = true;
                if (qrView != null) {
                    qrView.setQrState(SignQrCodePage.QrState.SCANNED);
                }
                if (pollTask != null) {
                    // Once the code is scanned, the running poll task switches to the data's
                    // pollingTimeout.
                    pollTask.setPollingTimeout(((OrderPollingData)data).pollingTimeout);
                }
                return false;
        }
        return false;
    }

    /**
     * With retry true (the first load) failures open a dialog whose retry button repeats this call
     * with the same flag; with retry false (refresh) they only show a toast.
     */
    private void requestSign(final boolean retry) {
        ResultCallback2<QrCodeFetchTask.QrCodeResult> callback = new ResultCallback2<QrCodeFetchTask.QrCodeResult>() {
            private void showError(String text) {
                if (retry) {
                    getDialog().showAlertDialog(text, PluginHelper.getText(activity, R.string.netease_mpay__retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            requestSign(retry);
                        }
                    }, PluginHelper.getText(activity, R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling finishes with a FAILURE sign result when an order id
                            // exists, otherwise with an empty result.
                            if (((OrderPollingData) data).hasOrderId()) {
                                new SignResult(SignResult.SignResultCode.FAILURE).finishActivity(activity);
                            } else {
                                new EmptyResult().finishActivity(activity);
                            }
                        }
                    }, false);
                } else {
                    toast(text);
                }
            }
            @Override
            public void onFailure(ResultCallback2.ErrorCode errCode, String err) {
                showError(err);
            }

            @Override
            public void onSuccess(QrCodeFetchTask.QrCodeResult result) {
                // A missing result or bitmap counts as a failure and takes the same error path,
                // with the service-error text.
                if (result == null || result.bitmap == null) {
                    showError(PluginHelper.getText(activity, R.string.netease_mpay__sign_service_error));
                } else if (qrView != null) {
                    qrView.showQrBitmap(result.bitmap);
                    // The previous poll task is cancelled before a new one is built for the new
                    // token, so a refreshed code does not leave the old token's poll running.
                    if (pollTask != null) {
                        pollTask.cancel();
                    }
                    pollTask = new SignPollTask(result.getToken());
                    pollTask.start();
                }
            }
        };

        QrCodeFetchTask task = new QrCodeFetchTask(activity, ((OrderPollingData)data).getGameId(), ((OrderPollingData)data).getUserType(),
                ((OrderPollingData) data).signMethod.code, qrView.getQrSize(), callback);
        if (((OrderPollingData)data).hasOrderId()) {
            task.setCaptcha(((OrderPollingData)data).orderId);
        }
        task.execute();
    }

    /**
     * Always returns true; with no order id and no scan yet it also finishes the screen with an
     * empty result, while with an order id or after a scan it leaves the screen open.
     */
    @Override
    public boolean isBackEnabled() {
        if (((OrderPollingData)data).hasOrderId()) {
            return true;
        } else if (!scanned) {
            new EmptyResult().finishActivity(activity);
        }
        return true;
    }

    protected OrderPollingData createSignInfo(Intent intent) {
        return new OrderPollingData(intent);
    }

    /**
     * Polls the sign status of one token at the data's pollingInterval; lastState stops a repeated
     * status from being handled twice.
     */
    private class SignPollTask extends QrCodeView {
        private String signToken;
        private QrSignStatusTask.SignStatus lastState;

        SignPollTask(String token) {
            super(activity, ((OrderPollingData)data).pollingInterval);
            signToken = token;
            lastState = null;
        }

        public boolean applyState(QrSignStatusTask.SignStatus curState) {
            // A null or unchanged status returns false without calling handleSignResult. Example:
            // SCANNED, SCANNED, SIGNED handles the first SCANNED (false), skips the second
            // (false), then handles SIGNED (true).
            if (curState != null && curState != lastState) {
                boolean result = handleSignResult(curState);
                lastState = curState;
                return result;
            }
            return false;
        }

        @Override
        public AsyncTask2 createTask(ResultCallback2 callback) {
            return new QrSignStatusTask(activity,
                    ((OrderPollingData)data).getGameId(),
                    ((OrderPollingData)data).getUserType(), signToken, false,
                    callback);
        }

        @Override
        public void onError() {
            // A polling error ends the screen with an UNKNOWN sign result.
            new SignResult(SignResult.SignResultCode.UNKNOWN).finishActivity(activity);
        }

        @Override
        public boolean onResult(Object result) {
            return applyState((QrSignStatusTask.SignStatus) result);
        }
    }

}
