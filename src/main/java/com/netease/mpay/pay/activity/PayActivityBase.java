/*
 * Shared base for payment pages: it loads the account's pay config, decides how a chosen channel
 * is paid, and maps server and SDK outcomes to callbacks. pay2 checks availability and the needed
 * app, may divert to the deposit page, then dispatches to the epay, e-card, bridge or generic
 * pay-page path; payChannel instead checks an existing order. Server-task failures go through
 * handleRequestError, which picks retry, cancel, logout, password re-verification or channel
 * error. payConfig is shared by these paths and is filled in onCreate, so onCreate must run before
 * any pay call.
 */
package com.netease.mpay.pay.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.IntentPage;
import com.netease.mpay.Logger2;
import com.netease.mpay.PackageUtils;
import com.netease.mpay.PayChannelUtils;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.bridge.BridgeCallback;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.intent.BaseLoginData;
import com.netease.mpay.intent.PayChannelData2;
import com.netease.mpay.intent.PayOrderData;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.intent.PaymentIntentData;
import com.netease.mpay.login2.PasswordVerifyTask;
import com.netease.mpay.login2.SecurityStateTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.order.CheckTask;
import com.netease.mpay.order.ConfirmTask;
import com.netease.mpay.order.DetailTask;
import com.netease.mpay.order.OrderTask;
import com.netease.mpay.order.VersionTask;
import com.netease.mpay.pay.EpayPayHandler;
import com.netease.mpay.pay.PayContext;
import com.netease.mpay.pay.PayResultNotifier;
import com.netease.mpay.server.response.EcardStatusResp;
import com.netease.mpay.server.response.EmptyResp;
import com.netease.mpay.server.response.ErrorResp;
import com.netease.mpay.server.response.JsonResp;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.ThrottledClickListener;

import org.json.JSONObject;

public abstract class PayActivityBase<T extends BaseLoginData> extends IntentPage<T> {

    /**
     * Account record for data.uid. Its account field is the session passed to every server task,
     * and it is overwritten in place after password re-verification.
     */
    protected LoginAccount payConfig;
    /**
     * Notifier through which launchBridgePay reports its outcomes.
     */
    protected PayResultNotifier paymentFlow;

    /**
     * Last value given to setBackVisible; isBackEnabled uses it to choose between onBackClicked
     * and onCloseClicked.
     */
    private boolean backButtonShown;

    public PayActivityBase(FragmentActivity activity) {
        super(activity);

        SdkAvailability.applyLoginTheme(activity);
    }


