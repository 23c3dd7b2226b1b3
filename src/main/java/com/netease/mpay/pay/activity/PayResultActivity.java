/*
 * Shows the outcome of a payment or deposit and, when that outcome is still open, polls the server
 * until it settles or a deadline passes. At start it builds a PayResultCache, either from the
 * intent or, when the intent names an activity to launch first, from that activity's result.
 * startShowResult picks the success, failure or loading page from the cache, and startPolling then
 * runs AccountQueryTask rounds through schedulePoll. Every button, back and close ends in
 * notifyPayAction, which reports the cached status to the payment flow. While the screen is
 * paused, static hooks in CallbackHolder let the screen in front set the try-later and cloud
 * tracking flags that the next result page uses.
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
import com.netease.mpay.intent.PayResult.RedirectDestination;
import com.netease.mpay.intent.PaymentIntentData;
import com.netease.mpay.localstore.CommonConfigStore;
import com.netease.mpay.account.model.DepositInfo;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.order.AccountQueryTask;
import com.netease.mpay.server.response.EcardStatusResp;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.GameIconLoader;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.ViewUtils;

public class PayResultActivity extends PayActivityBase {
    /**
     * Replaced by setupResultView on each content reset, so it is null until the first setup; each
     * result page is inflated into it.
     */
    private ViewGroup resultContainer;
    private View depositButtonLayout;
    private Button payContinueButton, depositContinueButton;
    private Button returnGameButton;
    /**
     * Holds the outcome that every page choice and every notifyPayAction reads; it is reassigned
     * whenever a server answer or an activity result arrives.
     */
    private PayResultCache payResultCache;
    /**
     * Set true when a result still has to be queried. The first polling start that runs clears it,
     * so a delayed start and a focus-triggered start never both poll.
     */
    private boolean polling;

    /**
     * Used only to tag the cloud pay finish event; it is reset on pause and filled through the
     * page hook.
     */
    private String orderTrackId = "";
    private boolean tryLaterFlag = false;
    private boolean usingCloudWxPay = false;

    public PayResultActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Snapshot of one outcome. Status 0 means success, 1, 3 and 4 lead to the failure page, and 2,
     * the value used while an activity result is awaited, means still unknown.
     */
    private static class PayResultCache {
        int payStatus;
        PaymentResult payResult;
        String errorMessage;
        Integer depositBalance;

        PayResultCache(int status, PaymentResult result, String error, Integer balance) {
            payStatus = status;
            payResult = result;
            errorMessage = error;
            depositBalance = balance;
        }

        /**
         * Passed to the flow as the finished flag; it is set only when the server asks to close
         * directly after a failure.
         */
        boolean finished;

        private void markFinished() {
            finished = true;
        }

        // Whether the final result is still unknown and has to be queried from the server
        private boolean needsPolling(boolean deposit) {
            if (deposit) {
                // For a deposit, success without a balance still polls so that the balance can be
                // fetched. For example, status 0 with a balance of 50 gives false, while status 0
                // with no balance gives true.
                return 2 == payStatus || (0 == payStatus && depositBalance == null);
            }
            return 2 == payStatus;
        }
    }

    /**
     * Page shown when polling runs out for a one-step payment: a deposit gets the two continue
     * buttons, and a payment gets only the return-to-game button.
     */
    private void showUnknownResult() {
        setPageName2(((PaymentIntentData) data).isPrepay ? "deposit_unknown" : "pay_unknown");
        LayoutInflater.from(activity).inflate(R.layout.netease_mpay__pay_result_unknown, resetResultContainer());
        if (((PaymentIntentData) data).isPrepay) {
            returnGameButton.setVisibility(View.GONE);
            depositButtonLayout.setVisibility(View.VISIBLE);
            payContinueButton.setOnClickListener(new ThrottledClickListener() {
                @Override protected void onViewClick(View view) {
                    notifyPayAction(RedirectDestination.CONTINUE_PAY);
                    MCountTracker.getInstance().trackActivityPage(activity, "return");
                }
            }.withClickAction());
            depositContinueButton.setOnClickListener(new ThrottledClickListener() {
                @Override protected void onViewClick(View view) {
                    notifyPayAction(RedirectDestination.CONTINUE_DEPOSIT);
                    MCountTracker.getInstance().trackActivityPage(activity, "continue");
                }
            }.withClickAction());
        } else {
            returnGameButton.setVisibility(View.VISIBLE);
            returnGameButton.setText(R.string.netease_mpay__return_game);
            returnGameButton.setOnClickListener(new ThrottledClickListener() {
                @Override protected void onViewClick(View view) {
                    notifyPayAction(RedirectDestination.CONTINUE_PAY);
                    MCountTracker.getInstance().trackActivityPage(activity, "return");
                }
            }.withClickAction());
            depositButtonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the previous result page so the next inflate replaces it instead of stacking on top.
     * If no view has been set up yet, it returns null.
     */
    private ViewGroup resetResultContainer() {
        if (null != resultContainer) {
            resultContainer.removeAllViews();
        }
        return resultContainer;
    }

    /**
     * One polling round: queries the order state and either shows a final page or schedules the
     * next round. The period and deadline are carried unchanged through every round, so the
     * deadline set in startPolling bounds the whole chain.
     */
    private void schedulePoll(final long period, final long deadline) {
        AccountQueryTask accountQueryTask =
                new AccountQueryTask(activity, ((PaymentIntentData) data).getGameId(), ((PaymentIntentData) data).getUserType(), ((PaymentIntentData) data).orderId, false,
                        new ResultCallback2<EcardStatusResp>() {
                            // A failed request does not end polling; it counts like a pending
                            // answer and is retried until the deadline.
                            @Override public void onFailure(ResultCallback2.ErrorCode code, String reason) {
                                pollAgain();
                            }

                            @Override public void onSuccess(final EcardStatusResp response) {
                                // The answer can arrive after the screen is gone, and building
                                // views then would touch a destroyed activity.
                                if (ViewUtils.isActivityDestroyed(activity)) {
                                    return;
                                }
                                if (response.isSuccess()) {
                                    // The balance is cached only for deposits, so a later
                                    // startShowResult picks the deposit success page when the flow
                                    // is a deposit; it is the user's, fetched with the detail.
                                    Integer balance = response.user == null ? null : response.user.balance;
                                    // The cache is rebuilt before the page is drawn, so a
                                    // configuration change or a later notifyPayAction reports this
                                    // success and not the status from the start.
                                    payResultCache = new PayResultCache(0,
                                            PaymentResult.SUCCESS,
                                            null,
                                            !((PaymentIntentData) data).isPrepay ? null : balance);
                                    if (((PaymentIntentData) data).isPrepay) {
                                        showDepositSuccess(balance);
                                    } else {
                                        showPaySuccess();
                                    }
                                } else if (response.isFailed()) {
                                    payResultCache = new PayResultCache(1,
                                            PaymentResult.PAY_CHANNEL_ERROR, response.message, null);
                                    // When the server asks to close directly, the result is
                                    // reported at once with the finished flag set, and no failure
                                    // page is shown.
                                    if (response.closeDirectly) {
                                        payResultCache.markFinished();
                                        notifyPayAction(RedirectDestination.CONTINUE_PAY);
                                    } else {
                                        showPayFailure(response.message);
                                    }
                                } else {
                                    // Neither success nor failure means still pending, so the
                                    // query is repeated.
                                    pollAgain();
                                }
                            }

                            private void pollAgain() {
                                if (ViewUtils.isActivityDestroyed(activity)) {
                                    return;
                                }
                                long now = System.currentTimeMillis();
                                // Example with a period of 3000 ms and a deadline 7000 ms after
                                // the start: the round at 0 ms schedules one at 3000 ms, and that
                                // round schedules one at 6000 ms. At 6000 ms, 6000 + 3000 is past
                                // the deadline, so the final result is shown about 1000 ms later
                                // instead of polling again.
                                if (now >= deadline) {
                                    showFinalResult();
                                } else {
                                    if (now + period <= deadline) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override public void run() {
                                                schedulePoll(period, deadline);
                                            }
                                        }, period);
                                    } else {
                                        // The final page is timed to the deadline itself, so the
                                        // user never waits a full period beyond the configured
                                        // timeout.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override public void run() {
                                                showFinalResult();
                                            }
                                        }, deadline - System.currentTimeMillis());
                                    }
                                }
                            }

                            private void showFinalResult() {
                                if (ViewUtils.isActivityDestroyed(activity)) {
                                    return;
                                }
                                // A deposit that is still unknown at the deadline shows the
                                // failure page with no message, which falls back to the try-later
                                // text. A one-step payment shows the unknown page, and any other
                                // payment goes straight back with CONTINUE_PAY.
                                if (((PaymentIntentData) data).isPrepay) {
                                    showPayFailure(null);
                                } else {
                                    if (((PaymentIntentData) data).oneStepPayment) {
                                        showUnknownResult();
                                    } else {
                                        notifyPayAction(RedirectDestination.CONTINUE_PAY);
                                    }
                                }
                            }
                        });
        if (((PaymentIntentData) data).isPrepay) {
            // Detail is requested only for deposits, because only the deposit success page shows
            // the balance read from the response's user.
            accountQueryTask.enableDetail();
        }
        accountQueryTask.start();
    }

    /**
     * Clears the cloud-pay and try-later flags so they cannot carry over into a later session of
     * this screen. This reads payResultCache, so it must not run before the page start has assigned it.
     */
    private void notifyPayAction(RedirectDestination redirectDestination) {
        if (usingCloudWxPay) {
            usingCloudWxPay = false;
        }
        if (tryLaterFlag) {
            tryLaterFlag = false;
        }
        // The status, result, message and finished flag all come from the current cache, so what
        // the caller receives is whatever the last server answer or activity result stored.
        paymentFlow.notifyResultFull(redirectDestination, payResultCache.payStatus,
                payResultCache.payResult, payResultCache.errorMessage, payResultCache.finished,
                false, new PaymentCallback.PayData(((PaymentIntentData) data).extQrCodeOrderSn));
    }

    /**
     * Fills the deposit success page with the nickname and the balance, and wires both continue
     * buttons.
     */
    private void showDepositSuccess(Integer balance) {
        setPageName2("deposit_success");

        View view;
        view = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__deposit_result_success, resetResultContainer());
        ((TextView) view.findViewById(R.id.netease_mpay__username)).setText(payConfig.nickname);
        TextView depositBalanceView = ((TextView) view.findViewById(R.id.netease_mpay__user_balance_amount));
        // A missing or negative balance hides the line. For example, a balance of 120 is shown as
        // 120 followed by the unit text.
        if (null == balance || balance < 0) {
            depositBalanceView.setVisibility(View.GONE);
        } else {
            depositBalanceView.setText(balance + PluginHelper.getText(activity, R.string.netease_mpay__price_unit_dian));
            depositBalanceView.setVisibility(View.VISIBLE);
        }

        returnGameButton.setVisibility(View.GONE);
        depositButtonLayout.setVisibility(View.VISIBLE);
        payContinueButton.setOnClickListener(new ThrottledClickListener() {
            @Override protected void onViewClick(View view) {
                notifyPayAction(RedirectDestination.CONTINUE_PAY);
                MCountTracker.getInstance().trackActivityPage(activity, "return");
            }
        }.withClickAction());
        depositContinueButton.setOnClickListener(new ThrottledClickListener() {
            @Override protected void onViewClick(View view) {
                notifyPayAction(RedirectDestination.CONTINUE_DEPOSIT);
                MCountTracker.getInstance().trackActivityPage(activity, "continue");
            }
        }.withClickAction());
    }

    private void showPayFailure(String errorMessage) {
        Logger2.info("mpay-cloud,PayResultActivity,showPayFailure");
        // Runs before the page is built so that a cloud pay failure is tracked once; reportFailure
        // clears its flag after tracking.
        reportFailure();

        setPageName2(((PaymentIntentData) data).isPrepay ? "deposit_fail" : "pay_fail");

        View detailedView;
        detailedView = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__pay_result_failure, resetResultContainer());
        ((TextView) detailedView.findViewById(R.id.netease_mpay__order_result)).setText(((PaymentIntentData) data).isPrepay ?
                R.string.netease_mpay__prepay_result_failed : R.string.netease_mpay__pay_fail);

        TextView reasonTextView = detailedView.findViewById(R.id.netease_mpay__pay_failure_reason);
        // A try-later request from the previous screen overrides the server message and is used up
        // here, so a later failure page shows the real reason again.
        if (tryLaterFlag) {
            reasonTextView.setText(PluginHelper.getText(activity, R.string.netease_mpay__op_failure_and_try_later));
            tryLaterFlag = false;
        } else {
            // An empty or null message, as on a polling timeout, falls back to the generic
            // try-later text.
            reasonTextView.setText(TextUtils.isEmpty(errorMessage) ?
                    PluginHelper.getText(activity, R.string.netease_mpay__op_failure_and_try_later) : errorMessage);
        }

        if (((PaymentIntentData) data).isPrepay) {
            returnGameButton.setVisibility(View.GONE);
            depositButtonLayout.setVisibility(View.VISIBLE);
            payContinueButton.setOnClickListener(new ThrottledClickListener() {
                @Override protected void onViewClick(View view) {
                    notifyPayAction(RedirectDestination.CONTINUE_PAY);
                    MCountTracker.getInstance().trackActivityPage(activity, "return");
                }
            }.withClickAction());
            depositContinueButton.setOnClickListener(new ThrottledClickListener() {
                @Override protected void onViewClick(View view) {
                    notifyPayAction(RedirectDestination.CONTINUE_DEPOSIT);
                    MCountTracker.getInstance().trackActivityPage(activity, "continue");
                }
            }.withClickAction());
        } else {
            returnGameButton.setVisibility(View.VISIBLE);
            returnGameButton.setText(R.string.netease_mpay__return_game);
            returnGameButton.setOnClickListener(new ThrottledClickListener() {
                @Override protected void onViewClick(View view) {
                    notifyPayAction(RedirectDestination.CONTINUE_PAY);
                    MCountTracker.getInstance().trackActivityPage(activity, "return");
                }
            }.withClickAction());
            depositButtonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the whole content view, so the container and every button are looked up again. Any
     * listener set before this call is lost, which is why the page is always drawn after it.
     */
    private void setupResultView(boolean usingCache) {
        activity.setContentView(R.layout.netease_mpay__pay_result);
        resultContainer = activity.findViewById(R.id.netease_mpay__pay_result);
        // While an activity launched from onCreate is still pending, the container stays invisible
        // so that no placeholder page flashes; onActivityResult makes it visible again.
        resultContainer.setVisibility(usingCache ? View.VISIBLE : View.INVISIBLE);

        setCloseVisible(true);
        setBackVisible(false);
        setTitle2(PluginHelper.getText(activity, ((PaymentIntentData) data).isPrepay ?
                R.string.netease_mpay__deposit_result_page_title : R.string.netease_mpay__pay_result_page_title));
        depositButtonLayout = activity.findViewById(R.id.netease_mpay__deposit_button_layout);
        payContinueButton = depositButtonLayout.findViewById(R.id.netease_mpay__pay_continue);
        depositContinueButton = depositButtonLayout.findViewById(R.id.netease_mpay__deposit_continue);
        returnGameButton = activity.findViewById(R.id.netease_mpay__return_game);
    }

    /**
     * With fast set, polling starts at once, as when the window regains focus. Otherwise it starts
     * after 2 seconds. In both cases only the first run that still sees polling set goes ahead.
     */
    private void startPolling(boolean fast) {
        Runnable startPollingRunnable = new Runnable() {
            @Override public void run() {
                if (ViewUtils.isActivityDestroyed(activity)) {
                    return;
                }

                // The check and the clearing of the flag happen together under the activity lock,
                // so two starts cannot both pass.
                synchronized (activity) {
                    if (!polling) {
                        return;
                    }
                    polling = false;
                }

                CommonConfigStore store = new CommonConfigStore(activity);
                DepositInfo depositInfo = store.getCommonConfig();
                // The mobile card channel has its own interval and timeout scene; every other
                // channel uses the general pay result scene.
                long pollInterval = depositInfo.getPollInterval(("mobilecard".equals(((PaymentIntentData) data).channelKey)) ?
                        DepositInfo.PayScene.MCARD_PAY_RESULT : DepositInfo.PayScene.PAY_RESULT);
                long pollTimeout = depositInfo.getPollTimeout(("mobilecard".equals(((PaymentIntentData) data).channelKey)) ?
                        DepositInfo.PayScene.MCARD_PAY_RESULT : DepositInfo.PayScene.PAY_RESULT);

                // A one-step payment waits at most 7 seconds before the unknown page, and any
                // other flow uses the configured timeout.
                long pollTimeout2Continue = ((PaymentIntentData) data).oneStepPayment ?
                        7 * 1000 : pollTimeout;

                long deadline = System.currentTimeMillis() + pollTimeout2Continue;

                schedulePoll(pollInterval, deadline);
            }
        };

        if (fast) {
            startPollingRunnable.run();
        } else {
            new Handler().postDelayed(startPollingRunnable, 2 * 1000);
        }
    }

    /**
     * Chooses the page from the cache: status 0 gives the pay success page, or for a deposit the
     * deposit success page only when a balance is known. Status 1, 3 or 4 gives the failure page.
     * Anything else, and a deposit success without a balance, shows the loading page while polling
     * decides.
     */
    private void startShowResult() {
        Logger2.info("mpay-cloud,startShowResult,mPayResultCache.payStatus:" + payResultCache.payStatus);
        switch (payResultCache.payStatus) {
            case 0:
                if (!((PaymentIntentData) data).isPrepay) {
                    showPaySuccess();
                    return;
                } else if (null != payResultCache.depositBalance) {
                    showDepositSuccess(payResultCache.depositBalance);
                    return;
                }
                break;
            case 1:
            case 3:
            case 4:
                showPayFailure(payResultCache.errorMessage);
                return;
            default:
                break;
        }
        showLoading();
    }

    private void showPaySuccess() {
        Logger2.info("mpay-cloud,PayResultActivity,showPaySuccess");
        reportSuccess();

        setPageName2("pay_success");
        View contentView;
        contentView = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__pay_result_success, resetResultContainer());
        if (((PaymentIntentData) data).oneStepPayment) {
            ((TextView) contentView.findViewById(R.id.netease_mpay__pay_success_message)).setText(PayChannelUtils.getChannelDisplayName(((PaymentIntentData) data).channelKey) +
                    PluginHelper.getText(activity, R.string.netease_mpay__one_step_pay_success));
        }
        TextView extQrCodePayMessageView = contentView.findViewById(R.id.netease_mpay__ext_qr_code_pay_message);
        View detailLayout = contentView.findViewById(R.id.netease_mpay__pay_result_order_detail);
        // An external QR code message takes the place of the product, icon and price detail.
        if (!TextUtils.isEmpty(((PaymentIntentData) data).extQrCodePayMessage)) {
            detailLayout.setVisibility(View.GONE);
            extQrCodePayMessageView.setVisibility(View.VISIBLE);
            extQrCodePayMessageView.setText(((PaymentIntentData) data).extQrCodePayMessage);
        } else {
            extQrCodePayMessageView.setVisibility(View.GONE);
            detailLayout.setVisibility(View.VISIBLE);
            Drawable drawable = GameIconLoader.getGameIcon(activity);
            if (null != drawable) {
                ((ImageView) contentView.findViewById(R.id.netease_mpay__game_icon)).setImageDrawable(drawable);
            }
            ((TextView) activity.findViewById(R.id.netease_mpay__product_name)).setText(((PaymentIntentData) data).productName);
            ((TextView) activity.findViewById(R.id.netease_mpay__pay_result_price)).setText(OrderInit.getRmbPrice(activity, ((PaymentIntentData) data).price));
        }

        returnGameButton.setVisibility(View.VISIBLE);
        returnGameButton.setText(R.string.netease_mpay__return_game);
        returnGameButton.setOnClickListener(new ThrottledClickListener() {
            @Override protected void onViewClick(View view) {
                notifyPayAction(RedirectDestination.CONTINUE_PAY);
                MCountTracker.getInstance().trackActivityPage(activity, "return");
            }
        }.withClickAction());
        depositButtonLayout.setVisibility(View.GONE);
    }

    /**
     * Tracks a cloud pay success only when the page hook flagged it, then clears the flag so a
     * redrawn success page does not track it again.
     */
    private void reportSuccess() {
        if (usingCloudWxPay) {
            Logger2.info("mpay-cloud,PayResultActivity,showPaySuccess,isUsingCloudGameWxPay == true, so track RESULT_SUCCESS");
            MCountTracker.trackCloudgamePayFinish(activity, "payH5", orderTrackId, "success");
            usingCloudWxPay = false;
        }
    }

    private void showLoading() {
        setPageName2(((PaymentIntentData) data).isPrepay ? "deposit_loading" : "pay_loading");
        LayoutInflater inflater = LayoutInflater.from(activity);

        // The loading animation is a WebView prepared by ViewUtils. From this page the user can
        // leave early with CONTINUE_PAY.
        View contentView = inflater.inflate(R.layout.netease_mpay__pay_result_querying, resetResultContainer());
        ViewUtils.setupWebView((WebView) contentView.findViewById(R.id.netease_mpay__loading_animation));
        returnGameButton.setVisibility(View.VISIBLE);
        returnGameButton.setOnClickListener(new ThrottledClickListener() {
            @Override protected void onViewClick(View view) {
                notifyPayAction(RedirectDestination.CONTINUE_PAY);
                MCountTracker.getInstance().trackActivityPage(activity, "return");
            }
        }.withClickAction());
        depositButtonLayout.setVisibility(View.GONE);

        // A deposit shows a plain return label here, and a payment shows the return-to-game label.
        returnGameButton.setText(((PaymentIntentData) data).isPrepay ? R.string.netease_mpay__return : R.string.netease_mpay__return_game);
        ((TextView) activity.findViewById(R.id.netease_mpay__pay_wait_result)).setText("mobilecard".equals(((PaymentIntentData) data).channelKey) ?
                R.string.netease_mpay__pay_wait_mcard_paying : R.string.netease_mpay__pay_wait_paying);
    }

    private void reportFailure() {
        if (usingCloudWxPay) {
            Logger2.info("mpay-cloud,PayResultActivity,showPayFailure,isUsingCloudGameWxPay == true, so track RESULT_FAIL");
            MCountTracker.trackCloudgamePayFinish(activity, "payH5", orderTrackId, "fail");
            usingCloudWxPay = false;
        }
    }

    @Override protected PaymentIntentData parseIntent(Intent intent) {
        return newIntentData(intent);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult result) {
        if (!(result instanceof PayResult)) {
            return;
        }
        final PayResult payResult = (PayResult) result;
        // A redirect toward the game is passed to the flow with the returned values and does not
        // touch the cache or start polling.
        if (payResult.isGameRedirect()) {
            paymentFlow.notifyResult(payResult.redirectDestination, payResult.payStatus,
                    payResult.paymentResult, payResult.reason);
            return;
        }

        // The result comes from the activity launched at the page start with request code 0. The intent
        // data is updated with that result before the cache is rebuilt from it and the page and
        // polling start.
        if (((PaymentIntentData) this.data).activityData != null) {
            // Only request code 0, the one used by the launch in onCreate, fills this screen's
            // result.
            if (0 == requestCode) {
                ((PaymentIntentData) this.data).setPayResult(payResult.payStatus, payResult.paymentResult, payResult.reason);
                ((PaymentIntentData) this.data).setActivity(null, null);
                if (resultContainer != null) {
                    resultContainer.setVisibility(View.VISIBLE);
                }
                payResultCache = new PayResultCache(payResult.payStatus, payResult.paymentResult, payResult.reason, null);
                startShowResult();
                // Polling is decided from the fresh cache; startPolling then waits 2 seconds or
                // until the window regains focus.
                polling = payResultCache.needsPolling(((PaymentIntentData) this.data).isPrepay);
                startPolling(false);
                Logger2.debug("PayResultActivity: on activity result, start polling");
            }
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is rebuilt only when the config calls for landscape. The visibility is read
        // from the old container before setupResultView replaces it, so a hidden pending page
        // stays hidden.
        if (SdkAvailability.isLandscapeForConfig(activity, ((PaymentIntentData) data).getMpayConfig())) {
            setupResultView(resultContainer != null && resultContainer.getVisibility() == View.VISIBLE);
            startShowResult();
        }
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger2.debug("PayResultActivity: on focus changed : " + hasFocus);
        // Regaining focus, for example after an external pay app returns, starts the pending poll
        // at once instead of after the 2 second delay.
        if (hasFocus && polling) {
            startPolling(true);
        }
    }

    /**
     * Static slots through which another screen can reach the paused instance; they hold that
     * instance only from onPause until onRestart.
     */
    static class CallbackHolder {
        interface BoolCallback {
            void accept(boolean tryLater);
        }

        public static BoolCallback boolCallback;

        interface BoolStringCallback {
            void accept(boolean cloudWxPay, String orderId);
        }

        public static BoolStringCallback pageCallback;
    }

    public void setTrackInfo(boolean cloudWxPay, String orderId) {
        orderTrackId = orderId;
        usingCloudWxPay = cloudWxPay;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared first so that no earlier value can start a poll before the cache below decides.
        polling = false;
        if (((PaymentIntentData) data).activityType != null && ((PaymentIntentData) data).activityData != null) {
            // The placeholder status 2 keeps the cache non-null, so close or back can report
            // before the launched activity returns.
            payResultCache = new PayResultCache(2, PaymentResult.PAY_CHANNEL_ERROR, null, null);
            setupResultView(false);
            // Request code 0 ties the answer to the check in onActivityResult.
            ActivityLauncher.launch(activity, ((PaymentIntentData) data).activityType, ((PaymentIntentData) data).activityData, null, 0);
        } else {
            payResultCache = new PayResultCache(((PaymentIntentData) data).clientPayStatus, ((PaymentIntentData) data).paymentResult,
                    ((PaymentIntentData) data).resultReason, ((PaymentIntentData) data).depositSuccessBalance);
            setupResultView(true);
            startShowResult();
            // Polling must be decided after startShowResult and before startPolling, because the
            // delayed runnable returns at once unless polling is set.
            polling = payResultCache.needsPolling(((PaymentIntentData) data).isPrepay);
            startPolling(false);
            Logger2.debug("PayResultActivity: on create, start polling");
        }
    }

    /**
     * Every page switch is tracked with the same name the base class receives.
     */
    @Override public void setPageName2(String name) {
        super.setPageName2(name);
        MCountTracker.getInstance().trackPageSwitch(activity, name);
    }

    protected PaymentIntentData newIntentData(Intent intent) {
        return new PaymentIntentData(intent);
    }

    @Override public void onPause() {
        super.onPause();
        // The flags are reset and the hooks installed on pause, so only results reported by the
        // screen in front, while this one is away, land on this instance and are used later.
        orderTrackId = "";
        tryLaterFlag = false;
        usingCloudWxPay = false;
        CallbackHolder.boolCallback = new CallbackHolder.BoolCallback() {
            @Override public void accept(boolean tryLater) {
                setTryLater(tryLater);
            }
        };
        CallbackHolder.pageCallback = new CallbackHolder.BoolStringCallback() {
            @Override public void accept(boolean cloudWxPay, String orderId) {
                setTrackInfo(cloudWxPay, orderId);
            }
        };
    }

    public void setTryLater(boolean tryLater) {
        tryLaterFlag = tryLater;
    }

    /**
     * On return, the hooks are removed; the flags they set while the screen was away stay.
     */
    @Override public void onRestart() {
        super.onRestart();
        CallbackHolder.boolCallback = null;
        CallbackHolder.pageCallback = null;
    }

    /**
     * Back is hidden by setupResultView, but if it is triggered it reports like the return button.
     */
    @Override void onBackClicked() {
        notifyPayAction(RedirectDestination.CONTINUE_PAY);
    }

    @Override void onCloseClicked() {
        // Close sends the user to the game rather than back into the pay flow.
        notifyPayAction(RedirectDestination.GAME);
        MCountTracker.getInstance().trackActivityPage(activity, "close");
    }
}
