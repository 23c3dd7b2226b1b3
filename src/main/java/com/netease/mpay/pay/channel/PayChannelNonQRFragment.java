/*
 * Shows the pay page for a chosen non-QR channel and also fetches a QR code into an embedded panel
 * for a second channel, which is set through setChannel or setPayChannel. newInstance stores the
 * order, account and callbacks on the new instance. onCreateView then inflates the layout, finds
 * the QR views, starts the QR request and binds the channel row and pay buttons. The pay button
 * and a delivered QR bitmap both report a channel to the presenter through onPayChannelSelected.
 * QR request errors go to the presenter's startPay, and its retry, cancel, channel-error and
 * logout outcomes either re-request or end the payment through resultCallback.
 */
package com.netease.mpay.pay.channel;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.netease.mpay.Logger2;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.intent.PayChannelData2;
import com.netease.mpay.pay.activity.PayActivityBase;
import com.netease.mpay.pay.listener.PayChannelCallback;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.order.CaptchaTask;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.image.ImageLoader;

/**
 * 用户选择的通道不是二维码支付时展示的支付页面，同时请求并展示二维码。
 */

public class PayChannelNonQRFragment extends Fragment {

    // 二维码提示
    private View qrContainer;
    /**
     * Looked up inside qrContainer by initQrViews. On the first bitmap the progress bar is hidden
     * and this image is shown.
     */
    private ImageView qrImage;
    private ProgressBar qrProgress;
    private View startPanel;
    private Button payButton;
    private Button disabledPayButton;

    private String orderNo;
    /**
     * Supplies the token sent with each QR request; payParams supplies the game id, user type and
     * order id.
     */
    private LoginAccount channelParams;
    private PayChannelData2 payParams;
    /**
     * The channel shown in the header row and acted on by the pay button. It is separate from
     * pendingChannel, which only drives the QR request.
     */
    private OrderInit.PayChannel payChannel;
    private PayActivityBase.PayResultCallback resultCallback;
    private PayChannelCallback payPresenter;

    // 用于请求二维码的支付通道
    private OrderInit.PayChannel pendingChannel;

    /**
     * Set when the pay button is pressed for any channel other than a low-balance e-card, and
     * reset in onResume.
     */
    private boolean waitingResume = false;

    /**
     * Every argument is written straight onto the new instance; nothing is put into a Bundle.
     */
    public static PayChannelNonQRFragment newInstance(String orderNo, LoginAccount channelParams,
                                                      PayChannelData2 payParams, OrderInit.PayChannel payChannel,
                                                      PayActivityBase.PayResultCallback resultCallback,
                                                      PayChannelCallback fragmentCallback) {
        Logger2.log("PayChannelNonQRFragment newInstance: " + payChannel);
        PayChannelNonQRFragment fragment = new PayChannelNonQRFragment();

        fragment.orderNo = orderNo;
        fragment.channelParams = channelParams;
        fragment.payParams = payParams;
        fragment.payChannel = payChannel;
        fragment.resultCallback = resultCallback;
        fragment.payPresenter = fragmentCallback;
        return fragment;
    }

    /**
     * The channel whose QR code this page requests.
     */
    public PayChannelNonQRFragment setChannel(OrderInit.PayChannel channel) {
        // Must be called before the view is created. onCreateView issues the only initial QR
        // request, and while pendingChannel is still null requestQrCode returns without doing
        // anything.
        this.pendingChannel = channel;
        return this;
    }

    /**
     * Needs qrContainer to be assigned first, so onCreateView looks it up before calling this.
     */
    private void initQrViews() {
        qrImage = qrContainer.findViewById(R.id.netease_mpay__img_qr_code);
        qrProgress = qrContainer.findViewById(R.id.netease_mpay__progress_qr_code);
    }

    /**
     * Finds the description view through startPanel, so onCreateView must assign startPanel first.
     * The icon, name and both buttons are found in the whole fragment view.
     */
    private void bindViews(View v) {
        ImageView channelImage = v.findViewById(R.id.netease_mpay__channel_icon);
        TextView descView = v.findViewById(R.id.netease_mpay__channel_name);
        // The icon size is twice the ic_16 dimension in pixels; for example, if that dimension
        // resolves to 48 px, the image is requested at 96 px.
        int desiredSize = getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_16) * 2;
        ImageLoader.load(channelImage, payChannel.imageUrl, desiredSize, payChannel.getIconRes());
        descView.setText(payChannel.name);

        // 通道描述
        final TextView channelDesc = startPanel.findViewById(R.id.netease_mpay__channel_description);
        String desc = payChannel.hint;
        // An empty or null hint hides the description entirely, and the block below then adjusts
        // the button margins.
        if (TextUtils.isEmpty(desc)) {
            channelDesc.setVisibility(View.GONE);
        } else {
            channelDesc.setText(desc);
        }

