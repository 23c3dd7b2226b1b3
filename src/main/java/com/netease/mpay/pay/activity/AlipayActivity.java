/*
 * Requests the order token for a pay channel through SessionTask, with this class as its callback,
 * then pays in one of two ways: it hands the token to the cloud-game bridge executor, or it runs
 * the Alipay SDK's blocking payV2 call on TaskExecutor2. Both paths post the resultStatus string
 * as a 101 message to the static handler, whose handleMessage turns it into a PayResultNotifier
 * call. The cloud path reports cancel, fail and unknown codes directly. While payV2 runs,
 * waitingForResult is true. An onResume in that window schedules a three-second check that reports
 * the payment as unknown and clears the flag, so the background thread then skips posting its own
 * result.
 */
package com.netease.mpay.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.PayTask;
import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.bridge.BridgeUtils;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PayChannelData2;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.pay.PayResultNotifier;
import com.netease.mpay.plugin.Callback;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.order.SessionTask;
import com.netease.mpay.widget.AccountStatusChecker;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.TaskExecutor2;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implements ResultCallback2 so that requestOrder can pass this instance straight to SessionTask.
 */
public class AlipayActivity extends PayActivityBase implements ResultCallback2<TokenResp> {

    /**
     * Static, so a later instance's createHandler replaces it. createHandler builds a new one
     * before each payment, and onBackPressed sets it to null so that a result arriving afterwards
     * is not posted.
     */
    private static Handler handler;
    private PayResultNotifier payHelper;

    /**
     * Volatile because it is written on the executor thread around payV2 and read on the main
     * thread by the timed resume check.
     */
    private volatile boolean waitingForResult;
    /**
     * Created in onResume and cancelled in onStop. The timer task also sets it to null when it
     * fires, so onStop then has nothing to cancel.
     */
    private Timer checkTimer;
    private boolean resumed = false;

    public AlipayActivity(FragmentActivity activity) {
        super(activity);
    }

    private void setWaitingForResult(boolean waiting) {
        Logger2.debug("AlipayActivity setWaitingForResult = " + waiting);
        this.waitingForResult = waiting;
    }

