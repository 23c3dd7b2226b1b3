/*
 * Builds the expanded row for one pay channel: its description, an optional one-step logo, and a
 * QR code when the channel is a QR type or supports one. createView resolves the QR channel, then
 * either starts loading the code or shows the disabled view, and updateView fills in the
 * description and the logo. loadQrCode chains through CaptchaTask callbacks. A URL triggers a
 * second load with that URL, and a bitmap is shown and reported to payHandler as the selected
 * channel. An error is passed to startPayFlow, whose retry starts again without a URL. ItemState
 * supplies the activity, session, channel and handler.
 */
package com.netease.mpay.pay.channelselector;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.mpay.Logger2;
import com.netease.mpay.PayChannelUtils;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.pay.PayContext;
import com.netease.mpay.pay.fragment.model.PayExtra;
import com.netease.mpay.pay.fragment.util.CommonUtil;
import com.netease.mpay.pay.listener.PayChannelHandler;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.order.CaptchaTask;
import com.netease.mpay.login2.base.ResultCallback2;

public class PayChannelItem {
    /**
     * Input for one row; the field defaults keep a fresh state non-null.
     */
    public static class ItemState {
        public Activity activity = new Activity();
        public PayExtra paySession = PayExtra.DEFAULT;
        public OrderInit.PayChannel channel = OrderInit.PayChannel.EMPTY;
        public PayChannelHandler payHandler = PayChannelHandler.NO_OP;

        public ItemState() {
        }

        public ItemState(Activity activity) {
            this.activity = activity;
        }
    }

    // 将App支付渠道类型映射为对应的扫码支付类型
    private static String toQrType(String type) {
        // type must not be null, because a switch on a null String throws NullPointerException;
        // any unlisted type maps to the empty string.
        switch (type) {
            case "alipay":
                return "alipayqr";
            case "weixinpay":
                return "weixinpayqr";
            case "douyinpay":
                return "douyinpayqr";
        }
        return "";
    }

    private ImageView qrImageView;
    private ProgressBar qrProgress;
    private TextView disabledView;
    private ImageView logoView;
    private TextView descriptionView;
    private View qrContainer;
    /**
     * Set in createView and read by getDescription, so createView has to run before any
     * description is built.
     */
    private boolean qrEnabled;
    private boolean oneStepSupported;
    private boolean oneStepLogoVisible;
    private PayChannelItem.ItemState state = new PayChannelItem.ItemState();
    /**
     * The QR channel whose type is sent to CaptchaTask and reported to payHandler; it is EMPTY
     * unless QR is enabled.
     */
    private OrderInit.PayChannel selectedChannel = OrderInit.PayChannel.EMPTY;

    private Activity getActivity() {
        return state.activity;
    }

    public static PayChannelItem create(PayChannelItem.ItemState state) {
        PayChannelItem item = new PayChannelItem();
        item.state = state;
        return item;
    }

    public View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.oneStepSupported = SdkAvailability.isLandscapeResource(getContext());
        View rootView = layoutInflater.inflate(R.layout.netease_mpay__pay_v3_common_list_item_expanded, viewGroup,
                false);
        bindViews(rootView);
        descriptionView = rootView.findViewById(R.id.netease_mpay__channel_description);
        logoView = rootView.findViewById(R.id.netease_mpay__one_step_payment_logo);

        OrderInit.PayChannel channel = state.channel;

