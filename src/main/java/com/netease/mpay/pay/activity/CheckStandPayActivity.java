/*
 * Runs a checkout flow. On creation it loads the order's init data, then picks how payment starts:
 * a bridge payment, the pay method named in the intent, a guide dialog for a preferred channel, or
 * the subclass's channel selector. Starting a channel makes the pay call with a callback and polls
 * the order every 3000 ms. Results from that callback, from polling and from returned activities
 * all end in startPayResultActivity. One CheckStandStateHolder, shared by all these paths, records
 * the current stage, decides whether a failure reopens the selector and whether the result page
 * returns to the game by itself, and once COMPLETE blocks further result pages.
 */
package com.netease.mpay.pay.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.Logger2;
import com.netease.mpay.PayChannelUtils;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.AccountRecord;
import com.netease.mpay.intent.BaseLoginData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PaymentIntentData;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.intent.PayData2;
import com.netease.mpay.login2.TokenExchangeTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.order.ExitDialog;
import com.netease.mpay.order.OrderInitTask;
import com.netease.mpay.pay.PayStatusUtil;
import com.netease.mpay.pay.lifecycle.PostOnResumeHelper;
import com.netease.mpay.pay.poll.PollOrderResultEngine;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.PayChannelResp;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.GameIconLoader;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.image.ImageLoader;

/**
 * Base for checkout screens that pick a pay channel, launch it and poll the order until a result
 * page opens. Setup happens in onCreate, so every field below is null before super.onCreate
 * returns.
 */
public abstract class CheckStandPayActivity extends PayActivityBase {

    /**
     * Written by selectPayChannel, the guide dialogs, startPay and startPayResultActivity. Read to
     * route failures and to decide what a result does.
     */
    protected CheckStandStateHolder checkStandState;



    /**
     * Polls the order status. Its result callback (set in onCreate) builds a placeholder channel
     * and opens the result page.
     */
    protected PollOrderResultEngine payController;
    /**
     * Lets a non-final result from the "epay" or "ecard" channel be handled through postOnResume
     * instead of at once.
     */
    protected PostOnResumeHelper payHandler;
    protected PayConfigLoader payHelper;
    /**
     * Stays null until loadOrderInit succeeds, so code that can run earlier (showLastPayChannel,
     * getProductName, the poll callback) checks it first.
     */
    protected OrderInit orderInit;

    public CheckStandPayActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * The shortcut is hidden first and shown only when orderInit names a last channel that still
     * exists in its channel list. A tap on a QR-type channel starts QR pay, adding a tip toast
     * when that type is already the current channel. Any other type goes through startPay without
     * redirect.
     */
    protected void showLastPayChannel() {
        View lastPay = activity.findViewById(R.id.netease_mpay__pay_lastpay);
        lastPay.setVisibility(View.GONE);

        if (null == orderInit) {
            return;
        }

        String channelId = orderInit.lastPayChannelId;
        if (TextUtils.isEmpty(channelId)) {
            return;
        }
        final OrderInit.PayChannel lastPayChannel = orderInit.getChannel(channelId);
        if (null == lastPayChannel) {
            return;
        }

        ImageView lastPayIcon = lastPay.findViewById(R.id.netease_mpay__lastpay_icon);

        if(orderInit.showLastPayIcon){
            int height = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22);
            // The icon is requested at twice the netease_mpay__ic_22 pixel size, with the
            // channel's own resource as fallback.
            ImageLoader.load(lastPayIcon, lastPayChannel.imageUrl, 2*height, lastPayChannel.getIconRes() );
        }