    @SuppressWarnings("deprecation")
    private void applyWindowFlags() {
        Window window = activity.getWindow();
        if (window != null) {
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected PayChannelData2 parseIntent(Intent intent) {
        return createIntentData(intent);
    }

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
    public void onSuccess(final TokenResp token) {
        applyWindowFlags();
        if (MPayBridge.getInstance().isCloudGame() && MPayBridge.getInstance().isExecutorReady()) {
            payWithCloud(token);
        } else {
            payWithAlipaySdk(token);
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        activity.setContentView(R.layout.netease_mpay__login_progress_dialog);
        // payHelper must exist before requestOrder, because every success and error path below
        // calls it. The back button is shown only for prepay orders.
        payHelper = new PayResultNotifier(activity, data);
        setCloseVisible(false);
        setBackVisible(((PayChannelData2) data).isPrepay);
        setTitle2(((PayChannelData2) data).payChannel.name);
        requestOrder();
    }

    protected void payWithAlipaySdk(TokenResp token) {
        final String order = token.token;
        // The handler is created here, before the runnable is queued, so the result message has a
        // target when payV2 returns.
        createHandler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Set before payV2 opens the Alipay UI, so an onResume while the payment is in
                // flight sees a pending result and schedules the unknown-result check.
                setWaitingForResult(true);
                MCountTracker.trackAppResultOnly(activity, "alipay");
                PayTask aliPay = new PayTask(activity);
                Map<String, String> result = aliPay.payV2(order, true);
                // Cleared already when the resume check has reported the payment as unknown.
                boolean resultPending = waitingForResult;
                // Cleared before posting, so a timed check that runs after this point finds
                // nothing pending and does not report a second result.
                setWaitingForResult(false);
                String status = null;
                if (result != null) {
                    status = result.get("resultStatus");
                }
                Message msg = new Message();
                msg.what = 101;
                msg.obj = status;
                // The message is posted only if the handler was not dropped by a back press and
                // the flag was still set, meaning the timed check had not already reported
                // unknown.
                if (handler != null && resultPending) {
                    handler.sendMessage(msg);
                }
                // Tracking runs whether or not the message was posted. For example, status "6001"
                // falls into the fail case and is tracked with the raw result map; any other
                // non-empty code is tracked as unknown.
                if (!TextUtils.isEmpty(status)) {
                    String scene = "unknown";
                    switch (status) {
                        case "9000":
                            scene = "success";
                            break;
                        case "6001":
                        case "4000":
                            scene = "fail";
                            break;
                        default:
                            scene = "unknown";
                            break;
                    }
                    MCountTracker.trackThirdAppWithMap(activity, "alipay", scene, result);
                }
            }
        };
        TaskExecutor2.getInstance().execute(runnable);
    }

    protected PayChannelData2 createIntentData(Intent intent) {
        return new PayChannelData2(intent);
    }

    /**
     * Sends {"m":"payAli","order":<token>} to the bridge executor. The callback receives an
     * integer code and a result string, which are handled on TaskExecutor2.
     */
    protected void payWithCloud(TokenResp token) {
        final String order = token.token;
        Logger2.info("mpay-cloud,applyPayWithExecutor,start");
        MCountTracker.trackCloudgamePayStart(activity, "payAli", ((PayChannelData2) data).orderId);
        JSONObject callBridgeData = new JSONObject();
        try {
            callBridgeData.put("m", "payAli");
            callBridgeData.put("order", order);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        Logger2.info("mpay-cloud,applyPayWithExecutor,alipay给云平台的数据:" + callBridgeData);
        MPayBridge.getInstance().getExecutor().execute(callBridgeData.toString(), new Callback() {
            @Override
            public void invoke(final int code, final String result) {
                Logger2.info("mpay-cloud,applyPayWithExecutor,收到云平台的数据:i:" + code + ";s:" + result);
                // Tells PayResultActivity's static boolean callback, if one is registered, that a
                // cloud result arrived, before the code is examined.
                if(PayResultActivity.CallbackHolder.boolCallback!=null) {
                    PayResultActivity.CallbackHolder.boolCallback.accept(true);
                }
                // A new handler is created for every cloud callback, so a handler set to null by
                // an earlier back press is replaced here.
                createHandler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        IntentData data;
                        // 0: success, 10: unknown, 11: fail, 12: user cancel, 13: parameter error
                        if (code == Callback.CODE_PAY_SUCCESS) {
                            Logger2.info("mpay-cloud,applyPayWithExecutor,i == CODE_PAY_SUCCESS,s:" + result);
                            String sResult = BridgeUtils.parseResponse(result).getResult();
                            Logger2.info("mpay-cloud,applyPayWithExecutor,i == CODE_PAY_SUCCESS,sResult:" + sResult);
                            Map<String, String> entry = BridgeUtils.parseResultMap(sResult);
                            String status = null;
                            if (entry != null) {
                                status = entry.get("resultStatus");
                            }

                            Message msg = new Message();
                            msg.what = 101;
                            msg.obj = status;
                            if (handler != null) {
                                data = AlipayActivity.this.data;
                                // The finish is tracked as success whenever a handler exists, even
                                // if the status then maps to failure or unknown.
                                MCountTracker.trackCloudgamePayFinish(AlipayActivity.this.activity, "payAli", ((PayChannelData2) data).orderId, "success");
                                handler.sendMessage(msg);
                            } else {
                                Logger2.info("mpay-cloud,AlipayActivity.sHandler == null, track unknown");
                                data = AlipayActivity.this.data;
                                MCountTracker.trackCloudgamePayFinish(AlipayActivity.this.activity, "payAli", ((PayChannelData2) data).orderId, "unknown");
                            }
                        } else {
                            // CODE_PAY_FAIL has no break, so it shares the parameter-error
                            // handling: both report an error with no message. Cancel passes the
                            // bridge result string as the message. A code not listed here reports
                            // nothing.
                            switch (code) {
                                case Callback.CODE_PAY_USER_CANCEL:
                                    Logger2.info("mpay-cloud,applyPayWithExecutor,i == CODE_PAY_USER_CANCEL,s:" + result);
                                    data = AlipayActivity.this.data;
                                    MCountTracker.trackCloudgamePayFinish(AlipayActivity.this.activity, "payAli", ((PayChannelData2) data).orderId, "cancel");
                                    payHelper.notifyError(PayResult.RedirectDestination.ORDER_RESULT, result);
                                    break;
                                case Callback.CODE_PAY_FAIL:
                                    Logger2.info("mpay-cloud,applyPayWithExecutor,i == CODE_PAY_FAIL");
                                case Callback.CODE_PAY_ERROR_PARAMETER:
                                    Logger2.info("mpay-cloud,applyPayWithExecutor,i == CODE_PAY_ERROR_PARAMETER");
                                    Logger2.info("mpay-cloud,applyPayWithExecutor,i == CODE_PAY_FAIL");
                                    payHelper.notifyError(PayResult.RedirectDestination.ORDER_RESULT, null);
                                    break;
                                case Callback.CODE_PAY_UNKNOWN:
                                    Logger2.info("mpay-cloud,applyPayWithExecutor,i == CODE_PAY_UNKNOWN");
                                    payHelper.notifyChannelUnknown(PayResult.RedirectDestination.ORDER_RESULT);
                                    data = AlipayActivity.this.data;
                                    MCountTracker.trackCloudgamePayFinish(AlipayActivity.this.activity, "payAli", ((PayChannelData2) data).orderId, "unknown");
                                    break;
                            }
                        }
                    }
                };
                TaskExecutor2.getInstance().execute(runnable);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        Logger2.debug("AlipayActivity onResumed");
        if (waitingForResult && !AccountStatusChecker.isChecking()) {
            Logger2.debug("AlipayActivity schedule for checking");
            checkTimer = new Timer();
            checkTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    checkTimer = null;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Logger2.debug("AlipayActivity checking, waiting = " + waitingForResult);
                            // Rechecked on the main thread because the SDK thread may have
                            // finished during the delay. If it is still pending, the flag is
                            // cleared first, so that thread then skips its own message.
                            if (waitingForResult) {
                                setWaitingForResult(false);
                                payHelper.notifyChannelUnknown(PayResult.RedirectDestination.ORDER_RESULT);
                            }
                        }
                    });

                }
            }, 3000);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
        Logger2.debug("AlipayActivity onPaused");
        if (null != checkTimer) {
            Logger2.debug("AlipayActivity AlipayNative scheduled checking cancelled");
            checkTimer.cancel();
            checkTimer = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Dropping the handler makes the SDK thread's null check skip posting a late result after
        // the user backs out.
        handler = null;
    }

    protected void createHandler() {
        // Uses the no-argument Handler constructor, so the handler runs on the looper of the
        // thread that calls createHandler. A wrong what value or a null obj leaves status null,
        // which falls into the unknown branch.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String status = null;

                if (msg != null && 101 == msg.what && null != msg.obj) {
                    status = (String) msg.obj;
                }

                // "9000" reports success; "4000" and "6001" report an error with no message; every
                // other status reports an unknown channel result.
                if (TextUtils.equals(status, "9000")) {
                    Logger2.info("mpay-cloud,applyPayWithExecutor,pay success，9000,retSuccess");
                    payHelper.notifySuccess(PayResult.RedirectDestination.ORDER_RESULT);
                } else if (TextUtils.equals(status, "4000") || TextUtils.equals(status, "6001")) {
                    Logger2.info("mpay-cloud,applyPayWithExecutor,pay failed，4000或6001,retFailure");
                    payHelper.notifyError(PayResult.RedirectDestination.ORDER_RESULT, null);
                } else {
                    Logger2.info("mpay-cloud,applyPayWithExecutor,pay unknown");
                    payHelper.notifyChannelUnknown(PayResult.RedirectDestination.ORDER_RESULT);
                }
            }
        };
    }

    @Override
    void onBackClicked() {
        payHelper.notifyChannelUnknown(PayResult.RedirectDestination.ORDER_RESULT);
    }

    @Override
    void onCloseClicked() {
        payHelper.notifyChannelUnknown(PayResult.RedirectDestination.GAME);
    }

    /**
     * Called from onCreate and again from each onRetry. Each call starts a new SessionTask using
     * the game id, user type, payConfig token and order id.
     */
    protected void requestOrder() {
        // This activity is the callback for the request, so its onSuccess runs on success and
        // onError runs on error.
        SessionTask task = new SessionTask(
                activity,
                ((PayChannelData2) data).getGameId(),
                ((PayChannelData2) data).getUserType(),
                payConfig.token,
                ((PayChannelData2) data).orderId, this);
        task.start();
    }
}
