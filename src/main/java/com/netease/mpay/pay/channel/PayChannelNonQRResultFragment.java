/*
 * Shows the pay page for a non-QR channel and, once the user returns to the app, switches to a
 * finish panel from which the payment result can be checked. The pay button forwards the channel
 * to the presenter and arms waitingResume for channels other than low-balance e-cards and those
 * that PayChannelUtils.isAlipayOrHuabei matches. The next onResume consumes that flag and replaces
 * the start panel with the finish panel. From there the retry link selects the channel again, and
 * the finish button runs one order-status query. That query's outcome goes to resultCallback, or
 * to the presenter when the order is neither paid nor failed.
 */
package com.netease.mpay.pay.channel;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.PayChannelUtils;
import com.netease.mpay.R;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.Logger2;
import com.netease.mpay.intent.PayChannelData2;
import com.netease.mpay.pay.activity.PayActivityBase;
import com.netease.mpay.pay.listener.PayChannelCallback;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.order.AccountQueryTask;
import com.netease.mpay.server.response.EcardStatusResp;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.image.ImageLoader;

/**
 * 用户选择的通道不是二维码支付时展示的支付页面，返回应用后可查询支付结果。
 */

public class PayChannelNonQRResultFragment extends Fragment {

    /**
     * The two panels are shown one at a time: the start panel holds the channel row and pay
     * buttons, and the finish panel holds the retry link and the finish button. Only
     * showFinishPanel moves between them, and nothing in this class switches back.
     */
    private View startPanel;
    private View finishPanel;
    private Button payButton;
    private Button disabledPayButton;

    private String orderNo;
    private PayChannelData2 payParams;
    private OrderInit.PayChannel payChannel;
    private PayActivityBase.PayResultCallback resultCallback;
    private PayChannelCallback payPresenter;

    /**
     * Armed by the pay button and consumed by the first onResume that follows the click.
     */
    private boolean waitingResume = false;

    /**
     * Stores the arguments directly on the instance. No account is taken, because the status query
     * below is built without a token.
     */
    public static PayChannelNonQRResultFragment newInstance(String orderNo,
                                                            PayChannelData2 payParams,
                                                            OrderInit.PayChannel payChannel,
                                                            PayActivityBase.PayResultCallback resultCallback,
                                                            PayChannelCallback fragmentCallback) {
        Logger2.log("PayChannelNonQRFragment newInstance: " + payChannel);
        PayChannelNonQRResultFragment fragment = new PayChannelNonQRResultFragment();

        fragment.orderNo = orderNo;
        fragment.payParams = payParams;
        fragment.payChannel = payChannel;
        fragment.resultCallback = resultCallback;
        fragment.payPresenter = fragmentCallback;
        return fragment;
    }

    private void showFinishPanel() {
        startPanel.setVisibility(View.GONE);
        finishPanel.setVisibility(View.VISIBLE);
    }

    /**
     * The description is looked up on the whole view rather than through startPanel. The controls
     * of the finish panel are wired here together with the pay buttons.
     */
    private void bindViews(View v) {
        ImageView channelImage = v.findViewById(R.id.netease_mpay__channel_icon);
        TextView descView = v.findViewById(R.id.netease_mpay__channel_name);
        // The icon is requested at twice the ic_16 dimension; for example, 48 px becomes 96 px.
        int desiredSize = getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_16) * 2;
        ImageLoader.load(channelImage, payChannel.imageUrl, desiredSize, payChannel.getIconRes());
        descView.setText(payChannel.name);