        if (!ViewUtils.isLandscape(activity)) { // adjust marginBottom on portrait screen
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) lastPay.getLayoutParams();
            // Only portrait gets the larger bottom margin; landscape keeps the layout's value.
            layoutParams.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_125);
            lastPay.setLayoutParams(layoutParams);
        }

        ViewUtils.addPressEffect(lastPay);
        lastPay.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                // The tracked page name is "last_pay_" plus the type, e.g. "last_pay_ecard".
                MCountTracker.getInstance().trackActivityPage(activity, "last_pay_"+lastPayChannel.type);
                if (PayChannelUtils.isQrChannel(lastPayChannel.type)) {
                    OrderInit.PayChannel currentPayChannel = getCurrentChannel();
                    if (null != currentPayChannel && TextUtils.equals(currentPayChannel.type, lastPayChannel.type)) {
                        toast(PluginHelper.getText(activity, R.string.netease_mpay__qrcode_pay_tips));
                    }
                    startQrPay(lastPayChannel.type);
                } else {
                    startPay(lastPayChannel, false);
                }
            }
        });
        lastPay.setVisibility(View.VISIBLE);
    }

    protected void startPolling() {
        payController.pollOrderResult(3000L);
    }

    protected void stopPolling() {
        payController.stopPollOrderResult();
    }



    @Override
    protected PayData2 parseIntent(Intent intent) {
        return createPayIntentData(intent);
    }

    /**
     * Each pay attempt gets its own callback bound to the channel. onError is treated as the
     * channel's app being missing, and onChannel as a plain pay failure.
     */
    protected ChannelCallback createPayChannelCallback(final OrderInit.PayChannel channel) {
        return new ChannelCallback() {
            @Override
            public void onResult(int status, PaymentResult paymentResult, String reason) {
                Logger2.log("OneStepPayChannelCallback... " + status + " " + reason);
                // A status that is not final, coming from "epay" or "ecard", counts as an
                // unfinished attempt rather than a result. Every other status, final or not, opens
                // the result page.
                boolean guideOneStepNotFinished = !PayStatusUtil.isFinalStatus(status) && ("epay".equals(channel.type) || "ecard".equals(channel.type));
                if (guideOneStepNotFinished) {
                    payHandler.postOnResume(new Runnable() {
                        @Override
                        public void run() {
                            handlePayFailure(reason, channel);
                        }
                    });
                } else {
                    startPayResultActivity(status, paymentResult, reason, channel);
                }
            }

            @Override
            public void onError(final String reason) {
                handleAppNotInstalled(reason, channel);
            }

            @Override
            public void onChannel(String reason, OrderInit.PayChannel channel) {
                handlePayFailure(reason, channel);
            }
        };
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult result) {
        Logger2.log("onActivityResult... " + resultCode);

        if (result instanceof PayResult) {
            PayResult payResult = (PayResult) result;
            if (2 == requestCode && payResult.needRepay) {
                if (((PayData2) this.data).signPay) {
                    startPayResultActivity(payResult.payStatus, payResult.paymentResult, payResult.reason, payResult.payChannel);
                } else {
                    handlePayFailure(payResult.reason, payResult.payChannel);
                }
            } else if (2 == requestCode || payResult.isGameRedirect()) {
                // With loginType 2 and status 0 or 2, the stored account record is marked handled.
                // A record that is already handled is not saved again.
                if (null != payConfig && 2 == payConfig.loginType && (payResult.payStatus == 0 || 2 == payResult.payStatus)) {
                    PayConfigLoader config = new PayConfigLoader(activity, ((PayData2) this.data).getGameId());
                    AccountRecord qqAccountConfig = config.accountRecords().load();
                    if (qqAccountConfig != null && !qqAccountConfig.handled) {
                        qqAccountConfig.handled = true;
                        config.accountRecords().save(qqAccountConfig);
                    }
                }
                showPayResult(payResult);
            } else if (requestCode == 0) {
                startPayResultActivity(payResult.payStatus, payResult.paymentResult, payResult.reason, payResult.payChannel);
            } else if (1 == requestCode) {
                loadEcardInfo();
            }
        }
    }

    /**
     * Redirect starts (the designated path) always call pay2 with redirect set, and poll only for
     * non-QR types. Without redirect, a QR type only starts polling and makes no pay call here.
     * One-step channels that isAlipaySupported accepts go through payChannel, the rest through
     * pay2, and both then poll.
     */
    protected void startPay(OrderInit.PayChannel channel, boolean isRedirect) {
        final ChannelCallback callback = createPayChannelCallback(channel);

        if (isRedirect) {
            pay2(((PayData2) data).orderId, orderInit.productName, channel, true, callback);
            if (!PayChannelUtils.isQrChannel(channel.type)) {
                startPolling();
            }
            return;
        }

        if (PayChannelUtils.isQrChannel(channel.type)) {
            startPolling();
            return;
        }

        boolean shouldSelectOneStep = channel.isOneStep() && PayChannelUtils.isAlipaySupported(channel.type);
        if (shouldSelectOneStep) {
            if ("alipay".equals(channel.type)) {
                // Only the "alipay" type enters this stage. Being a one-step stage, it keeps
                // startPayResultActivity from stopping polling or completing.
                checkStandState.setState(CheckStandState.STATE_SELECTOR_ALIPAY_ONE_STEP);
            }
            payChannel(((PayData2) data).orderId, channel, callback);
        } else {
            pay2(((PayData2) data).orderId, orderInit.productName, channel, false, callback);
        }
        startPolling();
    }

    @Override
    public void onCreate(Bundle outState) {
        // Must run first because everything below reads this.data. loadOrderInit runs last since
        // its callback uses checkStandState, payController and payHandler.
        super.onCreate(outState);

        payHelper = new PayConfigLoader(activity, ((PayData2) this.data).getGameId());
        checkStandState = new CheckStandStateHolder();
        payController = new PollOrderResultEngine(activity, (PayData2) this.data, new PollOrderResultEngine.PayResultCallback() {
            @Override
            public void onPayResult(int status, PaymentResult result, String reason) {
                // Results that arrive before order init are dropped, since the placeholder needs
                // orderInit's amounts.
                if(null == orderInit){
                    return;
                }
                // Poll results carry no channel, so a placeholder with an empty id is built. It
                // uses the order prices and prefers the polled order's pay amount when that is
                // non-empty.
                OrderInit.PayChannel payChannel = new OrderInit.PayChannel();
                payChannel.type = "";
                payChannel.price = orderInit.amount;
                payChannel.payPrice = orderInit.displayAmount;
                if (null != this.result && !TextUtils.isEmpty(this.result.payAmount)) {
                    payChannel.payPrice = this.result.payAmount;
                }
                startPayResultActivity(status, result, reason, payChannel);
            }
        }, new PollOrderResultEngine.OrderResultHandler() {
            @Override
            public void handleOrderError(ResultCallback2.ErrorCode error, String reason, boolean dialogTips, ErrorCallback callback) {
                // Poll errors go through the same handleRequestError path as the screen's own
                // requests.
                handleRequestError(error, reason, dialogTips, callback);
            }
        });
        payHandler = new PostOnResumeHelper(activity);

        loadOrderInit();
    }

    /**
     * Reached from back, close and the guide dialogs' close buttons. Confirming reports a user
     * cancel to the game, while continuing leaves everything as it was.
     */
    private void queryOrderStatus(){
        OrderInit.PayChannel channel = getCurrentChannel();
        // getCurrentChannel may return null here; the exit dialog then shows no price.
        String productPrice = channel == null ? null : OrderInit.getRmbPrice(activity, channel.getPrice());
        ExitDialog exitDialog = new ExitDialog(activity, productPrice, payHelper, payConfig, new ExitDialog.ExitCallback() {
            @Override
            public void onConfirm() {
                paymentFlow.notifyUserCancel(PayResult.RedirectDestination.GAME);
            }

            @Override
            public void onContinue() {
            }
        });
        exitDialog.show();
    }

    /**
     * Every result flows into this one method. Once the stage is COMPLETE it returns early, so a
     * poll result and a channel result for the same order open one page. backGameAutomatically is
     * true in the one-step guide stage or for a one-step channel, but never when designated. For
     * example, a designated one-step channel gives false.
     */
    private void startPayResultActivity(int status, PaymentResult paymentResult, String reason, OrderInit.PayChannel channel) {
        Logger2.log("startPayResultActivity...");

        if(checkStandState.isComplete()){
            Logger2.log("CheckStandState has completed, startPayResultActivity ignore");
            return;
        }

        boolean isOneStep = channel != null && channel.isOneStep();
        boolean backGameAutomatically = (checkStandState.isGuideAlipayOneStep() || isOneStep) && !checkStandState.isDesignated();

        // A null channel, as from the order-init error paths, gives a null price and an empty
        // type.
        PaymentIntentData payIntentData = new PaymentIntentData((BaseLoginData) this.data)
                .setOrderId(((PayData2) data).orderId)
                .setPayResult(status, paymentResult, reason)
                .setProduct(
                        getProductName(),
                        (channel == null ? null : channel.getPrice()),
                        (channel == null? "" : channel.type),
                        backGameAutomatically);
        openPayPage(payIntentData);
        // In either one-step stage the page opens but polling goes on and the stage is not
        // completed, so a later result can still open a page.
        if(!checkStandState.isOneStep()){
            stopPolling();
            checkStandState.setState(CheckStandState.STATE_COMPLETE);
        }
    }

    private void showPayResult(PayResult result) {
        paymentFlow.notifyResult(PayResult.RedirectDestination.GAME, result.payStatus, result.paymentResult, result.reason);
    }

    /**
     * Sends the game id, user type, token, order id and orientation. On success it stores
     * orderInit, runs the onOrderReady hook and then selectPayChannel, in that order. On error the
     * user may retry, which reruns this method. Cancel, channel error and logout open the result
     * page with status 4, 1 or 3 and no channel.
     */
    private void loadOrderInit() {
        final OrderInitTask orderInitTask = new OrderInitTask(activity, ((PayData2) this.data).getGameId(), ((PayData2) this.data).getUserType(), payConfig.token, ((PayData2) this.data).orderId, ViewUtils.isLandscape(activity), new ResultCallback2<OrderInit>() {
            @Override
            public void onError(ErrorCode errorCode, String reason) {
                handleRequestError(errorCode, reason, new ErrorCallback() {
                    private void startPayResult(int status, PaymentResult paymentResult, String reason) {
                        startPayResultActivity(status, paymentResult, reason, null);
                    }

                    @Override
                    public void onRetry() {
                        loadOrderInit();
                    }

                    @Override
                    public void onCancel() {
                        startPayResult(4, PaymentResult.USER_CANCEL, reason);
                    }

                    @Override
                    public void onChannelError() {
                        startPayResult(1, PaymentResult.ORDER_ERROR, reason);
                    }

                    @Override
                    public void onLogout() {
                        startPayResult(3, PaymentResult.USER_LOGOUT, reason);
                    }
                });
            }

            @Override
            public void onSuccess(OrderInit result) {
                orderInit = result;

                // This check runs only when assertions are enabled.
                assert !orderInit.payChannels.contains(null) : "List contains null elements";
                onOrderReady();
                selectPayChannel();
            }
        }, false);
        orderInitTask.execute();
    }

    /**
     * Hook that runs after orderInit is set and before any channel is chosen; it does nothing by
     * default.
     */
    protected void onOrderReady() {
    }

    /**
     * Runs when request code 1 returns. A negative channelId, or an order with no "ecard" channel,
     * leaves things unchanged. Otherwise the response is applied to that channel and the subclass
     * is told. Errors are handled as in loadOrderInit, with retry rerunning this method.
     */
    private void loadEcardInfo() {
        TokenExchangeTask ecardInfoTask = new TokenExchangeTask(activity, ((PayData2) this.data).getGameId(), ((PayData2) this.data).getUserType(), payConfig.token, ((PayData2) this.data).orderId, new ResultCallback2<PayChannelResp>() {
            @Override
            public void onSuccess(PayChannelResp result) {
                if(result.channelId < 0){
                    return;
                }

                OrderInit.PayChannel ecardChannel = orderInit.getChannel("ecard");
                if (null == ecardChannel) {
                    return;
                }
                result.applyTo(ecardChannel);
                onEcardChannelReady();
            }

            @Override
            public void onError(ErrorCode errorCode, String reason) {
                handleRequestError(errorCode, reason, new ErrorCallback() {
                    private void startPayResult(int status, PaymentResult paymentResult, String reason) {
                        startPayResultActivity(status, paymentResult, reason, null);
                    }

                    @Override
                    public void onRetry() {
                        loadEcardInfo();
                    }

                    @Override
                    public void onCancel() {
                        startPayResult(4, PaymentResult.USER_CANCEL, reason);
                    }

                    @Override
                    public void onChannelError() {
                        startPayResult(1, PaymentResult.ORDER_ERROR, reason);
                    }

                    @Override
                    public void onLogout() {
                        startPayResult(3, PaymentResult.USER_LOGOUT, reason);
                    }
                });
            }
        });
        ecardInfoTask.execute();
    }

    /**
     * Called after the "ecard" channel has been updated from the response.
     */
    protected abstract void onEcardChannelReady();

    /**
     * Choices are checked in order: bridge pay, then a pay method from the intent, then guide
     * dialogs, then the selector. A named method missing from the order stops here with an error
     * only for sign-pay; otherwise it falls through. For example, with payMethod absent from the
     * channels, signPay false and guideChannelId "epay" with that channel present, the guide
     * dialog is shown.
     */
    private void selectPayChannel(){

        // The stage is reset every time a channel is chosen, including after a retried order load.
        checkStandState.setState(CheckStandState.STATE_INIT);

        if (orderInit.isBridgePay()) {
            launchBridgePay(((PayData2) this.data).orderId);
            return;
        }

        final boolean validPayMethodSpecified = !TextUtils.isEmpty(((PayData2) data).payMethod);
        OrderInit.PayChannel selectedChannel = null;
        if (validPayMethodSpecified) {
            selectedChannel = orderInit.getChannel(((PayData2) data).payMethod);
        }

        if (validPayMethodSpecified) {
            if (selectedChannel != null) {
                checkStandState.setState(CheckStandState.STATE_DESIGNATED);
                startPay(selectedChannel, true);
                return;
            } else if(((PayData2) data).signPay){
                paymentFlow.notifyError(PayResult.RedirectDestination.GAME, PluginHelper.getText(activity, R.string.netease_mpay__pay_method_not_allowed));
                return;
            }
        }

        OrderInit.PayChannel alipay = orderInit.getChannel("alipay"), epay = orderInit.getChannel("epay");
        if (alipay != null) {
            // The one-step guide takes priority over guideChannelId.
            if (orderInit.guideAlipayOneStep) {
                showAlipayOneStepGuide(alipay);
                return;
            } else if ("alipay".equals(orderInit.guideChannelId)) {
                showAlipayGuide(alipay);
                return;
            }
        }
        if (epay != null && "epay".equals(orderInit.guideChannelId)) {
            showAlipayGuide(epay);
            return;
        }
        showPayMethodSelector();
    }

    /**
     * For two channel types the reason is replaced by a localized not-installed message, and after
     * the selector check the matching QR type is started as a fallback. Any other type only gets
     * the toast, plus the selector unless it is already showing.
     */
    private void handleAppNotInstalled(String reason, OrderInit.PayChannel channel){
        boolean isWxPay = "weixinpay".equals(channel.type);
        boolean isDouYinPay = "douyinpay".equals(channel.type);

        if (isWxPay) {
            reason = PluginHelper.getText(activity, R.string.netease_mpay__weixinpay_weixin_not_install2);
        } else if (isDouYinPay) {
            reason = PluginHelper.getText(activity, R.string.netease_mpay__douyinpay_douyin_not_install2);
        }
        this.toast(reason);

        if (!checkStandState.isSelector()) {
            showPayMethodSelector();
        }

        if (isWxPay) {
            startQrPay("weixinpayqr");
        } else if (isDouYinPay) {
            startQrPay("douyinpayqr");
        }
    }

    /**
     * A channel of any other type goes straight to the selector. The stage is set before the
     * dialog opens so that failures from its pay button take the one-step guide branch of
     * handlePayFailure. The dialog cannot be cancelled. Close opens the exit dialog and leaves
     * this one open, pay calls payChannel directly, and the other button opens the selector. Any
     * exception while building the dialog falls back to the selector.
     */
    private void showAlipayOneStepGuide(final OrderInit.PayChannel channel) {
        if(!"alipay".equals(channel.type)){
            showPayMethodSelector();
            return;
        }

        checkStandState.setState(CheckStandState.STATE_GUIDE_ALIPAY_ONE_STEP);

        int layoutResId = R.layout.netease_mpay__pay_one_step_pay_dialog;
        try {
            final Dialog dialog = SdkAvailability.createAlertDialog(activity, true);
            dialog.setCancelable(false);
            dialog.setContentView(layoutResId);

            // init channel

            ImageView channelIcon = (ImageView) dialog.findViewById(R.id.netease_mpay__channel_icon);
            TextView channelName = (TextView) dialog.findViewById(R.id.netease_mpay__channel_name);
            int height = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22);
            ImageLoader.load(channelIcon, channel.imageUrl, 2*height, channel.getIconRes());
            channelName.setText(channel.name);

            // init product
            TextView productName = (TextView) dialog.findViewById(R.id.netease_mpay__product_name);
            productName.setText(orderInit.productName);

            // init price
            TextView productPrice = (TextView) dialog.findViewById(R.id.netease_mpay__order_amount);
            productPrice.setText(formatAmount(channel.getPrice()));

            // close button
            dialog.findViewById(R.id.netease_mpay__title_close).setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onViewClick(View v) {
                    MCountTracker.getInstance().trackButtonClick(activity,  "alipay_one_step_pay_guide","close");
                    queryOrderStatus();
                }
            });

            // adjust dialog layout
            ViewGroup.LayoutParams layoutParams = null;
            LinearLayout oneStepGuide = (LinearLayout) dialog.findViewById(R.id.netease_mpay__pay_one_step_pay_content);
            if (oneStepGuide != null) {
                layoutParams = oneStepGuide.getLayoutParams();
            }
            if (layoutParams != null) {
                // The window takes its size from the content root's layout params, and only when
                // that view and its params exist.
                dialog.getWindow().setLayout(layoutParams.width, layoutParams.height);
            }

            // one-step pay button
            dialog.findViewById(R.id.netease_mpay__one_step_pay).setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onViewClick(View v) {
                    MCountTracker.getInstance().trackButtonClick(activity, "alipay_one_step_pay_guide","pay");
                    dialog.dismiss();
                    payChannel(((PayData2) data).orderId, channel, createPayChannelCallback(channel));
                }
            });

            // no-use-one-step-pay button
            dialog.findViewById(R.id.netease_mpay__no_use_one_step_pay).setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onViewClick(View v) {
                    MCountTracker.getInstance().trackButtonClick(activity, "alipay_one_step_pay_guide","other");
                    dialog.dismiss();
                    showPayMethodSelector();
                }
            });
            dialog.show();
        } catch (Exception e) {
            Logger2.logException(e);
            showPayMethodSelector();
        }
    }

    /**
     * After the toast, a failure in a one-step stage disables the channel. The one-step guide
     * always reopens the selector, while the one-step selector reopens it only when disableChannel
     * returns true. The designated and guide stages always reopen it. The plain selector stage
     * leaves the screen as it is.
     */
    private void handlePayFailure(String reason, OrderInit.PayChannel channel) {
        this.toast(reason);

        boolean shouldShowPayMethodSelector = false;

        if (channel != null && checkStandState.isOneStep()){
            if (checkStandState.isGuideAlipayOneStep()) {
                orderInit.disableChannel(channel.type);
                shouldShowPayMethodSelector = true;
            } else {
                shouldShowPayMethodSelector = orderInit.disableChannel(channel.type);
            }
        }

        if (shouldShowPayMethodSelector
                || checkStandState.isDesignated()
                || checkStandState.isGuide()) {
            showPayMethodSelector();
        }
    }

    protected abstract OrderInit.PayChannel getCurrentChannel();

    protected abstract void startQrPay(String payChannel);

    /**
     * Serves the two guide types. The stage and the tracking tag follow the type, and any other
     * type goes to the selector. The pay button uses startPay without redirect, so polling starts.
     * Any exception while building the dialog falls back to the selector.
     */
    private void showAlipayGuide(final OrderInit.PayChannel channel) {
        final boolean isAlipay = "alipay".equals(channel.type);
        final boolean isEpay = "epay".equals(channel.type);

        if (!isAlipay && !isEpay) {
            showPayMethodSelector();
            return;
        }

        checkStandState.setState(isAlipay ? CheckStandState.STATE_GUIDE_ALIPAY : CheckStandState.STATE_GUIDE_EPAY);

        final String tag = isAlipay ? "alipay_guide" : "epay_guide";

        int layoutResId = R.layout.netease_mpay__pay_alipay_guide_dialog;
        try {
            final Dialog dialog = SdkAvailability.createAlertDialog(activity, true);
            dialog.setCancelable(false);
            dialog.setContentView(layoutResId);

            // init channel
            ImageView channelIcon = (ImageView) dialog.findViewById(R.id.netease_mpay__channel_icon);
            TextView channelName = (TextView) dialog.findViewById(R.id.netease_mpay__channel_name);
            int height = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22);
            ImageLoader.load(channelIcon, channel.imageUrl, 2*height, channel.getIconRes() );
            channelName.setText(channel.name);

            // init game icon
            Drawable gameIcon = GameIconLoader.getGameIcon(activity);
            // With no game icon, the view keeps whatever the layout sets.
            if (gameIcon != null) {
                ImageView gameIconView = (ImageView) dialog.findViewById(R.id.netease_mpay__game_icon);
                gameIconView.setImageDrawable(gameIcon);
            }

            // init product
            TextView productName = (TextView) dialog.findViewById(R.id.netease_mpay__product_name);
            productName.setText(orderInit.productName);

            // init user
            TextView userName = (TextView) dialog.findViewById(R.id.netease_mpay__user);
            userName.setText(payConfig.nickname);

            // init price
            TextView productPrice = (TextView) dialog.findViewById(R.id.netease_mpay__order_amount);
            productPrice.setText(formatAmount(channel.getPrice()));

            // close button
            dialog.findViewById(R.id.netease_mpay__title_close).setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onViewClick(View v) {
                    MCountTracker.getInstance().trackButtonClick(activity, tag,"close");
                    queryOrderStatus();
                }
            });

            // adjust dialog layout
            ViewGroup.LayoutParams layoutParams = null;
            LinearLayout alipayGuide = (LinearLayout) dialog.findViewById(R.id.netease_mpay__pay_alipay_guide_content);
            if (alipayGuide != null) {
                layoutParams = alipayGuide.getLayoutParams();
            }
            if (layoutParams != null) {
                dialog.getWindow().setLayout(layoutParams.width, layoutParams.height);
            }

            // alipay pay button
            dialog.findViewById(R.id.netease_mpay__alipay_pay).setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onViewClick(View v) {
                    MCountTracker.getInstance().trackButtonClick(activity, tag,"pay");
                    dialog.dismiss();
                    CheckStandPayActivity.this.startPay(channel, false);
                }
            });

            // no-use-alipay button
            dialog.findViewById(R.id.netease_mpay__no_use_alipay_pay).setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onViewClick(View v) {
                    MCountTracker.getInstance().trackButtonClick(activity, tag,"other");
                    dialog.dismiss();
                    showPayMethodSelector();
                }
            });
            dialog.show();
        } catch (Exception e) {
            Logger2.logException(e);
            showPayMethodSelector();
        }
    }

    /**
     * parseIntent calls this, so subclasses can override it to build their intent data
     * differently.
     */
    protected PayData2 createPayIntentData(Intent activityIntent) {
        return new PayData2(activityIntent);
    }

    protected abstract void showPayMethodSelector();

    /**
     * Puts the localized currency unit string in front of the amount text, e.g. "6.00" becomes the
     * unit followed by "6.00".
     */
    protected String formatAmount(String value) {
        return PluginHelper.getText(activity, R.string.netease_mpay__price_unit_rmb) + value;
    }

    protected String getProductName() {
        return orderInit != null ? orderInit.productName : null;
    }

    @Override
    void onBackClicked() {
        queryOrderStatus();
    }

    @Override
    void onCloseClicked() {
        queryOrderStatus();
    }






    /**
     * Stages checked by CheckStandStateHolder. The two one-step stages keep polling alive after a
     * result, and COMPLETE blocks further result pages.
     */
    protected enum CheckStandState {
        STATE_INIT,
        STATE_DESIGNATED,
        STATE_GUIDE_ALIPAY_ONE_STEP,
        STATE_GUIDE_ALIPAY,
        STATE_GUIDE_EPAY,
        STATE_SELECTOR,
        STATE_SELECTOR_ALIPAY_ONE_STEP,
        STATE_COMPLETE
    }

    /**
     * state is null until the first setState, so every check returns false before then.
     */
    protected static class CheckStandStateHolder {
        private CheckStandState state;

        void setState(CheckStandState state) {
            Logger2.log("CheckStandState.setState: " + state);
            this.state = state;
        }

        boolean isDesignated() {
            return state == CheckStandState.STATE_DESIGNATED;
        }

        boolean isGuideAlipayOneStep() {
            return state == CheckStandState.STATE_GUIDE_ALIPAY_ONE_STEP;
        }

        boolean isGuide() {
            return isGuideAlipay() || isGuideEpay();
        }

        boolean isGuideAlipay() {
            return state == CheckStandState.STATE_GUIDE_ALIPAY;
        }

        boolean isGuideEpay() {
            return state == CheckStandState.STATE_GUIDE_EPAY;
        }

        boolean isSelector() {
            return state == CheckStandState.STATE_SELECTOR;
        }

        boolean isSelectorAlipayOneStep() {
            return state == CheckStandState.STATE_SELECTOR_ALIPAY_ONE_STEP;
        }

        /**
         * This covers both the guide and the selector form of one-step pay.
         */
        boolean isOneStep() {
            return isGuideAlipayOneStep() || isSelectorAlipayOneStep();
        }

        boolean isComplete() {
            return state == CheckStandState.STATE_COMPLETE;
        }
    }
}
