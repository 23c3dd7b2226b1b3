/*
 * Checkstand screen with its own pay button, where a portrait or landscape selector fragment picks
 * the channel and this page sets the button state and the shown price. onCreate records whether
 * landscape resources are in use. onOrderReady copies the order's channels into a local list,
 * folds each alias pair into its main channel, and caches the order. showPayMethodSelector builds
 * the layout once and adds or refreshes the selector with that list. Selections pass through
 * selectListener to orderInit.selectChannel and then to showAlipayOneStepGuide, which swaps
 * between the active and disabled buttons; both the pay button and channelCallback lead to
 * startPay.
 */
package com.netease.mpay.pay.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.netease.mpay.Logger2;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.PayChannelUtils;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.intent.PayData2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.pay.PayContext;
import com.netease.mpay.pay.channelselector.ChannelSelectorFragment;
import com.netease.mpay.pay.channelselector.LandSelectorFragment;
import com.netease.mpay.pay.channelselector.PortSelectorFragment;
import com.netease.mpay.pay.fragment.model.PayExtra;
import com.netease.mpay.pay.fragment.model.ChannelSelection;
import com.netease.mpay.pay.listener.PayChannelHandler;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.GameIconLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelSelector3CheckstandPage extends CheckStandPayActivity {

    private View checkstandView;
    private Button payButton;

    private TextView orderAmountView;
    private Button disabledPayButton;

    /**
     * Holds a LandSelectorFragment or a PortSelectorFragment depending on useTabletLayout; it
     * stays null until showPayMethodSelector runs.
     */
    private ChannelSelectorFragment channelFragment;

    /**
     * Comes from SdkAvailability.isLandscapeResource in onCreate. It decides the selector class,
     * whether a title is shown, and whether the game icon is set.
     */
    private boolean useTabletLayout;

    /**
     * Maps a main channel key to its alias key; onOrderReady collapses each pair into the main
     * channel when both have the same type.
     */
    private static final Map<String, String> CHANNEL_ALIASES = new HashMap<String, String>() {
        {
            put("alipay", "alipayqr");
        }
    };

    /**
     * The list given to the selector. onOrderReady clears and refills it in place rather than
     * replacing it.
     */
    private final List<OrderInit.PayChannel> channels = new ArrayList<>();
    /**
     * Passed to the selector as args.payMode. It sends request errors to the shared error handler,
     * channel picks to startPay, and results to the callback createPayChannelCallback builds for
     * that channel.
     */
    private final PayChannelHandler channelCallback = new PayChannelHandler() {

        @Override
        public void startPay(ResultCallback2.ErrorCode error, String errorReason, boolean showDialog, ErrorCallback positiveCallback) {
            handleRequestError(error, errorReason, showDialog, positiveCallback);
        }

        @Override
        public void onChannelSelected(OrderInit.PayChannel payChannel) {
            ChannelSelector3CheckstandPage.this.startPay(payChannel, false);
        }

        @Override
        public void onPayResult(OrderInit.PayChannel payChannel, int resultCode, PaymentResult paymentResult, String errorReason) {
            createPayChannelCallback(payChannel).onResult(resultCode, paymentResult, errorReason);
        }
    };

    private final ChannelSelectorFragment.OnSelectedListener selectListener = new ChannelSelectorFragment.OnSelectedListener() {

        @Override
        public void onSelected(ChannelSelection channelSelection) {
            Logger2.log("SelectPayChannel3Activity: onSelect: " + channelSelection);
            // orderInit.selectChannel turns the selection into a channel, which may be null; the
            // buttons and amount are then refreshed from it.
            showAlipayOneStepGuide(orderInit.selectChannel(channelSelection));
        }
    };

    public ChannelSelector3CheckstandPage(FragmentActivity target) {
        super(target);
    }

    /**
     * One-time layout build; the tablet flag must already be set by onCreate since it decides
     * the title and icon.
     */
    private void queryOrderStatus() {
        if (checkstandView != null) {
            return;
        }

        activity.setContentView(R.layout.netease_mpay__pay_checkstand3);
        setCloseVisible(true);
        setBackVisible(false);
        // Portrait layout gets an empty title, and landscape gets the pay title.
        setTitle2(useTabletLayout ? PluginHelper.getText(activity, R.string.netease_mpay__pay) : "");
        checkstandView = activity.findViewById(R.id.netease_mpay__pay_checkstand3);
        payButton = (Button) activity.findViewById(R.id.netease_mpay__pay);
        disabledPayButton = (Button) activity.findViewById(R.id.netease_mpay__pay_disabled);
        orderAmountView = (TextView) activity.findViewById(R.id.netease_mpay__order_amount);
        orderAmountView.setText(formatAmount(orderInit.amount));
        Drawable drawable = GameIconLoader.getGameIcon(activity);
        if (null != drawable && useTabletLayout) {
            ((ImageView) activity.findViewById(R.id.netease_mpay__game_icon)).setImageDrawable(drawable);
        }

        ((TextView) activity.findViewById(R.id.netease_mpay__product_name)).setText(orderInit.productName);

        ((TextView) activity.findViewById(R.id.netease_mpay__user)).setText(payConfig.nickname);

        // With no channel selected, or an unavailable one, a tap only shows a hint toast.
        payButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                final OrderInit.PayChannel payChannel = getCurrentChannel();
                if (payChannel == null || !payChannel.isAvailable()) {
                    toast(PluginHelper.getText(activity, R.string.netease_mpay__select_pay_channel));
                } else {
                    startPay(payChannel, false);
                }
            }
        }.withClickAction());
    }

    /**
     * Packs the order id, game id, user type, pay config and pay method into the PayExtra passed
     * to the selector as args.style; both value and type carry the order id.
     */
    private PayExtra loadOrderInit() {
        PayExtra payExtra = new PayExtra();
        payExtra.value = ((PayData2) data).orderId;
        payExtra.gameId = ((PayData2) data).getGameId();
        payExtra.userId = ((PayData2) data).getUserType();
        payExtra.type = ((PayData2) data).orderId;
        payExtra.style = payConfig;
        payExtra.extra = ((PayData2) data).payMethod;
        return payExtra;
    }

    /**
     * A usable selection (null, or an available non-QR channel) shows the active button. Its label
     * is chosen in order: low ecard balance gives go-to-prepay, one-step gives one-step pay, and
     * anything else gives confirm pay, each with a matching tracking action. Any other channel
     * shows the disabled button instead.
     */
    private void showAlipayOneStepGuide(OrderInit.PayChannel payChannel) {
        final boolean usable = showAlipayGuide(payChannel);
        if (usable) {
            String action = "pay";
            int payTextRes = R.string.netease_mpay__confirm_pay;
            if (payChannel != null) {
                if (payChannel.isEcardLowBalance()) {
                    action = "deposit";
                    payTextRes = R.string.netease_mpay__goto_prepay;
                } else if (payChannel.isOneStep()) {
                    action = "one_step_pay";
                    payTextRes = R.string.netease_mpay__one_step_pay;
                }
            }
            payButton.setText(payTextRes);
            MCountTracker.getInstance().trackViewClick(payButton, action);
            payButton.setVisibility(View.VISIBLE);
            disabledPayButton.setVisibility(View.GONE);
        } else {
            // payChannel cannot be null here because showAlipayGuide returns true for null. An
            // available QR channel reads scan-QR; everything else reads not-available.
            disabledPayButton.setText(PayChannelUtils.isQrChannel(payChannel.type) && payChannel.isAvailable() ?
                    R.string.netease_mpay__scan_qrcode_pay : R.string.netease_mpay__function_not_available);
            payButton.setVisibility(View.GONE);
            disabledPayButton.setVisibility(View.VISIBLE);
        }

        // Falls back to the order amount when no channel is selected.
        orderAmountView.setText(formatAmount(payChannel != null ? payChannel.getPrice() : orderInit.amount));
    }

    /**
     * True when nothing is selected, or for an available channel that is not a QR channel; QR and
     * unavailable channels give false.
     */
    private static boolean showAlipayGuide(OrderInit.PayChannel channel) {
        return channel == null || channel.isAvailable() && !PayChannelUtils.isQrChannel(channel.type);
    }

    @Override
    public void onCreate(Bundle data) {
        super.onCreate(data);
        useTabletLayout = SdkAvailability.isLandscapeResource((Context) activity);
    }

    @Override
    protected void startQrPay(String payType) {
        if (channelFragment != null) {
            channelFragment.selectChannelType(payType);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Drops the order that onOrderReady cached once the page is left with back.
        PayContext.getInstance().clearOrderInit();
    }

    @Override
    protected void showPayMethodSelector() {
        queryOrderStatus();

        checkstandView.setVisibility(View.VISIBLE);
        checkStandState.setState(CheckStandState.STATE_SELECTOR);

        final FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        // Reuses a selector already in the container, for example after recreation, refreshing it
        // with the current list instead of adding another.
        channelFragment = (ChannelSelectorFragment) supportFragmentManager.findFragmentById(R.id.netease_mpay__pay_channel_selector3);
        if (channelFragment != null) {
            channelFragment.onChannelsChanged(channels);
        } else {
            ChannelSelectorFragment.SelectorArgs args = new ChannelSelectorFragment.SelectorArgs();
            args.style = loadOrderInit();
            args.channels = channels;
            args.visibleCount = orderInit.visibleCount;
            args.selectedType = orderInit.defaultChannelKey;
            args.listener = selectListener;
            args.payMode = channelCallback;
            // Both factories get the same args; only the fragment class differs.
            channelFragment = useTabletLayout
                    ? LandSelectorFragment.create(args)
                    : PortSelectorFragment.newInstance(args);
            supportFragmentManager.beginTransaction().add(R.id.netease_mpay__pay_channel_selector3, channelFragment).commit();
        }
    }

    @Override
    protected OrderInit.PayChannel getCurrentChannel() {
        return channelFragment != null ? channelFragment.getSelectedChannel() : null;
    }

    @Override
    protected void onEcardChannelReady() {
        if (channelFragment != null) {
            // Re-sends the local list, whose contents onOrderReady copies from
            // orderInit.payChannels.
            channelFragment.onChannelsChanged(channels);
        }
    }

    @Override
    protected void onOrderReady() {
        // Rebuilt from scratch on each call, so a repeated order update does not stack duplicate
        // entries.
        channels.clear();
        channels.addAll(orderInit.payChannels);

        // a main channel and its alias with the same id are shown once, at the earlier position
        for (Map.Entry<String, String> entry : CHANNEL_ALIASES.entrySet()) {
            // Both channels are looked up through orderInit.getChannel, and a pair is skipped
            // unless both exist and their types match.
            final OrderInit.PayChannel mainChannel = orderInit.getChannel(entry.getKey());
            final OrderInit.PayChannel subChannel = orderInit.getChannel(entry.getValue());
            if (mainChannel == null || subChannel == null || !TextUtils.equals(subChannel.type, mainChannel.type))
                continue;
            // pinned is set whenever the pair matches, even if either channel is missing from the
            // list.
            mainChannel.pinned = true;
            int mainIndex = channels.indexOf(mainChannel);
            int subIndex = channels.indexOf(subChannel);
            // Example: with [wechat, alipayqr, alipay], sub is at 1 and main at 2, so index 1
            // becomes alipay and index 2 is removed, giving [wechat, alipay]. With [alipay,
            // wechat, alipayqr] the alias is removed, giving [alipay, wechat].
            if (mainIndex >= 0 && subIndex >= 0) {
                if (subIndex < mainIndex) {
                    channels.set(subIndex, mainChannel);
                    // remove(int) removes by index. mainIndex is still correct because set did not
                    // shift any positions.
                    channels.remove(mainIndex);
                } else {
                    channels.remove(subChannel);
                }
            }
            // A default that names the alias is pointed at the main key, for example "alipayqr"
            // becomes "alipay", so the default still matches a channel left in the list.
            if (TextUtils.equals(entry.getValue(), orderInit.defaultChannelKey)) {
                orderInit.defaultChannelKey = entry.getKey();
            }
        }

        // Caches the adjusted order, including the rewritten default key and the pinned flags.
        PayContext.getInstance().cacheOrderInit(orderInit);
    }
}
