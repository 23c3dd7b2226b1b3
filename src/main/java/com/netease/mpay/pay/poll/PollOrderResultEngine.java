/*
 * Polls a pay order's status until it succeeds, fails, the user is logged out or the caller stops
 * it. pollOrderResult starts a loop in which continueQuery posts pollOrderResultInternal after a
 * fixed delay. Each step either only reschedules, while polling is disallowed or the activity is
 * not confirmed as resumed, or runs an AccountQueryTask whose result ends or continues the loop. A
 * lifecycle observer registered in the constructor tracks whether the activity has stayed resumed,
 * runs a separate one-shot success check after each resume, and requests a stop on destroy.
 * canStartPolling and inDepositStatus are static, so every instance shares them.
 */
package com.netease.mpay.pay.poll;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.netease.mpay.Logger2;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.intent.PayData2;
import com.netease.mpay.pay.activity.PayActivityBase;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.order.AccountQueryTask;
import com.netease.mpay.server.response.EcardStatusResp;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 查询订单支付结果。
 * 查询请求失败或结果为待支付时继续轮询，直至查询到支付成功、支付通道出错或外部停止轮询。
 */
public class PollOrderResultEngine {

    private final FragmentActivity activity;
    private final PayData2 payParams;
    private final OrderResultHandler resultHandler;
    private final PayResultCallback resultCallback;

    /**
     * Shared by all instances. While it is false, running loops keep ticking without querying, and
     * the one-shot resume check returns early.
     */
    private volatile static boolean canStartPolling;
    /**
     * While true, setCanStartPolling ignores every call and freezes canStartPolling at its current
     * value, including the false that stopPollOrderResult tries to set.
     */
    private volatile static boolean inDepositStatus;
    /**
     * Set to true only by the 1 s timer thread and set to false on pause. The loop and the resume
     * check read it from other threads, which is why it is volatile.
     */
    private volatile boolean activityResumed = false;
    /**
     * Marks this instance as owning a running loop, and pollOrderResult refuses to start another
     * while it is true. stopRequested, below, starts as true, so every step bails out until
     * pollOrderResult clears it.
     */
    private volatile boolean polling = false;

    // 外部指令停止轮询
    private volatile boolean stopRequested = true;

