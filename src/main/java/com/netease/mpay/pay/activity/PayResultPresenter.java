/*
 * Drives the payment result page: on creation it either launches another activity and waits for
 * its result, or shows the result carried by the intent and, when needed, polls the server for the
 * order status. Each outcome is kept in a PayResultCache, and showCachedResult maps it to a
 * success, querying or failure screen, or to an immediate exit through continueToGame. Every exit
 * goes through finishPayPage, which sets pageFinished so pending poll callbacks stop, then reports
 * the cached outcome to paymentFlow. setupResultView must run before any show method, because
 * those methods use the views it looks up.
 */
package com.netease.mpay.pay.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.Logger2;
import com.netease.mpay.PayChannelUtils;
import com.netease.mpay.PaymentCallback;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.intent.PaymentIntentData;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.order.AccountQueryTask;
import com.netease.mpay.server.response.EcardStatusResp;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.localstore.CommonConfigStore;
import com.netease.mpay.account.model.DepositInfo;
import com.netease.mpay.widget.GameIconLoader;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.ViewUtils;

public class PayResultPresenter extends PayActivityBase {

    /**
     * Hidden by every result screen; this field and returnButton are looked up again by
     * setupResultView after each setContentView, so they always belong to the current layout.
     */
    private View depositButtonLayout;
    private Button returnButton;
    /**
     * Set in onCreate from canFinish and cleared by the first query round that runs, so each set
     * starts at most one polling round.
     */
    private boolean polling;
    /**
     * Set by finishPayPage and never cleared here; every poll callback checks it, so no screen or
     * further request follows an exit.
     */
    private boolean pageFinished;
    private ViewGroup resultContainer;
    /**
     * Current outcome; replaced whenever the launched activity or the server reports a result, and
     * read by finishPayPage when the page exits.
     */
    private PayResultCache payResultCache;

    /**
     * Static listener holders: onPause installs empty listeners and onRestart clears both to null.
     */
    static class PayCallbacks {
        public interface CloseListener {
        }

        public static CloseListener closeListener;

        public interface ResultListener {
        }

        public static ResultListener resultCallback;
    }

    /**
     * Passed to the cloud-game finish tracking event; reset to empty on restart.
     */
    private String trackingId = "";

    /**
     * When true, the next failure screen shows the generic try-later text instead of the reason,
     * and the flag is then cleared.
     */
    private boolean retryOnFailure = false;
    /**
     * When true, the next success or failure screen reports a cloud-game finish event once and
     * clears it; finishPayPage also clears it.
     */
    private boolean usingCloudWxPay = false;

    public PayResultPresenter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    void onBackClicked() {
        // Back reports CONTINUE_PAY, while close reports GAME, so the two buttons send the caller
        // to different places.
        finishPayPage(PayResult.RedirectDestination.CONTINUE_PAY);
    }

    @Override
    void onCloseClicked() {
        finishPayPage(PayResult.RedirectDestination.GAME);
        MCountTracker.getInstance().trackActivityPage(this.activity, "close");
    }

    @Override
    protected PaymentIntentData parseIntent(Intent intent) {
        return createPayParams(intent);
    }

