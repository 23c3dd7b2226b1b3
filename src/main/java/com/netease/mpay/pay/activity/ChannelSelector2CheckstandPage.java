/*
 * Checkstand screen that shows an order summary and a channel selector fragment, and swaps in a
 * payment fragment for whichever channel is picked. showPayMethodSelector builds the layout once
 * through queryOrderStatus. It then either refreshes a selector fragment the fragment manager
 * already holds, or creates and adds a new one. The selector's select callback updates the shown
 * amount and replaces the pay-channel container with a fragment from createPayFragment. The
 * selector reference is shared by startQrPay, getCurrentChannel and onEcardChannelReady; until it
 * exists they do nothing or return null.
 */
package com.netease.mpay.pay.activity;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.netease.mpay.Logger2;
import com.netease.mpay.PackageUtils;
import com.netease.mpay.PayChannelUtils;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.intent.PayData2;
import com.netease.mpay.intent.PayChannelData2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.pay.adapter.PayChannelAdapter;
import com.netease.mpay.pay.channel.PayChannelQRCodeFragment;
import com.netease.mpay.pay.channel.PayChannelNonQRFragment;
import com.netease.mpay.pay.channel.PayChannelNonQRResultFragment;
import com.netease.mpay.pay.selector.ChannelSelector2Fragment;
import com.netease.mpay.pay.listener.PayChannelCallback;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.GameIconLoader;

public class ChannelSelector2CheckstandPage extends CheckStandPayActivity {

    private View checkstandView;
    private TextView orderAmountView;
    /**
     * Set in showPayMethodSelector; before that startQrPay and onEcardChannelReady do nothing and
     * getCurrentChannel returns null.
     */
    private ChannelSelector2Fragment channelSelector;

    public ChannelSelector2CheckstandPage(FragmentActivity target) {
        super(target);
    }

    /**
     * Builds the checkstand layout on the first call only, using a non-null checkstandView as the
     * guard, so later calls leave the existing views and fragments untouched. It fills in the
     * amount, the game icon (only when the loader returns one), the product name and the nickname.
     */
    private void queryOrderStatus() {
        if (checkstandView != null)
            return;

        activity.setContentView(R.layout.netease_mpay__pay_checkstand2);

        setCloseVisible(true);
        setBackVisible(false);
        setTitle2(PluginHelper.getText(activity, R.string.netease_mpay__pay));

        checkstandView = activity.findViewById(R.id.netease_mpay__pay_checkstand2);
        orderAmountView = (TextView) activity.findViewById(R.id.netease_mpay__order_amount);
        // Shows the order's base amount; selecting a channel later overwrites it with that
        // channel's price.
        orderAmountView.setText(formatAmount(orderInit.amount));

        Drawable drawable = GameIconLoader.getGameIcon(activity);
        if (null != drawable)
            ((ImageView) activity.findViewById(R.id.netease_mpay__game_icon)).setImageDrawable(drawable);

        ((TextView) activity.findViewById(R.id.netease_mpay__product_name)).setText(orderInit.productName);

        ((TextView) activity.findViewById(R.id.netease_mpay__user)).setText(payConfig.nickname);
    }

    /**
     * Picks the fragment for a chosen channel. QR channels get the QR-code fragment. "alipay"
     * without the app installed is tracked and, if an "alipayqr" channel exists with the same
     * type, gets the non-QR fragment pointed at that channel. Every other case falls back to the
     * non-QR result fragment.
     */
    private Fragment createPayFragment(final OrderInit.PayChannel payChannel, final PayResultCallback payResultCallback, final PayChannelCallback payChannelCallback) {
        // The casts require data to be a PayData2; the order id, uid and prepay flag all come from
        // it.
        final PayChannelData2 payChannelData = new PayChannelData2(data.getCommonData(), ((PayData2) data).uid, ((PayData2) data).orderId, payChannel, ((PayData2) data).isPrepay);
        Fragment payFragment = null;
        if (PayChannelUtils.isQrChannel(payChannel.type)) {
            payFragment = PayChannelQRCodeFragment.newInstance(((PayData2) data).orderId, payConfig, payChannelData, payChannel, payResultCallback, payChannelCallback);
        } else if ("alipay".equals(payChannel.type) && !PackageUtils.isAlipayInstalled(activity)) {
            MCountTracker.getInstance().trackAppNotInstalled(activity, "alipay");
            final OrderInit.PayChannel alipayQr = orderInit.getChannel("alipayqr");
            if (alipayQr != null && TextUtils.equals(alipayQr.type, payChannel.type))
                payFragment = PayChannelNonQRFragment.newInstance(((PayData2) data).orderId, payConfig, payChannelData, payChannel, payResultCallback, payChannelCallback)
                        .setChannel(alipayQr);
        }
        // Reached for ordinary non-QR channels and for the alipay case when no fragment was made
        // above, so the method never returns null.
        if (payFragment == null) {
            payFragment = PayChannelNonQRResultFragment.newInstance(((PayData2) data).orderId, payChannelData, payChannel, payResultCallback, payChannelCallback);
        }
        return payFragment;
    }