        // 通道描述
        final TextView channelDesc = v.findViewById(R.id.netease_mpay__channel_description);
        String desc = payChannel.hint;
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
                // Low-balance e-cards and the channels that isAlipayOrHuabei accepts do not arm
                // waitingResume, so returning to the app after choosing them leaves the start
                // panel in place. Every channel is still reported to the presenter.
                if (!payChannel.isEcardLowBalance() && !PayChannelUtils.isAlipayOrHuabei(payChannel.type)) {
                    waitingResume = true;
                }
                payPresenter.onPayChannelSelected(payChannel);
            }
        }.withClickAction());

        // Without a hint, both buttons get the same bottom margin: spacing_26 in landscape and
        // spacing_36 in portrait.
        if (TextUtils.isEmpty(desc)) {
            // 支付按钮位置调整
            int bottomSpace = ViewUtils.isLandscape(getContext()) ?
                    R.dimen.netease_mpay__spacing_26 : R.dimen.netease_mpay__spacing_36;
            setButtonBottomMargin(payButton, bottomSpace);
            setButtonBottomMargin(disabledPayButton, bottomSpace);
        }

        // The retry link gets an enlarged touch area and selects the same channel again. It does
        // not arm waitingResume, and the finish panel stays as it is.
        ViewUtils.expandTouchAreaDefault(v.findViewById(R.id.netease_mpay__channel_finish_retry))
                .setOnClickListener(new ThrottledClickListener() {
                    @Override
                    protected void onViewClick(View v) {
                        payPresenter.onPayChannelSelected(payChannel);
                    }
                }.withClickAction());

        // Each press starts one new status query; no polling follows it.
        Button finishBtn = v.findViewById(R.id.netease_mpay__channel_finish_pay);
        finishBtn.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                queryPayResult();
            }
        }.withClickAction());
    }

    /**
     * Casts to MarginLayoutParams, so the button's parent must supply margin-capable params; resId
     * is resolved to pixels.
     */
    private void setButtonBottomMargin(Button payButton, int resId) {
        ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) payButton.getLayoutParams());
        params.bottomMargin = getResources().getDimensionPixelSize(resId);
        payButton.setLayoutParams(params);
    }

    // 支付按钮附近文案
    private void updateButtons(@Nullable OrderInit.PayChannel payChannel) {
        // An unavailable channel shows only the disabled button. Otherwise, a low-balance e-card
        // gets goto_prepay tagged deposit, a one-step channel gets one_step_pay, and anything
        // else, including null, gets confirm_pay tagged pay.
        if (payChannel != null && !payChannel.isAvailable()) {
            payButton.setVisibility(View.GONE);
            disabledPayButton.setVisibility(View.VISIBLE);
        } else {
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
     * Makes a single status check for payParams.orderId. Success and failure end the payment
     * through resultCallback, while any other state leaves the page as it is and asks the
     * presenter to show the no-result message.
     */
    private void queryPayResult() {
        AccountQueryTask task = new AccountQueryTask(getActivity(),
                payParams.getGameId(),
                payParams.getUserType(),
                payParams.orderId,
                false,
                new ResultCallback2<EcardStatusResp>() {
                    @Override
                    public void onError(ResultCallback2.ErrorCode errorCode, String message) {
                        // The error goes to the presenter with false as the third argument. Retry
                        // and cancel leave the page unchanged, so the user can press finish again,
                        // while channel error and logout end the payment with codes 1 and 3.
                        payPresenter.startPay(errorCode, message, false, new PayActivityBase.ErrorCallback() {
                            @Override
                            public void onRetry() {
                                // 不会重试
                            }

                            @Override
                            public void onCancel() {
                                // 用户取消
                            }

                            @Override
                            public void onChannelError() {
                                // 下游异常
                                resultCallback.onResult(1, PaymentResult.PAY_CHANNEL_ERROR, message);
                            }

                            @Override
                            public void onLogout() {
                                resultCallback.onResult(3, PaymentResult.USER_LOGOUT, message);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(EcardStatusResp resp) {
                        // Success is checked before failure. A response that is neither reports no
                        // result code and shows the no-result text through onPayError instead.
                        if (resp.isSuccess()) {
                            resultCallback.onResult(0, PaymentResult.SUCCESS, null);
                        } else if (resp.isFailed()) {
                            resultCallback.onResult(1, PaymentResult.PAY_CHANNEL_ERROR, resp.message);
                        } else {
                            payPresenter.onPayError(PluginHelper.getText(getContext(), R.string.netease_mpay__pay_pay_finish_no_result));
                        }
                    }
                });
        // Only prepay orders enable detail, and this happens before execute.
        if (payParams.isPrepay) {
            task.enableDetail();
        }
        task.execute();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // startPanel and finishPanel must be assigned before bindViews and before any onResume,
        // since showFinishPanel reads them. updateButtons follows bindViews because it needs the
        // buttons.
        View view = inflater.inflate(R.layout.netease_mpay__pay_fragment_pay_channel_nonqr, container, false);
        startPanel = view.findViewById(R.id.netease_mpay__pay_fragment_pay_channel_nonqr_start);
        finishPanel = view.findViewById(R.id.netease_mpay__pay_fragment_pay_channel_nonqr_finish);

        bindViews(view);
        updateButtons(payChannel);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Consumes the flag so that only the first resume after a pay click shows the finish
        // panel. For example, clicking pay, leaving and returning shows the finish panel; leaving
        // and returning again changes nothing.
        if (waitingResume) {
            waitingResume = false;
            showFinishPanel();
        }
    }
}
