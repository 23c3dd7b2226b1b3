/*
 * Runs a payment checkstand screen. onCreate requests the order first, and on success the
 * presenter picks one path: bridge pay, paying a designated channel at once, an Alipay one-step
 * guide dialog, or the channel selector. The selector has a main channel list and a paged
 * all-channel list, both bound through one PayChannelController, and the pay button and amount
 * follow the selected channel. Payment outcomes arrive through ChannelCallback or
 * onActivityResult. They are then forwarded to a result page, sent back to the game, returned to
 * the selector with the failed channel disabled, or trigger an order refresh. A small state holder
 * records the active path, and that path decides whether a result asks for a repay.
 */
package com.netease.mpay.pay.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger2;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.PayChannelUtils;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.AccountRecord;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PaymentIntentData;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.intent.PayData2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.order.ExitDialog;
import com.netease.mpay.order.OrderInitTask;
import com.netease.mpay.pay.adapter.PayChannelAdapter;
import com.netease.mpay.pay.adapter.PayChannelController;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.GameIconLoader;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.image.ImageLoader;

public class CheckStandPresenter extends PayActivityBase {
    /**
     * Built in onCreate for the game id and handed to the exit dialog.
     */
    private PayConfigLoader payHelper;
    private View checkstandView;
    private TextView amountText;
    private Button payButton;
    private Button payDisabledButton;
    /**
     * Created in initPaymentState, so it is null until an order has loaded and the bridge-pay
     * branch has been skipped. The main and all-channel lists share it, so a selection carries
     * across when the view switches.
     */
    private PayChannelController channelSelector;

    /**
     * Replaced on every successful order request, including the refresh that follows request code
     * 1.
     */
    private OrderInit orderInit;
    /**
     * Created in onCreate before the first order request, because the callbacks read it.
     */
    private CheckStandState state;

    /**
     * STATE_INIT is set at the start of initPaymentState, and STATE_COMPLETE is set after a result
     * has been dispatched.
     */
    private enum PayState {
        STATE_INIT, STATE_DESIGNATED, STATE_GUIDE_ALIPAY_ONE_STEP, STATE_SELECTOR, STATE_COMPLETE
    }

    /**
     * Logs each state change. Only the designated, guide and selector states are queried
     * elsewhere.
     */
    private static class CheckStandState {
        private PayState state;

        void setState(PayState s) {
            Logger2.log("CheckStandState.setState: " + s);
            this.state = s;
        }

        boolean isDesignated() {return state == PayState.STATE_DESIGNATED;}

        boolean isGuideAlipay() {return state == PayState.STATE_GUIDE_ALIPAY_ONE_STEP;}

        boolean isSelector() {return state == PayState.STATE_SELECTOR;}
    }

