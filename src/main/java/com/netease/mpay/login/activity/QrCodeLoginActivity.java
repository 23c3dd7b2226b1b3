/*
 * Runs the QR login as a polling loop on the main thread: createQrCode fetches a code, showQrCode
 * renders it, and query reposts itself every queryInterval. The fields qrCode, status and active
 * are shared by all these callbacks, and every exit path clears active so that pending polls and
 * late responses stop. Results leave through data.dispatchResult, as a LoginResult2 after
 * TokenLoginTask succeeds or as an EmptyResult when handing back.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.intent.EmptyResult;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.intent.QrLoginIntentData;
import com.netease.mpay.login2.AvatarLoadTask;
import com.netease.mpay.login2.BaseLoginTask;
import com.netease.mpay.login2.SimpleAccountTask;
import com.netease.mpay.login2.TokenLoginTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.AvatarResult;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.server.response.QrCodeInfo;
import com.netease.mpay.server.response.QrCodeResult;
import com.netease.mpay.view.login.QrCodeLoginPage;
import com.netease.mpay.view.login.QrCodeScanResultPage;

/**
 * QR code login (ActivityName.QrCodeLoginActivity, channel 17 and the login screen's QR page): the
 * service creates a login code whose image shows here; its state is asked every query interval.
 * Scanned shows the scan result, confirmed exchanges the code's login code for a login that ends
 * the page; an expired or refused code shows the expired result, whose refresh creates a new code.
 * "Other accounts" hands back to the login screen through its QR login handler.
 */
public class QrCodeLoginActivity extends BaseLoginActivity<QrLoginIntentData> {
    /**
     * Sizes in dp, turned into pixels by px before they are sent with the code request.
     */
    private static final int QR_CODE_SIZE_DP = 200;
    private static final int ICON_SIZE_DP = 40;

    /**
     * Bound to the main looper, so the delayed poll runs on the UI thread, where the page and
     * these fields are touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by each successful code request; query reads its uuid and queryInterval, so query must
     * only run after it is set.
     */
    private QrCodeInfo qrCode;
    /**
     * Last status the server reported, sent back on each poll; reset to 0 for every new code, so a
     * rescanned new code shows the scanned page again.
     */
    private int status;
    /**
     * True while polling should continue; cleared on close, on other accounts, before login and on
     * a failed poll.
     */
    private boolean active;

    public QrCodeLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected QrLoginIntentData parseIntent(Intent intent) {
        return new QrLoginIntentData(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createQrCode();
    }

    private int px(int dp) {
        // Truncates: 200 dp at density 2.75 gives 550 px, and 40 dp at density 1.5 gives 60 px.
        return (int) (dp * activity.getResources().getDisplayMetrics().density);
    }

    private void createQrCode() {
        // Set before the request, so a refresh from the expired page re-enables polling after an
        // earlier failure cleared it.
        active = true;
        new AvatarLoadTask(activity, data.getGameId(), data.getUserType(), null, px(QR_CODE_SIZE_DP), px(ICON_SIZE_DP), new ResultCallback2<AvatarResult>() {
            @Override
            public void onSuccess(AvatarResult result) {
                qrCode = new QrCodeInfo(result);
                status = 0;
                showQrCode();
                // Polling starts only after qrCode is set and the page is shown; a failed code
                // request shows the expired page and never polls.
                query();
            }

            @Override
            public void onError(ResultCallback2.ErrorCode errorCode, String message) {
                toast(message);
                showResult(QrCodeScanResultPage.ScanResultState.QR_CODE_EXPIRED);
            }
        });
    }

    private void showQrCode() {
        new QrCodeLoginPage(activity, qrCode, new QrCodeLoginPage.QrCodeLoginCallback() {
            @Override
            public void onOtherAccounts() {
                otherAccounts();
            }

            @Override
            public void onBack() {
                otherAccounts();
            }

            @Override
            public void onClose() {
                active = false;
                cancelLogin();
            }

            @Override
            public void showMessage(String message) {
                toast(message);
            }
        }, true, data.qrCodeLoginHandler != null, createAgreementPanel(new PayConfigLoader(activity, data.getGameId()).getConfigStore().getAccountConfig())).show();
    }

    private void showResult(QrCodeScanResultPage.ScanResultState state) {
        QrCodeScanResultPage page = new QrCodeScanResultPage(activity, new QrCodeScanResultPage.ScanResultCallback() {
            @Override
            public void onRetry() {
                createQrCode();
            }

            @Override
            public boolean isActive() {
                // Reports whether the login screen handed over a QR login handler, not whether
                // polling is running.
                return data.qrCodeLoginHandler != null;
            }

            @Override
            public void onBack() {
                otherAccounts();
            }

            @Override
            public void onClose() {
                active = false;
                cancelLogin();
            }

            @Override
            public void showMessage(String message) {
                toast(message);
            }
        });
        page.show();
        page.showAgeTips(state);
    }

    /** The login screen goes back to its other ways (its QR login handler), this page ends. */
    private void otherAccounts() {
        active = false;
        if (data.qrCodeLoginHandler != null) {
            data.qrCodeLoginHandler.onRequest();
        }
        data.dispatchResult(activity, new EmptyResult());
    }

    private void query() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // a page ended (closed, backed out of) asks no more
                if (!active || activity.isFinishing()) {
                    return;
                }
                new SimpleAccountTask(activity, data.getGameId(), data.getUserType(), qrCode.info.uuid, String.valueOf(status), new ResultCallback2<QrCodeResult>() {
                    @Override
                    public void onSuccess(QrCodeResult result) {
                        // A response can arrive after the page has ended; it is then dropped
                        // without polling again.
                        if (!active) {
                            return;
                        }
                        // Status 2 with login info stops polling before the login call, so no
                        // further poll is posted while the token exchange runs.
                        if (2 == result.status && result.loginInfo != null) {
                            active = false;
                            login(result.loginInfo.code);
                            return;
                        }
                        // The scanned page is shown only on the change into 1: statuses 0, 1, 1
                        // show it once. Any other non-2 status just keeps polling.
                        if (1 == result.status && 1 != status) {
                            showResult(QrCodeScanResultPage.ScanResultState.LOGIN_QR_CODE_SCANNED);
                        }
                        status = result.status;
                        query();
                    }

                    @Override
                    public void onError(ResultCallback2.ErrorCode errorCode, String message) {
                        if (!active) {
                            return;
                        }
                        // Any poll error ends polling and shows the expired page, whose retry
                        // builds a fresh code.
                        active = false;
                        showResult(QrCodeScanResultPage.ScanResultState.QR_CODE_EXPIRED);
                    }
                }).execute();
            }
        }, qrCode.info.queryInterval);
    }

    private void login(String code) {
        new TokenLoginTask(activity, data.getGameId(), data.getUserType(), code, new BaseLoginTask.LoginCallback() {
            @Override
            public void onError(ResultCallback2.ErrorCode errorCode, String message) {
                toast(message);
                // A failed token exchange also lands on the expired page, since active is already
                // false and polling cannot resume.
                showResult(QrCodeScanResultPage.ScanResultState.QR_CODE_EXPIRED);
            }

            @Override
            public void onSuccess(String userId, LoginResp loginResp) {
                data.dispatchResult(activity, new LoginResult2(userId, loginResp));
            }
        }).execute();
    }
}