    /**
     * A null view, meaning the layout lacks that title button, is ignored. Hiding a view only sets
     * it GONE and does not clear a listener set earlier.
     */
    private void setVisibleWithClick(View view, boolean visible, View.OnClickListener listener) {
        if (view == null) {
            return;
        }

        if (visible) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(listener);
        } else {
            view.setVisibility(View.GONE);
        }
    }


    /**
     * Handlers for the two title-bar buttons; isBackEnabled also routes the system back to one of
     * them.
     */
    abstract void onCloseClicked();
    abstract void onBackClicked();


    /**
     * Creates the epay order on the server. An empty response leads to an SDK payment: the UE-pay
     * entry is used only when the channel is an epay channel and the response code is non-empty,
     * otherwise the plain entry. A non-empty response instead supplies a pay URL in its message,
     * which is set on the channel data and opened as a pay page. SDK outcomes map to 0 (SUCCESS)
     * or 1 (PAY_CHANNEL_ERROR) and are also counted for tracking.
     */
    private void payByEpay(final PayChannelData2 payData, final String productKey, final PayResultCallback callback) {
        new OrderTask(activity, data.getGameId(), data.getUserType(), payConfig.account, payData.orderId, new ResultCallback2<ErrorResp>() {
            @Override
            public void onSuccess(final ErrorResp resp) {
                if (resp.isEmpty()) {
                    EpayPayHandler handler = new EpayPayHandler(activity, new EpayPayHandler.EpayResultListener() {
                        @Override
                        public void onFailure() {
                            callback.onResult(1, PaymentResult.PAY_CHANNEL_ERROR, null);
                            MCountTracker.trackAppResult(activity, "epay", "fail");
                        }

                        @Override
                        public void onSuccess() {
                            callback.onResult(0, PaymentResult.SUCCESS, null);
                            MCountTracker.trackAppResult(activity, "epay", "success");
                        }
                    });

                    boolean isSupportUePay = EpayPayHandler.isEpayChannel(payData.payChannel) && !TextUtils.isEmpty(resp.code);
                    if (isSupportUePay) {
                        handler.startUePay(resp);
                    } else {
                        handler.startPay(resp);
                    }
                } else {
                    startPayPage(payData.setPayUrl(resp.message), productKey, callback);
                }
            }

            @Override
            public void onError(ResultCallback2.ErrorCode code, final String errorString) {
                handleRequestError(code, errorString, new ErrorCallback() {
                    @Override
                    public void onRetry() {
                        payByEpay(payData, productKey, callback);
                    }

                    // Cancelling leaves callback uncalled, so the caller receives no result for
                    // this attempt; payByEpayQuery and payByEcard behave the same way.
                    @Override
                    public void onCancel() {
                        //do nothing
                    }

                    @Override
                    public void onChannelError() {
                        callback.onResult(1, PaymentResult.PAY_CHANNEL_ERROR, errorString);
                    }

                    @Override
                    public void onLogout() {
                        callback.onResult(3, PaymentResult.USER_LOGOUT, errorString);
                    }
                });
            }
        }).setChannel(payData.payChannel).execute();
    }

    /**
     * Queries the order detail and, on success, starts a password-free epay payment with that
     * response; results map to codes 0 and 1, as in payByEpay.
     */
    private void payByEpayQuery(final String orderId, final PayResultCallback callback) {
        new DetailTask(activity, data.getGameId(), data.getUserType(), payConfig.account, orderId,
                new ResultCallback2<EmptyResp>() {

                    @Override
                    public void onSuccess(EmptyResp response) {
                        new EpayPayHandler(activity, new EpayPayHandler.EpayResultListener() {
                            @Override
                            public void onFailure() {
                                callback.onResult(1, PaymentResult.PAY_CHANNEL_ERROR, null);
                                MCountTracker.trackAppResult(activity, "epay", "fail");
                            }

                            @Override
                            public void onSuccess() {
                                callback.onResult(0, PaymentResult.SUCCESS, null);
                                MCountTracker.trackAppResult(activity, "epay", "success");
                            }
                        }).startPasswdFreePay(response);
                    }

                    @Override
                    public void onError(ResultCallback2.ErrorCode code, final String message) {
                        handleRequestError(code, message, new ErrorCallback() {
                            @Override
                            public void onRetry() {
                                payByEpayQuery(orderId, callback);
                            }

                            @Override
                            public void onCancel() {
                                //do nothing
                            }

                            @Override
                            public void onChannelError() {
                                callback.onResult(1, PaymentResult.PAY_CHANNEL_ERROR, message);
                            }

                            @Override
                            public void onLogout() {
                                callback.onResult(3, PaymentResult.USER_LOGOUT, message);
                            }
                        });
                    }
                }).execute();
    }

    /**
     * Returns true when the channel's app is missing, after reporting through
     * errorCallback.onError and counting it; the caller must then stop. weixinpay is blocked only
     * when WeChat is absent and the bridge is also unsupported. tenpay accepts either QQ or QQ
     * Lite, and douyinpay needs Douyin. Every other type returns false.
     */
    private boolean checkChannelInstalled(OrderInit.PayChannel payChannel, PayResultCallback errorCallback) {
        if (("weixinpay".equals(payChannel.type) && !PackageUtils.isWeChatInstalled(activity)) && !MPayBridge.getInstance().isSupported()) {
            errorCallback.onError(PluginHelper.getText(activity, R.string.netease_mpay__weixinpay_weixin_not_install));
            MCountTracker.getInstance().trackAppNotInstalled(activity, "weixinpay");
            return true;
        }
        if ("tenpay".equals(payChannel.type) && !PackageUtils.isQqOrQqLiteInstalled(activity)) {
            errorCallback.onError(PluginHelper.getText(activity, R.string.netease_mpay__weixinpay_qq_not_install));
            MCountTracker.getInstance().trackAppNotInstalled(activity, "tenpay");
            return true;
        }
        if ("douyinpay".equals(payChannel.type) && !PackageUtils.isDouyinInstalled(activity)) {
            errorCallback.onError(PluginHelper.getText(activity, R.string.netease_mpay__douyinpay_douyin_not_install));
            MCountTracker.getInstance().trackAppNotInstalled(activity, "douyinpay");
            return true;
        }
        return false;
    }

    /**
     * Confirms an e-card payment on the server. A success status gives 0, a failed status gives 1,
     * and any other status gives 2 (PAY_CHANNEL_UNKNOWN); the last two carry the server message.
     * When the confirm task reports onNull, the generic pay page opens instead.
     */
    private void payByEcard(final PayChannelData2 payData, final String productKey, final PayResultCallback callback) {
        new ConfirmTask(activity, data.getGameId(), data.getUserType(), payConfig.account, payData.orderId, new ConfirmTask.ConfirmCallback() {
            @Override
            public void onSuccess(EcardStatusResp resp) {
                if (resp.isSuccess()) {
                    callback.onResult(0, PaymentResult.SUCCESS, null);
                } else {
                    if (resp.isFailed()) {
                        callback.onResult(1, PaymentResult.PAY_CHANNEL_ERROR, resp.message);
                    } else {
                        callback.onResult(2, PaymentResult.PAY_CHANNEL_UNKNOWN, resp.message);
                    }
                }
            }

            @Override
            public void onError(ResultCallback2.ErrorCode code, final String message) {
                handleRequestError(code, message, new ErrorCallback() {
                    @Override
                    public void onRetry() {
                        payByEcard(payData, productKey, callback);
                    }

                    @Override
                    public void onCancel() {
                        //do nothing
                    }

                    @Override
                    public void onChannelError() {
                        callback.onResult(1, PaymentResult.PAY_CHANNEL_ERROR, message);
                    }

                    @Override
                    public void onLogout() {
                        callback.onResult(3, PaymentResult.USER_LOGOUT, message);
                    }
                });
            }

            @Override
            public void onNull() {
                startPayPage(payData, productKey, callback);
            }
        }).execute();
    }

    /**
     * Checks an order's outcome for one channel. A failed status with retryChannel set goes to
     * onChannel, so the caller can offer that channel again; a failed status without it gives 1,
     * and any other non-success status gives 2. Unlike the other paths, cancelling the error
     * dialog here reports 4 (USER_CANCEL).
     */
    private void payByOrder(final String orderId, final OrderInit.PayChannel payChannel, final ChannelCallback callback) {
        new CheckTask(activity, data.getGameId(), data.getUserType(), payConfig.account, orderId, payChannel.type, new ResultCallback2<EcardStatusResp>() {
            @Override
            public void onSuccess(EcardStatusResp resp) {
                if (resp.isSuccess()) {
                    callback.onResult(0, PaymentResult.SUCCESS, null);
                } else {
                    if (resp.isFailed()) {
                        if (resp.retryChannel) {
                            callback.onChannel(resp.message, payChannel);
                        } else {
                            callback.onResult(1, PaymentResult.PAY_CHANNEL_ERROR, resp.message);
                        }
                    } else {
                        callback.onResult(2, PaymentResult.PAY_CHANNEL_UNKNOWN, resp.message);
                    }
                }
            }

            @Override
            public void onError(ResultCallback2.ErrorCode code, final String message) {
                handleRequestError(code, message, new ErrorCallback() {
                    @Override
                    public void onRetry() {
                        payByOrder(orderId, payChannel, callback);
                    }

                    @Override
                    public void onCancel() {
                        callback.onResult(4, PaymentResult.USER_CANCEL, message);
                    }

                    @Override
                    public void onChannelError() {
                        callback.onResult(1, PaymentResult.PAY_CHANNEL_ERROR, message);
                    }

                    @Override
                    public void onLogout() {
                        callback.onResult(3, PaymentResult.USER_LOGOUT, message);
                    }
                });
            }
        }).execute();
    }

    /**
     * Builds intent data naming the channel's pay activity and passes it to openPayPage. If no
     * activity exists for this type and prepay mode, callback.onError(null) is called. Prepay
     * orders carry only the channel key; other orders carry the product key, price, type and
     * one-step flag. Only bankcard, huabei, tenpay and weixinpay launches are counted.
     */
    private void startPayPage(final PayChannelData2 payData, final String productKey, final PayResultCallback callback) {
        ActivityLauncher.ActivityName activityName = PayChannelUtils.getPayActivity(payData.payChannel.type, data.isPrepay);
        if (activityName != null) {
            PaymentIntentData intentData = new PaymentIntentData(data).setActivity(activityName, payData).setOrderId(payData.orderId);
            if (data.isPrepay) {
                intentData.setChannelKey(payData.payChannel.type);
            } else {
                intentData.setProduct(productKey, payData.payChannel.getPrice(), payData.payChannel.type, payData.payChannel.isOneStep());
            }

            openPayPage(intentData);

            switch (payData.payChannel.type) {
                case "bankcard":
                case "huabei":
                case "tenpay":
                case "weixinpay":
                    MCountTracker.trackAppResultOnly(activity, payData.payChannel.type);
                    break;
                default:
                    break;
            }
        } else {
            callback.onError(null);
        }
    }

    /**
     * Same as the four-argument form with canRetry set to true.
     */
    protected void handleRequestError(ResultCallback2.ErrorCode code, final String errorString,
                                      final ErrorCallback callback) {
        handleRequestError(code, errorString, true, callback);
    }

    /**
     * Maps a failed request to exactly one ErrorCallback method. ERR_RETRY shows a retry/cancel
     * dialog, or retries at once when canRetry is false. ERR_LOGOUT calls onLogout, and
     * ERR_PASS_VERIFY asks for the password and retries once it is verified. Every other code,
     * including null, calls onChannelError. With a null callback nothing happens and no dialog is
     * shown.
     */
    protected void handleRequestError(ResultCallback2.ErrorCode code, final String errorString, boolean canRetry,
                                      final ErrorCallback callback) {
        if (callback == null) {
            return;
        }
        if (ResultCallback2.ErrorCode.ERR_RETRY == code) {
            if (canRetry) {
                getDialogHelper().showDialog(errorString, PluginHelper.getText(activity, R.string.netease_mpay__retry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onRetry();
                            }
                        },
                        PluginHelper.getText(activity, R.string.netease_mpay__cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onCancel();
                            }
                        }, false);
            } else {
                callback.onRetry();
            }
        } else if (ResultCallback2.ErrorCode.ERR_LOGOUT == code) {
            callback.onLogout();
        } else if (ResultCallback2.ErrorCode.ERR_PASS_VERIFY == code) {
            PasswordVerifyTask.showPasswordDialog(activity, data.getGameId(), data.getUserType(), payConfig.mobile,
                    payConfig.userId, payConfig.account, new PasswordVerifyTask.PasswordCallback() {
                        @Override
                        public void onCancel() {
                            callback.onCancel();
                        }

                        @Override
                        public void onVerified(String sessionId) {
                            // The new session id is stored before retrying, so the retried task,
                            // which reads payConfig.account again when it is built, sends it.
                            payConfig.account = sessionId;
                            callback.onRetry();
                        }
                    });
        } else {
            callback.onChannelError();
        }
    }

    /**
     * When showResultPage is set, the standard result activity is used; otherwise PayContext
     * chooses the page.
     */
    protected void openPayPage(PaymentIntentData intentData) {
        ActivityLauncher.ActivityName name;
        if (intentData.showResultPage) {
            name = ActivityLauncher.ActivityName.PayResultActivity;
        } else {
            name = PayContext.getPayResultPage();
        }

        ActivityLauncher.launch(activity, name, intentData, null, 2);
    }

    protected void openDepositPage(PayOrderData intentData) {
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.SelectDepositAmountActivity, intentData, null, 1);
    }

    /**
     * Checks an existing order: an epay channel uses the detail query followed by password-free
     * pay, and every other type uses the order check.
     */
    protected void payChannel(final String orderId, final OrderInit.PayChannel payChannel, final ChannelCallback callback) {
        if ("epay".equals(payChannel.type)) {
            payByEpayQuery(orderId, callback);
        } else {
            payByOrder(orderId, payChannel, callback);
        }
    }

    /**
     * Main entry for paying an order with a chosen channel. The checks run in this order:
     * availability (the reason goes to onError), installed app, then low e-card balance. A
     * non-prepay order with a low e-card balance and hasDeposited false opens the deposit page
     * instead. With loginType 7 a security check runs first, and its login-again choice reports 3
     * (USER_LOGOUT).
     */
    protected void pay2(final String orderId, final String productKey, final OrderInit.PayChannel payChannel, boolean hasDeposited,
                        final PayResultCallback callback) {
        if (!payChannel.isAvailable()) {
            callback.onError(payChannel.reason);
            return;
        }

        if (checkChannelInstalled(payChannel, callback)) {
            return;
        }

        if (!data.isPrepay && payChannel.isEcardLowBalance() && !hasDeposited) {
            final PayOrderData intentData = new PayOrderData(data.getCommonData(), payConfig.userId, 1,
                    orderId, payChannel.getPrice(), payChannel.balance);

            if (7 == payConfig.loginType) {
                new SecurityStateTask(activity, data.getMpayConfig(), data.getGameId(), data.getUserType(), new SecurityStateTask.SecurityStateListener() {
                    @Override
                    public void onConfirm() {
                        openDepositPage(intentData);
                    }

                    @Override
                    public void onLoginAgain() {
                        callback.onResult(3, PaymentResult.USER_LOGOUT, null);
                    }
                }, payConfig, 3);
            } else {
                openDepositPage(intentData);
            }
            return;
        }

        final PayChannelData2 channelData = new PayChannelData2(data.getCommonData(), payConfig.userId, orderId, payChannel, data.isPrepay);
        if (payChannel.type.equals("epay")) {
            payByEpay(channelData, productKey, callback);
        } else if (payChannel.type.equals("ecard") && !payChannel.isEcardLowBalance()) {
            payByEcard(channelData, productKey, callback);
        } else if (payChannel.type.equals("tiktokpay_v2")) {
            // This path reports through paymentFlow rather than callback, so callback receives
            // nothing for tiktokpay_v2.
            launchBridgePay(orderId);
        } else {
            startPayPage(channelData, productKey, callback);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PayConfigLoader configLoader = new PayConfigLoader(activity, data.getGameId());
        paymentFlow = new PayResultNotifier(activity, data);
        // payConfig is filled only here (the page start, which the host runs as onCreate), so pay
        // methods must not run before it. It is
        // whatever the loaded config returns for data.uid.
        payConfig = configLoader.loadConfig().getAccount(data.uid);
    }

    /**
     * A missing title view is skipped; when present, the text is set and given the plugin
     * typeface.
     */
    protected void setTitle2(final String title) {
        TextView text = activity.findViewById(R.id.netease_mpay__title_text);
        if (text != null) {
            text.setText(title);
            text.setTypeface(PluginHelper.getTypeface2());
        }
    }

    protected void setBackVisible(boolean visible) {
        // The flag is stored even when the back button view is absent, so isBackEnabled still
        // routes by it.
        backButtonShown = visible;

        setVisibleWithClick(activity.findViewById(R.id.netease_mpay__title_back), visible,
                new ThrottledClickListener() {
                    @Override
                    protected void onViewClick(View v) {
                        onBackClicked();
                    }
                }.withClickAction());
    }

    /**
     * Fetches the bridge pay payload and launches it through MPayBridge. Bridge success and
     * failure both report with ORDER_RESULT. An exception thrown while launching is logged and
     * reported with GAME and the generic unknown-error text. Request errors bypass
     * handleRequestError, so this path has no retry dialog and no password re-verification.
     */
    protected void launchBridgePay(final String orderId) {
        new VersionTask(activity, data.getGameId(), data.getUserType(), payConfig.account, orderId, new ResultCallback2<JsonResp>() {
            @Override
            public void onSuccess(JsonResp response) {
                try {
                    MPayBridge.getInstance().launchPay(activity, response.json, new BridgeCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            paymentFlow.notifySuccess(PayResult.RedirectDestination.ORDER_RESULT);
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage, JSONObject nativeData) {
                            paymentFlow.notifyError(PayResult.RedirectDestination.ORDER_RESULT, errorMessage);
                        }
                    });
                } catch (Exception e) {
                    Logger2.logException(e);
                    paymentFlow.notifyError(PayResult.RedirectDestination.GAME, PluginHelper.getText(activity, R.string.netease_mpay__unknown_error));
                }
            }

            @Override
            public void onError(ResultCallback2.ErrorCode code, final String errorString) {
                paymentFlow.notifyError(PayResult.RedirectDestination.ORDER_RESULT, errorString);
            }
        }).execute();
    }

    protected void setCloseVisible(boolean visible) {
        setVisibleWithClick(activity.findViewById(R.id.netease_mpay__title_close), visible,
                new ThrottledClickListener() {
                    @Override
                    protected void onViewClick(View v) {
                        onCloseClicked();
                    }
                }.withClickAction());
    }

    /**
     * Result codes passed by this class: 0 SUCCESS, 1 PAY_CHANNEL_ERROR, 2 PAY_CHANNEL_UNKNOWN, 3
     * USER_LOGOUT, 4 USER_CANCEL. onError carries a message, possibly null, for problems found
     * before or instead of a pay attempt.
     */
    public interface PayResultCallback {
        void onResult(int resultCode, PaymentResult result, String resultText);

        void onError(String msg);
    }

    /**
     * The four outcomes handleRequestError can choose from; onCancel comes from the retry dialog's
     * cancel button or a cancelled password prompt.
     */
    public interface ErrorCallback {
        void onRetry();

        void onCancel();

        void onChannelError();

        void onLogout();
    }

    /**
     * Adds onChannel, which payByOrder calls when a failed check has retryChannel set.
     */
    public interface ChannelCallback extends PayResultCallback {
        void onChannel(String msg, OrderInit.PayChannel payChannel);
    }

    @Override
    public final boolean isBackEnabled() {
        if (backButtonShown) {
            onBackClicked();
        } else {
            onCloseClicked();
        }
        return true;
    }
}