    /**
     * parseIntent delegates here, so a subclass can supply its own PaymentIntentData.
     */
    protected PaymentIntentData createPayParams(Intent intent) {
        return new PaymentIntentData(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult activityData) {
        // Results that are not PayResult are ignored. Game redirects are forwarded at once; any
        // other result is used only for request code 0, the code onCreate launches with, and only
        // when activityData is present.
        if (activityData instanceof PayResult) {
            PayResult result = (PayResult) activityData;
            if (result.isGameRedirect()) {
                paymentFlow.notifyResult(result.redirectDestination, result.payStatus, result.paymentResult, result.reason);
            } else if (((PaymentIntentData) this.data).activityData != null && requestCode == 0) {
                ((PaymentIntentData) this.data).setPayResult(result.payStatus, result.paymentResult, result.reason);
                ((PaymentIntentData) this.data).setOrderId(((PaymentIntentData) this.data).activityData.orderId);
                // onCreate left the container invisible while the launched activity ran; it is
                // shown now that a result exists.
                if (resultContainer != null) {
                    resultContainer.setVisibility(View.VISIBLE);
                }
                payResultCache = new PayResultCache(result.payStatus, result.paymentResult, result.reason, null);
                // setPendingRetry takes effect only for status 1: a failure with fatalFailure true
                // stays on the failure screen in showCachedResult, while false exits with the
                // retry message.
                payResultCache.setPendingRetry(result.fatalFailure);
                showCachedResult();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a landscape configuration rebuilds the layout; the container keeps its visibility
        // and the cached result is drawn again on the new views.
        if (SdkAvailability.isLandscapeForConfig(this.activity, ((PaymentIntentData) this.data).getMpayConfig())) {
            setupResultView(resultContainer != null && resultContainer.getVisibility() == View.VISIBLE);
            showCachedResult();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PayCallbacks.closeListener = new PayCallbacks.CloseListener() {
        };
        PayCallbacks.resultCallback = new PayCallbacks.ResultListener() {
        };
    }

    @Override
    public void onRestart() {
        super.onRestart();
        PayCallbacks.closeListener = null;
        PayCallbacks.resultCallback = null;
        trackingId = "";
        retryOnFailure = false;
        usingCloudWxPay = false;
    }

    @Override
    public void onCreate(Bundle outState) {
        super.onCreate(outState);
        if (((PaymentIntentData) this.data).activityType != null && ((PaymentIntentData) this.data).activityData != null) {
            // Status 2 with a channel-error result is what finishPayPage reports if the page exits
            // before the launched activity answers.
            payResultCache = new PayResultCache(2, PaymentResult.PAY_CHANNEL_ERROR,
                    null, null);
            // The container stays invisible until onActivityResult receives the result.
            setupResultView(false);
            ActivityLauncher.launch(this.activity, ((PaymentIntentData) this.data).activityType,
                    ((PaymentIntentData) this.data).activityData, null, 0);
        } else {
            payResultCache = new PayResultCache(((PaymentIntentData) this.data).clientPayStatus,
                    ((PaymentIntentData) this.data).paymentResult, ((PaymentIntentData) this.data).resultReason,
                    ((PaymentIntentData) this.data).depositSuccessBalance);
            // Applied only when the incoming status is 1, so a failure from the intent is shown on
            // screen instead of exiting at once.
            payResultCache.setPendingRetry(true);
            setupResultView(true);
            // This may already exit the page, for example status 2 without one-step payment; any
            // later poll callback then returns on pageFinished.
            showCachedResult();
            // True means polling must start: with shouldQueryResult, for status 2 or for status 0
            // with no errorCode; otherwise only for one-step payment with status 2. For example,
            // status 0, errorCode null and shouldQueryResult true start polling.
            polling = payResultCache.canFinish(((PaymentIntentData) this.data).shouldQueryResult,
                    ((PaymentIntentData) this.data).oneStepPayment);
            // The first round is posted 2000 ms later on a Handler bound to the calling thread's
            // looper.
            queryPayResult(false);
            Logger2.log("PayResultActivity: on create, start polling");
        }
    }

    private void setupResultView(boolean visible) {
        // setContentView replaces the whole layout, so every view field is fetched again below.
        this.activity.setContentView(R.layout.netease_mpay__pay_result);
        resultContainer = (ViewGroup) this.activity.findViewById(R.id.netease_mpay__pay_result);
        resultContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        setCloseVisible(true);
        setBackVisible(false);
        setTitle(PluginHelper.getText(this.activity, R.string.netease_mpay__pay_result_page_title));
        depositButtonLayout = this.activity.findViewById(R.id.netease_mpay__deposit_button_layout);
        returnButton = (Button) this.activity.findViewById(R.id.netease_mpay__return_game);
    }

    private void queryPayResult(boolean immediately) {
        Runnable queryRoundTask = new Runnable() {

            @Override
            public void run() {
                // A round posted before the activity was destroyed does nothing.
                if (ViewUtils.isActivityDestroyed(PayResultPresenter.this.activity)) {
                    return;
                }
                // The check and the clear happen together under a lock on the activity, so a round
                // that is queued twice still polls once.
                synchronized (PayResultPresenter.this.activity) {
                    if (!polling) {
                        return;
                    }
                    polling = false;
                }

                DepositInfo commonConfig = new CommonConfigStore(PayResultPresenter.this.activity).getCommonConfig();
                DepositInfo.PayScene payScene = DepositInfo.PayScene.PAY_RESULT;
                // The mobile card channel reads its own interval and duration from the config.
                if ("mobilecard".equals(((PaymentIntentData) PayResultPresenter.this.data).channelKey)) {
                    payScene = DepositInfo.PayScene.MCARD_PAY_RESULT;
                }
                long pollFrequency = commonConfig.getPollInterval(payScene);
                long duration = commonConfig.getPollDuration(payScene);
                // One-step payment always polls for 7000 ms, whatever the config says.
                if (((PaymentIntentData) PayResultPresenter.this.data).oneStepPayment) {
                    duration = 7000L;
                }
                // The deadline is absolute: a 7000 ms duration started at time T ends polling at
                // T+7000.
                pollResult(pollFrequency, System.currentTimeMillis() + duration);
            }
        };
        if (immediately) {
            queryRoundTask.run();
        } else {
            new Handler().postDelayed(queryRoundTask, 2000);
        }
    }

    // Queries the order status every interval until a final state arrives or the deadline passes.
    private void pollResult(final long interval, final long deadline) {
        // Each start sends one status request; the callback decides whether another request
        // follows.
        new AccountQueryTask(this.activity, ((PaymentIntentData) this.data).getGameId(),
                ((PaymentIntentData) this.data).getUserType(), ((PaymentIntentData) this.data).orderId, false,
                new ResultCallback2<EcardStatusResp>() {

                    // Schedules the next request if it fits before the deadline, or the final
                    // result at the deadline. With interval 2000 and deadline T+7000, a check at
                    // T+6000 sees T+8000 past the deadline and shows the final result 1000 ms
                    // later.
                    private void checkAndPoll() {
                        if (pageFinished) {
                            return;
                        }
                        long now = System.currentTimeMillis();
                        if (now >= deadline) {
                            showFinalResult();
                            return;
                        }
                        if (now + interval <= deadline) {
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (pageFinished) {
                                        return;
                                    }
                                    pollResult(interval, deadline);
                                }
                            }, interval);
                            return;
                        }
                        // showFinalResult checks pageFinished itself, so this delayed call does
                        // nothing if the page has already exited.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                showFinalResult();
                            }
                        }, deadline - System.currentTimeMillis());
                    }

                    // When time runs out, one-step payment stays on an unknown-result screen;
                    // other payments exit with whatever the cache holds.
                    private void showFinalResult() {
                        if (pageFinished) {
                            return;
                        }
                        if (((PaymentIntentData) PayResultPresenter.this.data).oneStepPayment) {
                            showUnknownResult();
                        } else {
                            finishPayPage(PayResult.RedirectDestination.CONTINUE_PAY);
                        }
                    }

                    @Override
                    public void onFailure(ErrorCode errorCode, String message) {
                        // A failed request counts as still pending and is retried until the
                        // deadline.
                        checkAndPoll();
                    }

                    @Override
                    public void onSuccess(EcardStatusResp resp) {
                        if (pageFinished) {
                            return;
                        }
                        // Anything other than a success or failure answer means the order is still
                        // pending and polling goes on.
                        if (resp.isSuccess()) {
                            payResultCache = new PayResultCache(0, PaymentResult.SUCCESS, null, null);
                            showPaySuccess();
                        } else if (resp.isFailure()) {
                            payResultCache = new PayResultCache(1, PaymentResult.PAY_CHANNEL_ERROR, resp.reason, null);
                            // When the server allows it, the page exits with the failure cache
                            // instead of showing the failure screen.
                            if (resp.continueOnFailure) {
                                continueToGame();
                            } else {
                                showPayFailure(resp.reason);
                            }
                        } else {
                            checkAndPoll();
                        }
                    }
                }).start();
    }

    /**
     * Maps the cache status to a screen: 0 shows success; 2 shows the querying screen for one-step
     * payment and exits otherwise; 1 shows failure only when pendingRetry is set; 3 always shows
     * failure; any other value exits with the try-again message.
     */
    private void showCachedResult() {
        Logger2.debug("mpay-cloud,startShowResult,mPayResultCache.payStatus:" + payResultCache.status);
        switch (payResultCache.status) {
            case 0:
                showPaySuccess();
                break;
            case 2:
                if (((PaymentIntentData) this.data).oneStepPayment) {
                    showQuerying();
                    break;
                }
                continueToGame();
                break;
            case 1:
                if (payResultCache.pendingRetry) {
                    showPayFailure(payResultCache.message);
                    break;
                } else {
                    // For Alipay or Huabei, the message is replaced with the try-again text before
                    // exiting.
                    if (PayChannelUtils.isAlipayOrHuabei(((PaymentIntentData) this.data).channelKey)) {
                        payResultCache.message = PluginHelper.getText(this.activity, R.string.netease_mpay__pay_failed_and_try_again);
                    }
                    continueToGame();
                    break;
                }
            // Case 1 breaks on both of its branches, so it never falls through into this case.
            case 3:
                showPayFailure(payResultCache.message);
                break;
            default:
                payResultCache.message = PluginHelper.getText(this.activity, R.string.netease_mpay__pay_failed_and_try_again);
                continueToGame();
                break;
        }
    }

    private void showPaySuccess() {
        Logger2.debug("mpay-cloud,PayResultActivity,showPaySuccess");

        // Tracking happens before the screen is built and fires at most once per cloud-game flag.
        trackPaySuccess();

        setPageName("pay_success");
        // Removing the previous screen leaves the inflated layout below as the container's only
        // child.
        ViewGroup layout = resetResultContainer();

        // Inflating with a root attaches the layout and returns that root, so lookups on
        // successView search the container.
        View successView = LayoutInflater.from(this.activity).inflate(R.layout.netease_mpay__pay_result_success, layout);
        if (((PaymentIntentData) this.data).oneStepPayment) {
            TextView messageView = (TextView) successView.findViewById(R.id.netease_mpay__pay_success_message);
            messageView.setText(PayChannelUtils.getChannelDisplayName(((PaymentIntentData) this.data).channelKey) +
                    PluginHelper.getText(this.activity, R.string.netease_mpay__one_step_pay_success));
        }

        TextView extQrCodeMessage = successView.findViewById(R.id.netease_mpay__ext_qr_code_pay_message);
        View orderDetail = successView.findViewById(R.id.netease_mpay__pay_result_order_detail);
        // A QR code message, when present, replaces the product and price details.
        if (!TextUtils.isEmpty(((PaymentIntentData) this.data).extQrCodePayMessage)) {
            orderDetail.setVisibility(View.GONE);
            extQrCodeMessage.setVisibility(View.VISIBLE);
            extQrCodeMessage.setText(((PaymentIntentData) this.data).extQrCodePayMessage);
        } else {
            extQrCodeMessage.setVisibility(View.GONE);
            orderDetail.setVisibility(View.VISIBLE);
            Drawable icon = GameIconLoader.getGameIcon(PayResultPresenter.this.activity);
            if (icon != null) {
                ImageView iconView = (ImageView) successView.findViewById(R.id.netease_mpay__game_icon);
                iconView.setImageDrawable(icon);
            }
            ((TextView) this.activity.findViewById(R.id.netease_mpay__product_name)).setText(((PaymentIntentData) this.data).productName);
            ((TextView) this.activity.findViewById(R.id.netease_mpay__pay_result_price)).setText(OrderInit.getRmbPrice(this.activity,
                    ((PaymentIntentData) this.data).price));
        }
        // Each result screen wires its own return button that exits with CONTINUE_PAY.
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setText(R.string.netease_mpay__return_game);
        returnButton.setOnClickListener(new ThrottledClickListener() {

            @Override
            protected void onViewClick(View v) {
                finishPayPage(PayResult.RedirectDestination.CONTINUE_PAY);
                MCountTracker.getInstance().trackActivityPage(PayResultPresenter.this.activity, "return");
            }
        }.withClickAction());
        depositButtonLayout.setVisibility(View.GONE);
    }

    private void trackPaySuccess() {
        if (usingCloudWxPay) {
            Logger2.debug("mpay-cloud,PayResultActivity,showPaySuccess,isUsingCloudGameWxPay == true, so track RESULT_SUCCESS");

            MCountTracker.trackCloudgamePayFinish(this.activity, "payH5", this.trackingId, "success");
            usingCloudWxPay = false;
        }
    }

    /**
     * Shown while one-step payment is still being polled; the return button lets the user leave
     * before polling ends.
     */
    private void showQuerying() {
        setPageName("pay_loading");
        ViewGroup layout = resetResultContainer();
        View loadingView = LayoutInflater.from(this.activity).inflate(R.layout.netease_mpay__pay_result_querying, layout);
        WebView animation = (WebView) loadingView.findViewById(R.id.netease_mpay__loading_animation);
        ViewUtils.setupWebView(animation);
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new ThrottledClickListener() {

            @Override
            protected void onViewClick(View v) {
                finishPayPage(PayResult.RedirectDestination.CONTINUE_PAY);
                MCountTracker.getInstance().trackActivityPage(PayResultPresenter.this.activity, "return");
            }
        }.withClickAction());
        depositButtonLayout.setVisibility(View.GONE);
        returnButton.setText(R.string.netease_mpay__return_game);
        TextView state = (TextView) this.activity.findViewById(R.id.netease_mpay__pay_wait_result);
        int message;
        // Mobile card payments get their own waiting text.
        if ("mobilecard".equals(((PaymentIntentData) this.data).channelKey)) {
            message = R.string.netease_mpay__pay_wait_mcard_paying;
        } else {
            message = R.string.netease_mpay__pay_wait_paying;
        }
        state.setText(message);
    }

    /**
     * Reached only from showFinalResult, when a one-step payment is still pending at the deadline.
     */
    private void showUnknownResult() {
        setPageName("pay_unknown");
        ViewGroup layout = resetResultContainer();
        LayoutInflater.from(this.activity).inflate(R.layout.netease_mpay__pay_result_unknown, layout);
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setText(R.string.netease_mpay__return_game);
        returnButton.setOnClickListener(new ThrottledClickListener() {

            @Override
            protected void onViewClick(View v) {
                finishPayPage(PayResult.RedirectDestination.CONTINUE_PAY);
                MCountTracker.getInstance().trackActivityPage(PayResultPresenter.this.activity, "return");
            }
        }.withClickAction());
        depositButtonLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the failure screen; the reason text follows retryOnFailure first, then the given
     * reason.
     */
    private void showPayFailure(String reason) {
        Logger2.debug("mpay-cloud,PayResultActivity,showPayFailure");

        trackPayFailure();

        setPageName("pay_fail");
        ViewGroup layout = resetResultContainer();
        View failView = LayoutInflater.from(this.activity).inflate(R.layout.netease_mpay__pay_result_failure, layout);
        TextView resultView = (TextView) failView.findViewById(R.id.netease_mpay__order_result);
        resultView.setText(R.string.netease_mpay__pay_fail);
        TextView reasonView = (TextView) failView.findViewById(R.id.netease_mpay__pay_failure_reason);
        if (retryOnFailure) {
            reasonView.setText(PluginHelper.getText(this.activity, R.string.netease_mpay__op_failure_and_try_later));
            retryOnFailure = false;
        } else {
            // An empty or null reason falls back to the generic try-later text.
            reasonView.setText(TextUtils.isEmpty(reason) ? PluginHelper.getText(this.activity, R.string.netease_mpay__op_failure_and_try_later) : reason);
        }

        returnButton.setVisibility(View.VISIBLE);
        returnButton.setText(R.string.netease_mpay__return_game);
        returnButton.setOnClickListener(new ThrottledClickListener() {

            @Override
            protected void onViewClick(View v) {
                finishPayPage(PayResult.RedirectDestination.CONTINUE_PAY);
                MCountTracker.getInstance().trackActivityPage(PayResultPresenter.this.activity, "return");
            }
        }.withClickAction());
        depositButtonLayout.setVisibility(View.GONE);
    }

    private void trackPayFailure() {
        if (usingCloudWxPay) {
            Logger2.debug("mpay-cloud,PayResultActivity,showPayFailure,isUsingCloudGameWxPay == true, so track RESULT_FAIL");

            MCountTracker.trackCloudgamePayFinish(this.activity, "payH5", this.trackingId, "fail");
            usingCloudWxPay = false;
        }
    }

    private void continueToGame() {
        // Marking the cache completed first makes finishPayPage report completed as true.
        payResultCache.markCompleted();
        finishPayPage(PayResult.RedirectDestination.CONTINUE_PAY);
    }

    private void finishPayPage(PayResult.RedirectDestination redirectDestination) {
        // Set before notifying, so any poll callback still queued returns without acting.
        pageFinished = true;
        if (usingCloudWxPay) {
            usingCloudWxPay = false;
        }
        if (retryOnFailure) {
            retryOnFailure = false;
        }
        // Reports the whole cache, including the completed and pendingRetry flags, with the
        // current order id.
        paymentFlow.notifyResultFull(redirectDestination, payResultCache.status, payResultCache.paymentResult,
                payResultCache.message, payResultCache.completed, payResultCache.pendingRetry,
                new PaymentCallback.PayData(((PaymentIntentData) this.data).orderId));
    }

    private ViewGroup resetResultContainer() {
        if (this.resultContainer != null) {
            // With no container yet, nothing is removed and null is returned.
            this.resultContainer.removeAllViews();
        }
        return this.resultContainer;
    }

    @Override
    public void setPageName(String name) {
        // Every page change is also reported to MCountTracker.
        super.setPageName(name);
        MCountTracker.getInstance().trackPageSwitch(this.activity, name);
    }

    /**
     * Holds one outcome. Status 0 is stored on a server success and 1 on a server failure;
     * showCachedResult decides how each status is shown.
     */
    private static class PayResultCache {

        int status;
        PaymentResult paymentResult;
        String message;
        /**
         * onCreate fills this from depositSuccessBalance; when it is not null, a status 0 result
         * is not polled.
         */
        Integer errorCode;
        boolean completed;
        boolean pendingRetry;

        PayResultCache(int status, PaymentResult paymentResult, String message, Integer errorCode) {
            this.status = status;
            this.paymentResult = paymentResult;
            this.message = message;
            this.errorCode = errorCode;
        }

        private void markCompleted() {
            // Only continueToGame sets this.
            completed = true;
        }

        private void setPendingRetry(boolean pendingRetry) {
            // Ignored unless the status is 1, so it must be called after the cache is built with
            // its final status.
            if (status == 1) {
                this.pendingRetry = pendingRetry;
            }
        }

        // Tells whether the order status still has to be polled.
        private boolean canFinish(boolean queryResult, boolean oneStepPayment) {
            // With result querying on, a status 0 result that has an errorCode needs no polling,
            // while status 2 always does.
            if (queryResult) {
                return 2 == status
                        || (0 == status && null == errorCode);
            } else if (oneStepPayment) {
                return 2 == status;
            }
            return false;
        }
    }
}
