/*
 * Deposit screen that shows the user, the ecard balance, the needed amount and the deposit price.
 * It lets the user pick a channel from a short main list or a full paged list, then pay. onCreate
 * sets the deposit flag in PollOrderResultEngine and builds the view only when a deposit order is
 * present; otherwise it reports an unknown channel with CONTINUE_PAY. showMainChannel and
 * showAllChannel switch between the two lists through one PayChannelController, carrying the
 * selected channel type across, and both refresh the buttons through updatePayButton. Payment goes
 * through pay2 and ends by opening the pay page with the result; results from launched screens
 * arrive in onActivityResult.
 */
package com.netease.mpay.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger2;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.intent.BaseLoginData;
import com.netease.mpay.intent.DepositOrderData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.intent.PaymentIntentData;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.pay.adapter.PayChannelAdapter;
import com.netease.mpay.pay.adapter.PayChannelController;
import com.netease.mpay.pay.poll.PollOrderResultEngine;
import com.netease.mpay.server.response.DepositOrderResp;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.ViewUtils;

public class DepositCheckstandPage extends PayActivityBase {

    /**
     * Created in onCreate only when a deposit order exists. Both lists and the pay button share
     * it, so its selected channel is the one that gets paid.
     */
    private PayChannelController channelController;
    private Button payButton;
    private Button disabledPayButton;

    public DepositCheckstandPage(FragmentActivity target) {
        super(target);
    }

    /**
     * Shows the main list, bound in MAIN scope with selectedKey as the initial selection.
     * Over-scrolling the list or tapping show-more switches to the full list and keeps the current
     * selection's type.
     */
    private void showMainChannel(DepositOrderResp orderResp, String selectedKey) {
        Logger2.logArgs("showMainChannel : " + selectedKey, new Object[]{orderResp});

        activity.findViewById(R.id.netease_mpay__all_channel).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay__main_channel).setVisibility(View.VISIBLE);

        // Bound without a bottom listener; the main list only reports over-scroll.
        channelController.bindChannelList(activity, ((DepositOrderData) data).getGameId(), PayChannelController.ChannelScope.MAIN_PAY_CHANNEL,
                (RecyclerView) activity.findViewById(R.id.netease_mpay__main_channel_list),
                orderResp.payChannels, selectedKey, orderResp.defaultPayMethod, orderResp.defaultShowSize,
                new PayChannelAdapter.OnChannelSelectListener() {
                    @Override
                    public void onPayChannelSelected(OrderInit.PayChannel channel) {
                        updatePayButton(channel);
                    }
                },
                new PayChannelController.OnOverScrollListener() {
                    @Override
                    public void onOverScroll() {
                        OrderInit.PayChannel curPayChannel = channelController.getSelectedChannel();
                        showAllChannel(orderResp, curPayChannel != null ? curPayChannel.type : null);
                    }
                }, null);