    /**
     * The observer is registered at construction, so resume, pause and destroy events are tracked
     * from then on; an observer added to an already resumed activity still receives ON_RESUME.
     */
    public PollOrderResultEngine(FragmentActivity activity,
                                 PayData2 payParams, PayResultCallback payResultCallback,
                                 OrderResultHandler orderResultHandler) {
        this.activity = activity;
        this.payParams = payParams;
        this.resultCallback = payResultCallback;
        this.resultHandler = orderResultHandler;


        // 监听 Activity 生命周期
        activity.getLifecycle().addObserver(new LifecycleEventObserver() {

            // Holds the pending 1 s resume check. It is replaced on each resume and cancelled on
            // pause, so at most one check is pending at a time.
            private Timer timer;

            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    onResume();
                } else if (event == Lifecycle.Event.ON_PAUSE) {
                    onPause();
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    onDestroy();
                }
            }

            private void onResume() {
                Logger2.log("PollOrderResultEngine onResume");
                // Any earlier check is cancelled first, so a stale timer from a previous resume
                // cannot mark the activity as resumed later.
                cancelTimer();
                scheduleResumeCheck();
                // This Handler is created inside a lifecycle callback and so posts to the main
                // thread. The one-shot query runs only if activityResumed is already true 200 ms
                // after resume, while the check that sets the flag fires at 1 s.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!activityResumed) {
                            Logger2.log("PollOrderResultEngine check mIsActivityResumed false, queryOrderResult ignored");
                            return;
                        }
                        queryOrderResult();
                    }
                }, 200);
            }

            private void onPause() {
                Logger2.log("PollOrderResultEngine onPause");
                // Clearing the flag makes pending loop steps reschedule without querying until a
                // later resume passes the 1 s check.
                activityResumed = false;
                cancelTimer();
            }

            private void onDestroy() {
                Logger2.log("PollOrderResultEngine onDestroy");
                // Only requests the stop; loop steps that are already posted see it through
                // checkShouldStop and end.
                stopPollOrderResult();
            }

            // 恢复 1 秒后仍处于 RESUMED 状态才视为已恢复
            private void scheduleResumeCheck() {
                // java.util.Timer runs the task on its own thread, which reads the lifecycle state
                // and writes the volatile flag. For example, with a resume at t=0 and a pause at
                // t=0.6 s, the timer is cancelled and the flag stays false; if the activity stays
                // resumed until t=1 s, the flag becomes true.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                            Logger2.log("PollOrderResultEngine onResume 1s later check passed");
                            activityResumed = true;
                        }
                    }
                }, 1000L);
            }

            private void cancelTimer() {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        });
    }

    public static void setCanStartPolling(boolean canStartPolling) {
        // Ignored entirely while inDepositStatus is true, so calling setInDepositStatus(true) and
        // then setCanStartPolling(false) leaves canStartPolling unchanged.
        if (inDepositStatus) {
            return;
        }
        Logger2.log("PollOrderResultEngine setCanStartPolling " + canStartPolling);
        PollOrderResultEngine.canStartPolling = canStartPolling;
    }

    public static void setInDepositStatus(boolean inDepositStatus) {
        Logger2.log("PollOrderResultEngine setInDepositStatus " + inDepositStatus);
        PollOrderResultEngine.inDepositStatus = inDepositStatus;
    }

    // 继续查询
    private void continueQuery(final long delay) {
        // Checking for a stop before posting means a stopped loop posts nothing more. The posted
        // step checks again, because a stop can arrive during the delay.
        if (checkShouldStop()) {
            Logger2.log("PollOrderResultEngine continueQuery, force stop");
            return;
        }
        // new Handler() binds to the Looper of the thread that calls continueQuery, and the next
        // step runs on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pollOrderResultInternal(delay);
            }
        }, delay);
    }

    /**
     * The same delay is passed on with every reschedule, so the interval stays fixed. For example,
     * pollOrderResult(3000) waits 3 s between steps, plus the time each query takes.
     */
    private void pollOrderResultInternal(final long delay) {

        if (checkShouldStop()) {
            return;
        }
        // While polling is disallowed or the activity is not confirmed as resumed, the loop stays
        // alive without sending a request and ticks again after the delay.
        if (!canStartPolling) {
            Logger2.log("PollOrderResultEngine pollOrderResultInternal, on CANNOT, only schedule");
            continueQuery(delay);
            return;
        }
        if (!activityResumed) {
            Logger2.log("PollOrderResultEngine pollOrderResultInternal, on PAUSE, only schedule");
            continueQuery(delay);
            return;
        }

        AccountQueryTask task = new AccountQueryTask(activity,
                payParams.getGameId(),
                payParams.getUserType(),
                payParams.orderId,
                false,
                new ResultCallback2<EcardStatusResp>() {
                    @Override
                    public void onError(ResultCallback2.ErrorCode error, String message) {
                        if (checkShouldStop()) {
                            return;
                        }
                        // Errors go to the handler with disableCancel set to false. Retry, cancel
                        // and channel error all keep polling, so on this path only logout ends the
                        // loop.
                        resultHandler.handleOrderError(error, message, false, new PayActivityBase.ErrorCallback() {
                            @Override
                            public void onRetry() {
                                continueQuery(delay);
                            }

                            @Override
                            public void onCancel() {
                                continueQuery(delay);
                            }

                            @Override
                            public void onChannelError() {
                                continueQuery(delay);
                            }

                            @Override
                            public void onLogout() {
                                // Clears polling before reporting code 3, so a new pollOrderResult
                                // can start afterwards.
                                polling = false;
                                resultCallback.onPayResult(3, PaymentResult.USER_LOGOUT, message);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(EcardStatusResp resp) {
                        if (checkShouldStop()) {
                            return;
                        }

                        // Pending, that is neither success nor failure, keeps polling. Success and
                        // failure end the loop by reporting without rescheduling, and clear
                        // polling so a later pollOrderResult can start a new loop.
                        if (resp.isSuccess()) {
                            polling = false;
                            resultCallback.setResult(resp).onPayResult(0, PaymentResult.SUCCESS, null);
                        } else if (resp.isFailed()) {
                            polling = false;
                            resultCallback.onPayResult(1, PaymentResult.PAY_CHANNEL_ERROR, resp.message);
                        } else {
                            continueQuery(delay);
                        }
                    }
                });
        // Prepay orders enable detail before the task executes.
        if (payParams.isPrepay) {
            task.enableDetail();
        }
        task.execute();
    }

    /**
     * A single check outside the loop that runs after resume. It ignores errors and unpaid
     * results, reports only success with the response attached, and leaves polling unchanged.
     */
    private void queryOrderResult() {
        Logger2.log("PollOrderResultEngine queryOrderResult");

        if (checkShouldStop()) {
            return;
        }
        // Unlike the loop, it does not reschedule when polling is disallowed; it simply returns.
        if (!canStartPolling) {
            Logger2.log("PollOrderResultEngine queryOrderResult, on CANNOT, ignore");
            return;
        }

        AccountQueryTask task = new AccountQueryTask(activity,
                payParams.getGameId(),
                payParams.getUserType(),
                payParams.orderId,
                false,
                new ResultCallback2<EcardStatusResp>() {
                    @Override
                    public void onError(ResultCallback2.ErrorCode error, String message) {
                        // do nothing
                    }

                    @Override
                    public void onSuccess(EcardStatusResp resp) {
                        if (checkShouldStop()) {
                            return;
                        }

                        if (resp.isSuccess()) {
                            resultCallback.setResult(resp).onPayResult(0, PaymentResult.SUCCESS, null);
                        }
                        // ignore the case
                    }
                });
        if (payParams.isPrepay) {
            task.enableDetail();
        }
        task.execute();
    }


    /**
     * Apart from a final result, this is the only place that clears polling. So after
     * stopPollOrderResult with a step pending, a new pollOrderResult works only once that step
     * has observed the stop.
     */
    private boolean checkShouldStop() {
        // stopRequested stays true after this check; only pollOrderResult resets it.
        if (stopRequested) {
            Logger2.log("PollOrderResultEngine checkShouldStop true, force stop");
            polling = false;
            return true;
        }
        return false;
    }

    // 外部终止轮询
    public void stopPollOrderResult() {
        Logger2.log("PollOrderResultEngine stopPollOrderResult: " + polling);
        stopRequested = true;
        // Because the flag is static, this also disables querying for every other instance, unless
        // inDepositStatus blocks the call.
        setCanStartPolling(false);
    }

    // 外部开始轮询
    public void pollOrderResult(final long delay) {
        Logger2.log("PollOrderResultEngine pollOrderResult: " + polling);
        // A second call while polling is true is ignored, so repeated starts do not create
        // parallel chains.
        if (polling) {
            return;
        }
        // stopRequested must be cleared before continueQuery runs, or its own stop check would end
        // the loop at once.
        stopRequested = false;
        polling = true;
        continueQuery(delay);
    }


    /**
     * Subclasses implement onPayResult and can read result. result is set only before a success
     * report; otherwise it keeps whatever an earlier setResult stored, starting as null.
     */
    public abstract static class PayResultCallback {
        // 用于反馈支付状态
        protected EcardStatusResp result;

        // 附带订单查询结果
        private PayResultCallback setResult(@Nullable EcardStatusResp result) {
            // Private, but reachable from the enclosing engine. It returns this so the engine can
            // chain the call into onPayResult.
            this.result = result;
            return this;
        }

        protected abstract void onPayResult(int resultCode, PaymentResult result, String info);
    }

    /**
     * Lets the host present an order error and answer through ErrorCallback. The loop treats
     * retry, cancel and channel error the same way and ends only on logout.
     */
    public interface OrderResultHandler {
        void handleOrderError(ResultCallback2.ErrorCode errorCode, String message, boolean disableCancel, PayActivityBase.ErrorCallback errorHandler);
    }
}