        payButton = v.findViewById(R.id.netease_mpay__pay);
        disabledPayButton = v.findViewById(R.id.netease_mpay__pay_disabled);
        payButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                // A low-balance e-card does not arm waitingResume; every other channel does. In
                // both cases the presenter receives the header channel, not pendingChannel.
                if (!payChannel.isEcardLowBalance()) {
                    waitingResume = true;
                }
                payPresenter.onPayChannelSelected(payChannel);
            }
        }.withClickAction());


        // Runs only when there is no hint. Both buttons get the same bottom margin, spacing_26 in
        // landscape and spacing_36 in portrait, so whichever one is visible sits at the same
        // height.
        if (TextUtils.isEmpty(desc)) {
            // 支付按钮位置调整
            int bottomSpace = ViewUtils.isLandscape(getContext()) ?
                    R.dimen.netease_mpay__spacing_26 : R.dimen.netease_mpay__spacing_36;
            setButtonBottomMargin(payButton, bottomSpace);
            setButtonBottomMargin(disabledPayButton, bottomSpace);
        }
    }

    /**
     * Casts the layout params to MarginLayoutParams, so the button's parent must supply
     * margin-capable params. resId is a dimension resource that is resolved to pixels here.
     */
    private void setButtonBottomMargin(Button payButton, int resId) {
        ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) payButton.getLayoutParams());
        params.bottomMargin = getResources().getDimensionPixelSize(resId);
        payButton.setLayoutParams(params);
    }


    /**
     * sizeResId holds a pixel size, not a resource id: onCreateView passes the resolved
     * img_qr_code_pay_size3 dimension, and every follow-up request forwards the same value
     * unchanged.
     */
    private void requestQrCode(final String retryOrderNo, final int sizeResId) {
        // With no pending channel, no task is created and none of the callbacks below ever fire.
        if (pendingChannel == null) {
            return;
        }
        // 发请求获取二维码
        CaptchaTask task = new CaptchaTask(getActivity(),
                payParams.getGameId(),
                payParams.getUserType(),
                channelParams.token,
                payParams.orderId,
                pendingChannel.type,
                retryOrderNo,
                sizeResId,
                new CaptchaTask.CaptchaCallback() {
                    @Override
                    public void onBitmap(Bitmap b) {
                        // The spinner is swapped for the image. The QR channel, not the header
                        // channel, is then reported to the presenter as selected.
                        qrProgress.setVisibility(View.GONE);
                        qrImage.setImageBitmap(b);
                        qrImage.setVisibility(View.VISIBLE);
                        payPresenter.onPayChannelSelected(pendingChannel);
                    }

                    @Override
                    public void onUrl(String orderNo) {
                        // A URL result carries an order number. The request is repeated with that
                        // number as retryOrderNo and the same size, so several requests can chain
                        // before a bitmap or an error ends the sequence.
                        requestQrCode(orderNo, sizeResId);
                    }

                    @Override
                    public void onError(ResultCallback2.ErrorCode errorCode, String message) {
                        // The error goes to the presenter with true as the third argument. Each
                        // outcome of the ErrorCallback either re-requests or finishes the payment
                        // through resultCallback.
                        payPresenter.startPay(errorCode, message, true, new PayActivityBase.ErrorCallback() {
                            @Override
                            public void onRetry() {
                                // Retry starts over with no order number, dropping any number that
                                // an earlier onUrl supplied.
                                requestQrCode(null, sizeResId);
                            }

                            @Override
                            public void onCancel() {
                                // Cancel, channel error and logout report codes 4, 1 and 3 with
                                // the matching PaymentResult value and the error message.
                                resultCallback.onResult(4, PaymentResult.USER_CANCEL, message);
                            }

                            @Override
                            public void onChannelError() {
                                resultCallback.onResult(1, PaymentResult.PAY_CHANNEL_ERROR, message);
                            }

                            @Override
                            public void onLogout() {
                                resultCallback.onResult(3, PaymentResult.USER_LOGOUT, message);
                            }
                        });
                    }
                }
        );
        task.execute();
    }

    // 支付按钮附近文案
    private void updateButtons(@Nullable OrderInit.PayChannel payChannel) {
        // An unavailable channel shows only the disabled button. A null channel takes the enabled
        // branch with the plain confirm label.
        if (payChannel != null && !payChannel.isAvailable()) {
            payButton.setVisibility(View.GONE);
            disabledPayButton.setVisibility(View.VISIBLE);
        } else {
            // The label and the tracking tag are chosen together, and low balance is checked
            // before one-step. For example, a channel that is both shows goto_prepay tagged
            // deposit, and a channel that is neither shows confirm_pay tagged pay.
            int textId;
            String channelType = "pay";
            if (payChannel != null) {
                if (payChannel.isEcardLowBalance()) {
                    textId = R.string.netease_mpay__goto_prepay;
                    channelType = "deposit";
                } else if (payChannel.isOneStep()) {
                    textId = R.string.netease_mpay__one_step_pay;
                    channelType = "one_step_pay";
                } else {
                    textId = R.string.netease_mpay__confirm_pay;
                }
            } else {
                textId = R.string.netease_mpay__confirm_pay;
            }

            payButton.setText(textId);
            MCountTracker.getInstance().trackViewClick(payButton, channelType);
            payButton.setVisibility(View.VISIBLE);
            disabledPayButton.setVisibility(View.GONE);
        }
    }

    /**
     * Has the same effect as setChannel, since both write pendingChannel; the last call made
     * before onCreateView decides which channel's QR code is requested.
     */
    public PayChannelNonQRFragment setPayChannel(OrderInit.PayChannel payChannel) {
        this.pendingChannel = payChannel;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters. qrContainer and the QR views must exist before the request starts
        // because its callbacks write to them. startPanel must be set before bindViews, and
        // updateButtons runs last because it needs the buttons that bindViews assigns.
        View view = inflater.inflate(R.layout.netease_mpay__pay_fragment_pay_channel_nonqr2, container, false);
        qrContainer = view.findViewById(R.id.netease_mpay__pay_fragment_pay_channel_nonqr2_alipayqr);
        initQrViews();
        int sizePx = getResources().getDimensionPixelSize(R.dimen.netease_mpay__img_qr_code_pay_size3);
        requestQrCode(null, sizePx);
        startPanel = view.findViewById(R.id.netease_mpay__pay_fragment_pay_channel_nonqr_start);
        bindViews(view);
        updateButtons(payChannel);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the flag is reset; the panels are left unchanged.
        if (waitingResume) {
            waitingResume = false;
        }
    }

}