    public CheckStandPresenter(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Returns the loaded order's product name, or null before any order has loaded; dispatchResult
     * passes this as the product.
     */
    private String getOrderId() {
        return orderInit != null ? orderInit.productName : null;
    }

    /**
     * Hides the shortcut first, so it stays hidden when there is no order, when there is no last
     * channel id, or when that id is not among the order's channels.
     */
    private void showLastPay() {
        View view = activity.findViewById(R.id.netease_mpay__pay_lastpay);
        view.setVisibility(View.GONE);
        if (orderInit == null) {
            return;
        }

        final String lastPayMethod = orderInit.lastPayChannelId;
        if (TextUtils.isEmpty(lastPayMethod)) {
            return;
        }
        final OrderInit.PayChannel lastPayChannel = orderInit.getChannel(lastPayMethod);
        if (lastPayChannel == null) {
            return;
        }

        ImageView icon = (ImageView) view.findViewById(R.id.netease_mpay__lastpay_icon);
        if (orderInit.showChannelIcon) {
            // Loads the icon at twice the 22-unit dimension in pixels, with the channel's icon
            // resource as fallback.
            int size = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22) * 2;
            ImageLoader.loadIcon(icon, lastPayChannel.imageUrl, size, lastPayChannel.getIconRes());
        }
        // In portrait the shortcut is centred vertically at the end with no top margin; landscape
        // keeps the layout's own parameters.
        if (!ViewUtils.isLandscape((Context) activity)) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            layoutParams.topMargin = 0;
            layoutParams.gravity = (Gravity.CENTER_VERTICAL | Gravity.END);
            view.setLayoutParams(layoutParams);
        }
        ViewUtils.addPressEffect(view);
        view.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                MCountTracker.getInstance().trackActivityPage(activity, "last_pay_" + lastPayChannel.type);
                // Pays as non-mandatory, so startPay may take the one-step bridge route for this
                // channel.
                startPay(lastPayChannel, false);
            }
        });
        view.setVisibility(View.VISIBLE);
    }

    /**
     * needRepay is true in the Alipay guide state or for a one-step channel, but never in the
     * designated state. Example: selector state with a one-step channel gives true; designated
     * state with the same channel gives false; a null channel outside the guide state gives false.
     * The state moves to COMPLETE only after the result page is opened.
     */
    private void dispatchResult(int status, PaymentResult result, String reason, OrderInit.PayChannel payChannel) {
        boolean needRepay = state.isGuideAlipay() || (payChannel != null && payChannel.isOneStep());
        needRepay = needRepay && !state.isDesignated();

        PaymentIntentData intent = new PaymentIntentData((PayData2) data)
                .setOrderId(((PayData2) data).orderId)
                .setPayResult(status, result, reason)
                .setProduct(getOrderId(),
                        payChannel == null ? null : payChannel.getPrice(),
                        payChannel == null ? "" : payChannel.type, needRepay);

        openPayPage(intent);
        state.setState(PayState.STATE_COMPLETE);
    }

    /**
     * A null selection counts as payable and shows the default confirm label. A low-balance e-card
     * takes precedence over one-step when choosing the label and tracking tag.
     */
    private void updatePayButton(OrderInit.PayChannel selectedChannel) {
        boolean payable = selectedChannel == null || selectedChannel.isAvailable();
        if (payable) {
            int payLabelId = R.string.netease_mpay__confirm_pay;
            String tag = "pay";

            if (selectedChannel != null) {
                if (selectedChannel.isEcardLowBalance()) {
                    payLabelId = R.string.netease_mpay__goto_prepay;
                    tag = "deposit";
                } else if (selectedChannel.isOneStep()) {
                    payLabelId = R.string.netease_mpay__one_step_pay;
                    tag = "one_step_pay";
                }
            }

            payButton.setText(payLabelId);
            MCountTracker.getInstance().trackViewClick(payButton, tag);
            payButton.setVisibility(View.VISIBLE);
            payDisabledButton.setVisibility(View.GONE);
        } else {
            payButton.setVisibility(View.GONE);
            payDisabledButton.setVisibility(View.VISIBLE);
        }
        // With no selection the order's own amount is shown, so orderInit must already be loaded.
        String amount = selectedChannel != null ? selectedChannel.getPrice() : orderInit.amount;
        amountText.setText(formatPrice(amount));
    }

    /**
     * Disables the failed channel type in orderInit before showSelector rebinds the list from
     * orderInit.payChannels.
     */
    private void handlePayFailure(String reason, OrderInit.PayChannel payChannel) {
        toast(reason);
        if (payChannel != null) {
            orderInit.disableChannel(payChannel.type);
        }
        showSelector();
    }

    /**
     * At the end of the list the next-page control is hidden and the collapse control shown;
     * otherwise the reverse.
     */
    private void switchChannelView(boolean end, View nextPage, View collapse) {
        nextPage.setVisibility(end ? View.GONE : View.VISIBLE);
        collapse.setVisibility(end ? View.VISIBLE : View.GONE);
    }

    /**
     * The captured channel is reported with each result. onError returns to the selector unless it
     * is already showing, and onChannel uses the channel it is given, not the captured one.
     */
    private ChannelCallback createPayCallback(OrderInit.PayChannel payChannel) {
        return new ChannelCallback() {
            @Override
            public void onResult(int status, PaymentResult result, String reason) {
                dispatchResult(status, result, reason, payChannel);
            }

            @Override
            public void onError(String error) {
                toast(error);
                if (!state.isSelector()) {
                    showSelector();
                }
            }

            @Override
            public void onChannel(String reason, OrderInit.PayChannel payChannel) {
                handlePayFailure(reason, payChannel);
            }
        };
    }

    /**
     * Hides the all-channel view and binds the main-scope list. Overscrolling or tapping "more"
     * opens the full list with the current selection kept by type.
     */
    private void showMainChannel(String defaultChannel) {
        Logger2.log("showMainChannel : " + defaultChannel);
        activity.findViewById(R.id.netease_mpay__all_channel).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay__main_channel).setVisibility(View.VISIBLE);
        channelSelector.bindChannelList(activity, ((PayData2) data).getGameId(), PayChannelController.ChannelScope.MAIN_PAY_CHANNEL,
                (RecyclerView) activity.findViewById(R.id.netease_mpay__main_channel_list),
                orderInit.payChannels, defaultChannel, orderInit.defaultChannelKey, orderInit.visibleCount,
                new PayChannelAdapter.OnChannelSelectListener() {
                    @Override
                    public void onPayChannelSelected(OrderInit.PayChannel payChannel) {
                        updatePayButton(payChannel);
                    }
                },
                new PayChannelController.OnOverScrollListener() {
                    @Override
                    public void onOverScroll() {
                        OrderInit.PayChannel selected = channelSelector.getSelectedChannel();
                        showAllChannel(selected != null ? selected.type : null);
                    }
                }, null);

        activity.findViewById(R.id.netease_mpay__show_more_channel).setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                OrderInit.PayChannel selected = channelSelector.getSelectedChannel();
                showAllChannel(selected != null ? selected.type : null);
            }
        }.withClickAction());
        // Syncs the button and amount with whatever the controller selected while binding.
        updatePayButton(channelSelector.getSelectedChannel());
    }

    /**
     * isInit true runs initPaymentState on success; false refreshes the channels in place and
     * resyncs the button. Retry resends with the same flag, while cancel, channel error and logout
     * finish with status 4, 1 or 3 and no channel.
     */
    private void requestOrder(final boolean isInit) {
        new OrderInitTask(activity, ((PayData2) data).getGameId(), ((PayData2) data).getUserType(), payConfig.token,
                ((PayData2) data).orderId, ViewUtils.isLandscape((Context) activity), new ResultCallback2<OrderInit>() {
            @Override
            public void onError(ErrorCode errorCode, String error) {
                handleRequestError(errorCode, error, new ErrorCallback() {
                    private void finishWith(int status, PaymentResult paymentResult, String message) {
                        dispatchResult(status, paymentResult, message, null);
                    }

                    @Override
                    public void onRetry() {
                        requestOrder(isInit);
                    }

                    @Override
                    public void onCancel() {
                        finishWith(4, PaymentResult.USER_CANCEL, error);
                    }

                    @Override
                    public void onChannelError() {
                        finishWith(1, PaymentResult.ORDER_ERROR, error);
                    }

                    @Override
                    public void onLogout() {
                        finishWith(3, PaymentResult.USER_LOGOUT, error);
                    }
                });
            }

            @Override
            public void onSuccess(OrderInit result) {
                orderInit = result;
                if (isInit) {
                    initPaymentState();
                } else {
                    channelSelector.updateChannels(orderInit.payChannels);
                    updatePayButton(channelSelector.getSelectedChannel());
                }
            }
        }, false).execute();
    }

    /**
     * Binds the all-scope list with a bottom listener that swaps the next-page and collapse
     * controls; collapse returns to the main list and keeps the selection type.
     */
    private void showAllChannel(String defaultChannel) {
        Logger2.log("showAllChannel : " + defaultChannel);
        activity.findViewById(R.id.netease_mpay__main_channel).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay__all_channel).setVisibility(View.VISIBLE);

        final View nextPage = activity.findViewById(R.id.netease_mpay__next_page_channel);
        final View collapse = activity.findViewById(R.id.netease_mpay__show_less_channel);
        final RecyclerView recyclerView = (RecyclerView) activity.findViewById(R.id.netease_mpay__all_channel_list);
        channelSelector.bindChannelList(activity, ((PayData2) data).getGameId(), PayChannelController.ChannelScope.ALL_PAY_CHANNEL,
                recyclerView, orderInit.payChannels, defaultChannel, orderInit.defaultChannelKey, orderInit.visibleCount,
                new PayChannelAdapter.OnChannelSelectListener() {
                    @Override
                    public void onPayChannelSelected(OrderInit.PayChannel payChannel) {
                        updatePayButton(payChannel);
                    }
                }, null,
                new PayChannelController.OnBottomListener() {
                    @Override
                    public void onBottomChanged(boolean isEnd) {
                        switchChannelView(isEnd, nextPage, collapse);
                    }
                });

        nextPage.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onViewClick(View v) {
                PayChannelController.scrollToNextPage(recyclerView);
            }
        });

        collapse.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                OrderInit.PayChannel selected = channelSelector.getSelectedChannel();
                showMainChannel(selected != null ? selected.type : null);
            }
        }.withClickAction());
        updatePayButton(channelSelector.getSelectedChannel());
    }

    /**
     * Prefixes the localized currency unit text directly to the amount string, with no separator
     * or number formatting.
     */
    private String formatPrice(String amount) {
        return PluginHelper.getText(activity, R.string.netease_mpay__price_unit_rmb) + amount;
    }

    /**
     * Falls back to a null channel when the controller does not exist yet. Confirm reports a user
     * cancel and redirects to the game; continue does nothing, so the current screen stays.
     */
    private void launchPrepay() {
        PayChannelController selector = channelSelector;
        OrderInit.PayChannel payChannel = selector != null ? selector.getSelectedChannel() : null;
        String msg = OrderInit.getDiscountTip(activity, payChannel);

        ExitDialog exitDialog = new ExitDialog(activity, msg, payHelper, payConfig, new ExitDialog.ExitCallback() {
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
     * Bridge pay is checked before any designated method and returns before the controller is
     * created.
     */
    private void initPaymentState() {
        state.setState(PayState.STATE_INIT);

        if (orderInit.isBridgePay()) {
            launchBridgePay(((PayData2) data).orderId);
            return;
        }

        // A designated method that is not in the order ends with an error only for signPay;
        // otherwise the flow falls through to the guide or the selector.
        boolean mandatory = !TextUtils.isEmpty(((PayData2) data).payMethod);
        OrderInit.PayChannel directChannel = mandatory ? orderInit.getChannel(((PayData2) data).payMethod) : null;

        this.channelSelector = new PayChannelController(activity);

        if (mandatory) {
            if (directChannel != null) {
                state.setState(PayState.STATE_DESIGNATED);
                startPay(directChannel, true);
                return;
            }
            if (((PayData2) data).signPay) {
                paymentFlow.notifyError(PayResult.RedirectDestination.GAME, PluginHelper.getText(activity, R.string.netease_mpay__pay_method_not_allowed));
                return;
            }
        }

        if (orderInit.guideAlipayOneStep) {
            showAlipayGuide();
        } else {
            showSelector();
        }
    }

    /**
     * The checkstandView check makes this run once, so later showSelector calls reuse the inflated
     * layout and listeners.
     */
    private void initCheckstandView() {
        if (this.checkstandView != null) {
            return;
        }

        activity.setContentView(R.layout.netease_mpay__pay_checkstand);
        setCloseVisible(true);
        setBackVisible(false);

        String title = PluginHelper.getText(activity, R.string.netease_mpay__pay);
        setTitle2(title);

        checkstandView = activity.findViewById(R.id.netease_mpay__pay_checkstand);
        amountText = (TextView) activity.findViewById(R.id.netease_mpay__order_amount);
        payButton = (Button) activity.findViewById(R.id.netease_mpay__pay);
        payDisabledButton = (Button) activity.findViewById(R.id.netease_mpay__pay_disabled);

        Drawable drawable = GameIconLoader.getGameIcon(activity);
        if (drawable != null) {
            ImageView iconView = (ImageView) activity.findViewById(R.id.netease_mpay__game_icon);
            iconView.setImageDrawable(drawable);
        }

        TextView productName = (TextView) activity.findViewById(R.id.netease_mpay__product_name);
        productName.setText(orderInit.productName);
        TextView accountName = (TextView) activity.findViewById(R.id.netease_mpay__user);
        accountName.setText(payConfig.nickname);

        TextView orderAmountTitle = (TextView) activity.findViewById(R.id.netease_mpay__order_amount_title);
        orderAmountTitle.setText(R.string.netease_mpay__pay_title);
        amountText.setText(formatPrice(orderInit.amount));

        // Checks availability again at tap time, because a null or unavailable selection only
        // toasts a prompt.
        payButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                OrderInit.PayChannel selected = channelSelector.getSelectedChannel();
                if (selected != null && selected.isAvailable()) {
                    startPay(selected, false);
                } else {
                    toast(PluginHelper.getText(activity, R.string.netease_mpay__select_pay_channel));
                }
            }
        }.withClickAction());
    }

    /**
     * Sets the selector state before binding the main list with the order's default channel key.
     */
    private void showSelector() {
        initCheckstandView();
        checkstandView.setVisibility(View.VISIBLE);
        showLastPay();
        state.setState(PayState.STATE_SELECTOR);
        showMainChannel(orderInit.defaultChannelKey);
    }

    /**
     * Falls back to the selector when the order has no "alipay" channel or when building the
     * dialog throws.
     */
    private void showAlipayGuide() {
        final OrderInit.PayChannel alipayChannel = orderInit.getChannel("alipay");
        if (alipayChannel == null) {
            showSelector();
            return;
        }

        state.setState(PayState.STATE_GUIDE_ALIPAY_ONE_STEP);

        int layoutId = R.layout.netease_mpay__pay_one_step_pay_dialog;
        try {
            final Dialog dialog = SdkAvailability.createAlertDialog(activity, true);
            // Not cancelable, so only the dialog's own buttons leave it.
            dialog.setCancelable(false);
            dialog.setContentView(layoutId);

            ImageView channelIcon = (ImageView) dialog.findViewById(R.id.netease_mpay__channel_icon);
            TextView channelName = (TextView) dialog.findViewById(R.id.netease_mpay__channel_name);
            int iconSize = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22) * 2;
            ImageLoader.loadIcon(channelIcon, alipayChannel.imageUrl, iconSize, alipayChannel.getIconRes());
            channelName.setText(alipayChannel.name);

            ((TextView) dialog.findViewById(R.id.netease_mpay__product_name)).setText(orderInit.productName);
            ((TextView) dialog.findViewById(R.id.netease_mpay__order_amount)).setText(formatPrice(alipayChannel.getPrice()));

            dialog.findViewById(R.id.netease_mpay__title_close).setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onViewClick(View v) {
                    MCountTracker.getInstance().trackButtonClick(activity, "alipay_one_step_pay_guide", "close");
                    // Opens the exit dialog without dismissing the guide.
                    launchPrepay();
                }
            });

            LinearLayout contentLayout = (LinearLayout) dialog.findViewById(R.id.netease_mpay__pay_one_step_pay_content);
            ViewGroup.LayoutParams params = contentLayout != null ? contentLayout.getLayoutParams() : null;
            // Sizes the window to the content layout's parameters when they exist.
            if (params != null) {
                dialog.getWindow().setLayout(params.width, params.height);
            }

            dialog.findViewById(R.id.netease_mpay__one_step_pay).setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onViewClick(View v) {
                    MCountTracker.getInstance().trackButtonClick(activity, "alipay_one_step_pay_guide", "pay");
                    dialog.dismiss();
                    // Pays the Alipay channel directly while the state stays GUIDE, so
                    // dispatchResult marks the result for repay.
                    payChannel(((PayData2) data).orderId, alipayChannel, createPayCallback(alipayChannel));
                }
            });

            dialog.findViewById(R.id.netease_mpay__no_use_one_step_pay).setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onViewClick(View v) {
                    MCountTracker.getInstance().trackButtonClick(activity, "alipay_one_step_pay_guide", "other");
                    dialog.dismiss();
                    showSelector();
                }
            });
            dialog.show();
        } catch (Exception e) {
            Logger2.logException(e);
            showSelector();
        }
    }

    @Override
    protected PayData2 parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent, ActivityResult result) {
        // Ignores results that are not PayResult. The branch order matters: a game-redirect result
        // with request code 0 goes to the game, not to dispatchResult.
        if (!(result instanceof PayResult)) {
            return;
        }
        PayResult payResult = (PayResult) result;
        // A repay request from code 2 returns to the selector with the failed channel disabled.
        if (2 == requestCode && payResult.needRepay) {
            handlePayFailure(payResult.reason, payResult.payChannel);
        } else if (2 == requestCode || payResult.isGameRedirect()) {
            // For loginType 2 with status 0 or 2, the stored account record is marked handled
            // before exiting, and only if it is not already marked.
            if (payConfig != null && 2 == payConfig.loginType &&
                    (payResult.payStatus == 0 || payResult.payStatus == 2)) {
                // Uses a fresh loader for the same game id to read and save the account record.
                PayConfigLoader buyHelper = new PayConfigLoader(activity, ((PayData2) data).getGameId());
                AccountRecord realName = buyHelper.accountRecords().load();
                if (realName != null && !realName.handled) {
                    realName.handled = true;
                    buyHelper.accountRecords().save(realName);
                }
            }
            paymentFlow.notifyResult(PayResult.RedirectDestination.GAME, payResult.payStatus, payResult.paymentResult, payResult.reason);
        } else if (requestCode == 0) {
            // Code 0 forwards the payment outcome to the result page through dispatchResult.
            dispatchResult(payResult.payStatus, payResult.paymentResult, payResult.reason, payResult.payChannel);
        } else if (1 == requestCode) {
            // Code 1 reloads the order and refreshes the channel list without rerunning
            // initPaymentState.
            requestOrder(false);
        }
    }

    /**
     * Mandatory payments always use pay2 with the mandatory flag. Otherwise one-step channels
     * whose type supports Alipay go through payChannel and all others through pay2.
     */
    void startPay(OrderInit.PayChannel channel, boolean mandatory) {
        ChannelCallback callback = createPayCallback(channel);
        if (mandatory) {
            pay2(((PayData2) data).orderId, orderInit.productName, channel, true, callback);
        } else {
            boolean bridge = channel.isOneStep() && PayChannelUtils.isAlipaySupported(channel.type);
            if (bridge) {
                payChannel(((PayData2) data).orderId, channel, callback);
            } else {
                pay2(((PayData2) data).orderId, orderInit.productName, channel, false, callback);
            }
        }
    }

    @Override
    public void onCreate(Bundle outState) {
        super.onCreate(outState);
        // payHelper and state are set before requestOrder, because its callbacks use state.
        this.payHelper = new PayConfigLoader(activity, ((PayData2) data).getGameId());
        this.state = new CheckStandState();
        requestOrder(true);
    }

    /**
     * parseIntent delegates here; a subclass can override it to build its own intent data.
     */
    protected PayData2 createIntentData(Intent intent) {
        return new PayData2(intent);
    }

    @Override
    void onBackClicked() {
        // Back and close both open the same exit dialog instead of leaving directly.
        launchPrepay();
    }

    @Override
    void onCloseClicked() {
        launchPrepay();
    }
}