    @Override
    protected void startQrPay(String payType) {
        if (this.channelSelector != null)
            this.channelSelector.selectChannelType(payType);
    }

    @Override
    protected void showPayMethodSelector() {
        queryOrderStatus();

        // Set on every call so the checkstand becomes visible again whenever the page returns to
        // the selector state.
        checkstandView.setVisibility(View.VISIBLE);

        showLastPayChannel();

        checkStandState.setState(CheckStandState.STATE_SELECTOR);
        final View payChannelInfoView = activity.findViewById(R.id.netease_mpay__pay_channel_info2);
        final FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        // Looking up by container id reuses a selector the fragment manager already holds, for
        // example after the activity is recreated, instead of adding a second one.
        channelSelector = (ChannelSelector2Fragment) supportFragmentManager.findFragmentById(R.id.netease_mpay__pay_channel_selector2);
        if (channelSelector != null) {
            channelSelector.onChannelsChanged(orderInit.payChannels);
        } else {
            channelSelector = ChannelSelector2Fragment.create(((PayData2) data).orderId, orderInit.payChannels, orderInit.defaultChannelKey, new PayChannelAdapter.OnChannelSelectListener() {
                @Override
                public void onPayChannelSelected(final OrderInit.PayChannel payChannel) {
                    Logger2.log("SelectPayChannel2Activity onPayChannelSelected: " + payChannel);
                    // The amount follows the selected channel's price rather than the order
                    // amount.
                    orderAmountView.setText(formatAmount(payChannel.getPrice()));
                    // Sends request errors to the shared error handler, a channel re-selected
                    // inside the pay fragment to startPay, and pay errors to a message dialog.
                    final PayChannelCallback payChannelCallback = new PayChannelCallback() {
                        @Override
                        public void startPay(ResultCallback2.ErrorCode error, String errorTxt, boolean showErrorDialog, ErrorCallback runOnConfirm) {
                            handleRequestError(error, errorTxt, showErrorDialog, runOnConfirm);
                        }

                        @Override
                        public void onPayChannelSelected(OrderInit.PayChannel payChannel) {
                            ChannelSelector2CheckstandPage.this.startPay(payChannel, false);
                        }

                        @Override
                        public void onPayError(String message) {
                            getDialog().showMessage(message);
                        }
                    };
                    final Fragment payFragment = createPayFragment(payChannel, createPayChannelCallback(payChannel), payChannelCallback);
                    // replace drops whatever fragment was shown for the previously selected
                    // channel.
                    supportFragmentManager.beginTransaction().replace(R.id.netease_mpay__pay_channel_info2, payFragment).commit();
                }
            }, new ChannelSelector2Fragment.OnSwitchListener() {
                @Override
                public void onSwitched(boolean qr) {
                    Logger2.log("SelectPayChannel2Activity onSelector2FragmentSwitched: " + qr);
                    // QR mode hides the pay-channel info container, and non-QR mode shows it
                    // again.
                    payChannelInfoView.setVisibility(qr ? View.GONE : View.VISIBLE);
                }
            }).setVisibleCount(orderInit.visibleCount);

            // Added only when no selector was found, so each container holds at most one selector.
            supportFragmentManager.beginTransaction().add(R.id.netease_mpay__pay_channel_selector2, channelSelector).commit();
        }
    }

    @Override
    protected OrderInit.PayChannel getCurrentChannel() {
        return channelSelector != null ? channelSelector.getSelectedChannel() : null;
    }

    @Override
    protected void onEcardChannelReady() {
        if (channelSelector != null) {
            // Pushes the current orderInit.payChannels to the selector once ecard data is ready.
            channelSelector.onChannelsChanged(orderInit.payChannels);
        }
    }
}