        // For example, "alipay" with supportsQr enables QR and resolves to the "alipayqr" channel.
        qrEnabled = PayChannelUtils.isQrChannel(channel.type)
                || channel.supportsQr;
        qrContainer.setVisibility(qrEnabled ? View.VISIBLE : View.GONE);
        if (qrEnabled) {
            selectedChannel = resolveChannel(channel);
            if (selectedChannel.isAvailable()) {
                int qrSize = getResources().getDimensionPixelSize(R.dimen.netease_mpay__img_qr_code_pay_size3);
                // The first request has no URL; the onUrl callback supplies one for the follow-up
                // load.
                loadQrCode(null, qrSize);
            } else {
                // An unavailable QR channel shows the disabled view instead of the spinner, and no
                // request is made.
                qrProgress.setVisibility(View.GONE);
                disabledView.setVisibility(View.VISIBLE);
            }
        }
        updateView(channel);
        return rootView;
    }

    private Context getContext() {
        return state.activity;
    }

    private String getDescription(OrderInit.PayChannel channel) {
        boolean descriptionEmpty = TextUtils.isEmpty(channel.hint);

        // For alipay with QR, an empty hint uses the tip text. Otherwise the hint is ended with
        // "。" if needed and the second tip is appended, so a hint "A" becomes "A。" followed by
        // tip2.
        if ("alipay".equals(channel.type)
                && channel.supportsQr) {
            String description;
            if (descriptionEmpty) {
                description = PluginHelper.getString(R.string.netease_mpay__alipay_and_qr_v3_desc_tip);
            } else {
                description = channel.hint;
                if (!description.endsWith("。")) {
                    description += "。";
                }
                description += PluginHelper.getString(R.string.netease_mpay__alipay_and_qr_v3_desc_tip2);
            }
            return description;
        }

        // Without a hint, QR rows get the built "open the app to scan" sentence and other rows
        // keep the empty hint.
        if (descriptionEmpty) {
            return qrEnabled ? buildDescription(channel) : channel.hint;
        }
        return channel.hint;
    }

    private Resources getResources() {
        return state.activity.getResources();
    }

    /**
     * A QR-type channel is used as is. A channel that supports QR is swapped for its QR
     * counterpart from PayContext, so "douyinpay" looks up "douyinpayqr". Anything else gives
     * EMPTY.
     */
    private OrderInit.PayChannel resolveChannel(OrderInit.PayChannel channel) {
        if (PayChannelUtils.isQrChannel(channel.type)) {
            return channel;
        }
        if (channel.supportsQr) {
            String qrType = toQrType(channel.type);
            return PayContext.getInstance().getPayChannel(qrType);
        }
        return OrderInit.PayChannel.EMPTY;
    }

    private static String buildDescription(OrderInit.PayChannel channel) {
        String channelName = "";
        // An unlisted type leaves channelName empty, but the sentence is still built around it.
        switch (channel.type) {
            case "alipayqr":
            case "alipay":
                channelName = PluginHelper.getString(R.string.netease_mpay__alipay);
                break;
            case "weixinpay":
            case "weixinpayqr":
                channelName = PluginHelper.getString(R.string.netease_mpay__wechat);
                break;
            case "douyinpay":
            case "douyinpayqr":
                channelName = PluginHelper.getString(R.string.netease_mpay__douyin);
        }
        return PluginHelper.getString(R.string.netease_mpay__open)
                + channelName + PluginHelper.getString(R.string.netease_mpay__mobile_app)
                + PluginHelper.getString(R.string.netease_mpay__scan_pay);
    }

    /**
     * Reentrant: the same qrSize is carried through every callback, and qrUrl is null on first
     * load and on retry.
     */
    private void loadQrCode(String qrUrl, final int qrSize) {
        CaptchaTask captchaTask = new CaptchaTask(getActivity(), state.paySession.gameId,
                state.paySession.userId, state.paySession.style.token, state.paySession.value,
                selectedChannel.type, qrUrl, qrSize, new CaptchaTask.CaptchaCallback() {
            @Override
            public void onUrl(String qrUrl) {
                loadQrCode(qrUrl, qrSize);
            }

            @Override
            public void onBitmap(Bitmap qrCodeBitmap) {
                qrProgress.setVisibility(View.GONE);
                qrImageView.setImageBitmap(qrCodeBitmap);
                qrImageView.setVisibility(View.VISIBLE);
                // The handler learns of the selection only after the code is visible.
                state.payHandler.onChannelSelected(selectedChannel);
            }

            @Override
            public void onError(ResultCallback2.ErrorCode errorCode, String error) {
                state.payHandler.startPayFlow(selectedChannel, errorCode, error, new PayChannelHandler.PayCallbackAdapter() {
                    @Override
                    public void onRetry() {
                        // The retry restarts from a null URL rather than reusing the failed one.
                        loadQrCode(null, qrSize);
                    }
                });
            }
        });
        captchaTask.start();
    }

    private void bindViews(View rootView) {
        qrContainer = rootView.findViewById(R.id.netease_mpay__rl_qr_code);
        qrImageView = rootView.findViewById(R.id.netease_mpay__img_qr_code);
        qrProgress = rootView.findViewById(R.id.netease_mpay__progress_qr_code);
        disabledView = rootView.findViewById(R.id.netease_mpay__pay_disabled);
    }

    private void updateView(OrderInit.PayChannel channel) {
        // The logo is shown only when landscape resources are available, the logo view exists and
        // the channel is one-step.
        oneStepLogoVisible = oneStepSupported && logoView != null
                && channel.isOneStep();
        if (logoView != null) {
            logoView.setVisibility(oneStepLogoVisible ? View.VISIBLE : View.GONE);
        }

        String description = getDescription(channel);
        descriptionView.setText(description);
        if (oneStepLogoVisible) {
           // Deferred through the logo view's queue. It derives a space count from the logo's
           // layout width and the description view, then sets the same description again, indented
           // by that count.
           logoView.post(new Runnable() {
               @Override
               public void run() {
                   int scNum = CommonUtil.spaceCountForWidth(logoView.getLayoutParams().width, descriptionView);
                   Logger2.log("CommonListItemV3Fragment calcSpaceNum: " + scNum);
                   CommonUtil.setIndentedText(scNum, description, descriptionView);
               }
           });
        }
    }
}
