/*
 * Shows a QR code for a QR-type channel together with its icon, name and description. onCreateView
 * inflates the layout, and bindViews fills in the header. If the channel is available, bindViews
 * fetches the QR image through CaptchaTask; otherwise it hides the spinner and shows the disabled
 * button. A delivered bitmap reports the channel to the presenter as selected. Request errors go
 * through the presenter's startPay, whose outcomes either re-request or end the payment via
 * resultCallback.
 */
package com.netease.mpay.pay.channel;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.netease.mpay.Logger2;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.intent.PayChannelData2;
import com.netease.mpay.pay.activity.PayActivityBase;
import com.netease.mpay.pay.listener.PayChannelCallback;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.order.CaptchaTask;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.image.ImageLoader;

/**
 * 用户选择的通道是二维码支付时，请求并展示二维码。
 */

public class PayChannelQRCodeFragment extends Fragment {

    // 二维码提示
    private ImageView qrImage;
    private ProgressBar qrProgress;
    /**
     * Used only for unavailable channels, which never issue a QR request.
     */
    private View disabledButton; // 通道不可用时显示

    private String orderNo;
    private LoginAccount channelParams;
    private PayChannelData2 payParams;
    private OrderInit.PayChannel payChannel;
    private PayActivityBase.PayResultCallback resultCallback;
    private PayChannelCallback payPresenter;

    /**
     * Stores the arguments directly on the instance; channelParams supplies the token sent with
     * the QR request.
     */
    public static PayChannelQRCodeFragment newInstance(String orderNo, LoginAccount channelParams,
                                                       PayChannelData2 payParams, OrderInit.PayChannel payChannel,
                                                       PayActivityBase.PayResultCallback resultCallback,
                                                       PayChannelCallback fragmentCallback) {
        Logger2.log("PayChannelNonQRFragment newInstance: " + payChannel);
        PayChannelQRCodeFragment fragment = new PayChannelQRCodeFragment();

        fragment.orderNo = orderNo;
        fragment.channelParams = channelParams;
        fragment.payParams = payParams;
        fragment.payChannel = payChannel;
        fragment.resultCallback = resultCallback;
        fragment.payPresenter = fragmentCallback;
        return fragment;
    }

    /**
     * Builds the scan hint by joining four strings: open, the platform name, mobile app and scan
     * pay. Only weixinpayqr, alipayqr and douyinpayqr get a platform name; any other type leaves
     * the name empty, so the hint is just the other three strings joined together.
     */
    private String buildQrHint() {
        String text = "";
        String platformName = "";
        int platformNameResId;
        // 其他暂时不支持
        if ("weixinpayqr".equals(payChannel.type)) {
            platformNameResId = R.string.netease_mpay__wechat;
            platformName = loadString(platformNameResId);
        } else if ("alipayqr".equals(payChannel.type)) {
            platformNameResId = R.string.netease_mpay__alipay;
            platformName = loadString(platformNameResId);
        } else if ("douyinpayqr".equals(payChannel.type)) {
            platformNameResId = R.string.netease_mpay__douyin;
            platformName = loadString(platformNameResId);
        }
        text = loadString(R.string.netease_mpay__open) + platformName +
                loadString(R.string.netease_mpay__mobile_app) +
                loadString(R.string.netease_mpay__scan_pay);
        return text;
    }

    /**
     * Text comes from PluginHelper using the fragment's current context.
     */
    private String loadString(int idRes) {
        return PluginHelper.getText(getContext(), idRes);
    }

    /**
     * The QR views are assigned before the request starts, because the request callbacks write
     * qrImage and qrProgress.
     */
    private void bindViews(View v) {
        ImageView channelImage = v.findViewById(R.id.netease_mpay__channel_icon);
        TextView descView = v.findViewById(R.id.netease_mpay__channel_name);
        int desiredSize = getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_16) * 2;
        ImageLoader.load(channelImage, payChannel.imageUrl, desiredSize, payChannel.getIconRes());
        descView.setText(payChannel.name);

        bindDescription(v);
        qrImage = v.findViewById(R.id.netease_mpay__img_qr_code);
        qrProgress = v.findViewById(R.id.netease_mpay__progress_qr_code);
        disabledButton = v.findViewById(R.id.netease_mpay__pay_disabled);

        // Availability decides whether a request is made at all. An unavailable channel never
        // contacts the server and is never reported as selected from here.
        if (!payChannel.isAvailable()) {
            qrProgress.setVisibility(View.GONE);
            disabledButton.setVisibility(View.VISIBLE);
        } else {
            // The img_qr_code_pay_size2 dimension is resolved to pixels, and that pixel value is
            // what requestQrCode receives as sizeResId.
            int desiredSizePx = getResources().getDimensionPixelSize(R.dimen.netease_mpay__img_qr_code_pay_size2);
            requestQrCode(null, desiredSizePx);
        }
    }

    /**
     * Always requests for payChannel. An onUrl result comes back into this method with its order
     * number as retryOrderNo, and the loop repeats until a bitmap or an error arrives.
     */
    private void requestQrCode(final String retryOrderNo, final int sizeResId) {
        // 发请求获取二维码
        CaptchaTask task = new CaptchaTask(getActivity(),
                payParams.getGameId(),
                payParams.getUserType(),
                channelParams.token,
                payParams.orderId,
                payChannel.type,
                retryOrderNo,
                sizeResId,
                new CaptchaTask.CaptchaCallback() {
                    @Override
                    public void onBitmap(Bitmap b) {
                        // The spinner is swapped for the image. Only after the code is displayed
                        // is this channel reported to the presenter as selected.
                        qrProgress.setVisibility(View.GONE);
                        qrImage.setImageBitmap(b);
                        qrImage.setVisibility(View.VISIBLE);
                        payPresenter.onPayChannelSelected(payChannel);
                    }

                    @Override
                    public void onUrl(String orderNo) {
                        // The callback parameter orderNo shadows the field of the same name; the
                        // value forwarded is the one from the server response.
                        requestQrCode(orderNo, sizeResId);
                    }

                    @Override
                    public void onError(ResultCallback2.ErrorCode errorCode, String message) {
                        // The error goes to the presenter with true as the third argument. Retry
                        // re-requests with no order number and the same size, and cancel, channel
                        // error and logout report codes 4, 1 and 3.
                        payPresenter.startPay(errorCode, message, true, new PayActivityBase.ErrorCallback() {
                            @Override
                            public void onRetry() {
                                requestQrCode(null, sizeResId);
                            }

                            @Override
                            public void onCancel() {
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

    private void bindDescription(View v) {
        // 通道描述，为空时显示扫码提示
        TextView channelDesc = v.findViewById(R.id.netease_mpay__channel_description);
        String desc = payChannel.hint;
        // A non-empty hint is shown as it is. An empty or null hint falls back to the generated
        // scan instruction, so the description view is never left blank here.
        if (!TextUtils.isEmpty(desc)) {
            channelDesc.setText(desc);
        } else {
            channelDesc.setText(buildQrHint());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // All binding, including the QR request, happens during view creation.
        View view = inflater.inflate(R.layout.netease_mpay__pay_fragment_pay_channel_qrcode, container, false);
        bindViews(view);
        return view;
    }

}