        LinearLayout showMoreView = (LinearLayout) activity.findViewById(R.id.netease_mpay__show_more_channel);
        // Only in portrait, and only when the row sits in a RelativeLayout, show-more gets a
        // bottom margin from the space_15 dimension; otherwise the layout's margin is kept.
        if (!ViewUtils.isLandscape((Context) activity) && showMoreView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) showMoreView.getLayoutParams();
            layoutParams.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_15);
            showMoreView.setLayoutParams(layoutParams);
        }
        showMoreView.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                OrderInit.PayChannel curChannel = channelController.getSelectedChannel();
                showAllChannel(orderResp, curChannel != null ? curChannel.type : null);
            }
        }.withClickAction());

        // The initial button state follows whatever the controller selected while binding.
        updatePayButton(channelController.getSelectedChannel());
    }

    /**
     * At the bottom of the full list, show-less replaces next-page; anywhere else the reverse.
     */
    private void switchChannelViews(boolean scrolledToBottom, View nextPageView, View showLessView) {
        nextPageView.setVisibility(scrolledToBottom ? View.GONE : View.VISIBLE);
        showLessView.setVisibility(scrolledToBottom ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the full list in ALL scope, bound with no over-scroll listener. Its bottom listener
     * flips between the next-page and show-less rows.
     */
    private void showAllChannel(DepositOrderResp orderResp, String selectedKey) {
        Logger2.logArgs("showAllChannel : " + selectedKey, new Object[]{orderResp});

        activity.findViewById(R.id.netease_mpay__main_channel).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay__all_channel).setVisibility(View.VISIBLE);
        final View nextPageView = activity.findViewById(R.id.netease_mpay__next_page_channel);
        final View showLessView = activity.findViewById(R.id.netease_mpay__show_less_channel);
        RecyclerView allChannelList = (RecyclerView) activity.findViewById(R.id.netease_mpay__all_channel_list);
        channelController.bindChannelList(activity, ((DepositOrderData) data).getGameId(), PayChannelController.ChannelScope.ALL_PAY_CHANNEL,
                allChannelList, orderResp.payChannels, selectedKey, orderResp.defaultPayMethod, orderResp.defaultShowSize,
                new PayChannelAdapter.OnChannelSelectListener() {
                    @Override
                    public void onPayChannelSelected(OrderInit.PayChannel channel) {
                        updatePayButton(channel);
                    }
                }, null, new PayChannelController.OnBottomListener() {
                    @Override
                    public void onBottomChanged(boolean bottom) {
                        switchChannelViews(bottom, nextPageView, showLessView);
                    }
                });

        nextPageView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onViewClick(View v) {
                // Scrolls the full list by one page; reaching the bottom then shows show-less
                // through the bottom listener.
                PayChannelController.scrollToNextPage(allChannelList);
            }
        });

        showLessView.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                OrderInit.PayChannel curChannel = channelController.getSelectedChannel();
                // The current type is passed back so the selection survives the switch to the main
                // list.
                showMainChannel(orderResp, curChannel != null ? curChannel.type : null);
            }
        }.withClickAction());

        updatePayButton(channelController.getSelectedChannel());
    }

    /**
     * A null or available channel shows the active confirm-deposit button, and an unavailable one
     * shows only the disabled button. A null selection still gets the active button; its click
     * handler then shows a toast.
     */
    private void updatePayButton(OrderInit.PayChannel payChannel) {
        if (payChannel == null || payChannel.isAvailable()) {
            payButton.setText(R.string.netease_mpay__confirm_deposit);
            payButton.setVisibility(View.VISIBLE);
            disabledPayButton.setVisibility(View.GONE);
        } else {
            payButton.setVisibility(View.GONE);
            disabledPayButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected DepositOrderData parseIntent(Intent intent) {
        return createPayIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult activityResult) {
        super.onActivityResult(requestCode, resultCode, data, activityResult);
        if (activityResult instanceof PayResult) {
            PayResult payResult = (PayResult) activityResult;
            // request code 2 and game redirects are passed on to the payment flow
            if (2 == requestCode || payResult.isGameRedirect()) {
                // The redirect destination, status, payment result and reason are passed on
                // unchanged.
                paymentFlow.notifyResult(payResult.redirectDestination, payResult.payStatus, payResult.paymentResult, payResult.reason);
            } else if (0 == requestCode) {
                // Reopens the pay page for the deposit order, carrying the result and the channel
                // type; this dereferences payResult.payChannel.
                openPayPage(new PaymentIntentData((BaseLoginData) this.data).setOrderId(((DepositOrderData) this.data).depositOrder.orderId)
                        .setPayResult(payResult.payStatus, payResult.paymentResult, payResult.reason).setChannelKey(payResult.payChannel.type));
            }
        }
    }

    /**
     * Pays the deposit order through pay2. A result opens the pay page with that result and the
     * paid channel's type; an error only shows a toast when its message is not empty.
     */
    void startPay(final OrderInit.PayChannel payChannel) {
        pay2(((DepositOrderData) this.data).depositOrder.orderId, "", payChannel, false, new PayResultCallback() {
            @Override
            public void onResult(int resultCode, PaymentResult paymentResult, String errorMessage) {
                openPayPage(new PaymentIntentData((BaseLoginData) data).setOrderId(((DepositOrderData) data).depositOrder.orderId)
                        .setPayResult(resultCode, paymentResult, errorMessage).setChannelKey(payChannel.type));
            }

            @Override
            public void onError(String errorMessage) {
                if (!TextUtils.isEmpty(errorMessage)) {
                    toast(errorMessage);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle saveData) {
        super.onCreate(saveData);

        // Set before the order check, so it is true even when no deposit order exists;
        // onBackPressed clears it.
        PollOrderResultEngine.setInDepositStatus(true);
        if (((DepositOrderData) this.data).depositOrder != null) {
            activity.setContentView(R.layout.netease_mpay__deposit_checkstand);
            setCloseVisible(true);
            setBackVisible(true);
            setTitle2(PluginHelper.getText(activity, R.string.netease_mpay__recharge_title));
            channelController = new PayChannelController(activity);
            ((TextView) activity.findViewById(R.id.netease_mpay__username)).setText(payConfig.nickname);
            ((TextView) activity.findViewById(R.id.netease_mpay__user_balance_amount)).setText(((DepositOrderData) this.data).depositOrder.ecardBalance + PluginHelper.getText(activity, R.string.netease_mpay__price_unit_dian));
            TextView need = (TextView) activity.findViewById(R.id.netease_mpay__order_price_of_amount);
            // The needed-balance line appears only when a price string exists; it is parsed with
            // OrderInit.parsePrice and formatted into the template.
            if (!TextUtils.isEmpty(((DepositOrderData) this.data).price)) {
                need.setText(PluginHelper.getFormattedText(activity, R.string.netease_mpay__ecard_need_balance_template, OrderInit.parsePrice(((DepositOrderData) this.data).price)));
                need.setVisibility(View.VISIBLE);
            } else {
                need.setVisibility(View.GONE);
            }
            ((TextView) activity.findViewById(R.id.netease_mpay__order_amount)).setText(OrderInit.getRmbPrice(activity, ((DepositOrderData) this.data).depositOrderPrice));

            payButton = (Button) activity.findViewById(R.id.netease_mpay__pay);
            disabledPayButton = (Button) activity.findViewById(R.id.netease_mpay__pay_disabled);
            payButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    final OrderInit.PayChannel payChannel = channelController.getSelectedChannel();
                    // Repeats updatePayButton's check and also catches a null selection, which
                    // only shows a hint toast.
                    if (payChannel != null && payChannel.isAvailable()) {
                        startPay(payChannel);
                    } else {
                        toast(PluginHelper.getText(activity, R.string.netease_mpay__select_pay_channel));
                    }
                }
            }.withClickAction());

            // Opens on the main list with the order's default pay method preselected.
            showMainChannel(((DepositOrderData) this.data).depositOrder, ((DepositOrderData) this.data).depositOrder.defaultPayMethod);
            // Returning here skips the unknown-channel notification below.
            return;
        }
        // Without a deposit order no view is built and the flow is told to continue the payment.
        paymentFlow.notifyChannelUnknown(PayResult.RedirectDestination.CONTINUE_PAY);
    }

    protected DepositOrderData createPayIntent(Intent intent) {
        return new DepositOrderData(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the flag that onCreate set.
        PollOrderResultEngine.setInDepositStatus(false);
    }

    @Override
    void onBackClicked() {
        // Back continues the deposit flow, while close sends the flow back to the game.
        paymentFlow.notifyChannelUnknown(PayResult.RedirectDestination.CONTINUE_DEPOSIT);
    }

    @Override
    void onCloseClicked() {
        paymentFlow.notifyChannelUnknown(PayResult.RedirectDestination.GAME);
    }
}
