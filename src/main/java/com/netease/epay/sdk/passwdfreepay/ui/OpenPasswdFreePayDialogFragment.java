/*
 * Shows a dialog-styled screen that offers to enable password-free payment as part of a payment,
 * driven by OpenPasswordFreePayAfterPayPresenter. onCreate builds the presenter, and onCreateView
 * inflates and binds the views and records an "enter" event. onViewCreated then asks the presenter
 * for data, and the presenter answers through the IOpenPasswdFreePayView callbacks refreshView,
 * updatePayLimit and showOpenStatus. Those callbacks write straight into the view fields, so
 * initView must have run first. The controller registered under "openPasswdFreePay" is looked up
 * afresh each time; its isOpenAndPay and isOpenAfterPay flags choose the close or skip control and
 * the tracking bizType.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.view.CommonItemLayout;
import com.netease.epay.sdk.base.view.LongCommonButton;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.passwdfreepay.OpenPasswdFreePayController;
import com.netease.epay.sdk.passwdfreepay.R;
import com.netease.epay.sdk.passwdfreepay.model.OpenBaseInfo;
import com.netease.epay.sdk.passwdfreepay.model.PasswdFreePayInfo;
import com.netease.epay.sdk.passwdfreepay.model.PayLimitInfo;
import com.netease.epay.sdk.passwdfreepay.presenter.IOpenPasswdFreePayPresenter;
import com.netease.epay.sdk.passwdfreepay.presenter.OpenPasswordFreePayAfterPayPresenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenPasswdFreePayDialogFragment extends SdkFragment implements IFullScreenDialogFragment, IOpenPasswdFreePayView, View.OnClickListener {
    /**
     * Assigned in onCreate, so it is null before that; onClick and setDefaultPayLimitTips check
     * for this.
     */
    private IOpenPasswdFreePayPresenter presenter;
    private TextView tvServiceName;
    private CommonItemLayout itemPayLimit;
    private TextView tvProtocol;
    private LongCommonButton btnOpen;
    private TextView tvDiscount;
    private TextView tvBtnTip;
    /**
     * Three icon and text slots, bound in initIconView and filled by list position in
     * updateIconInfo.
     */
    private NetLoadImageView ivIcon1;
    private NetLoadImageView ivIcon2;
    private NetLoadImageView ivIcon3;
    private TextView tvIcon1;
    private TextView tvIcon2;
    private TextView tvIcon3;


    public static OpenPasswdFreePayDialogFragment getInstance() {
        return new OpenPasswdFreePayDialogFragment();
    }

    @Override
    public void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void onClick(View v) {
        // A click that arrives before onCreate has built the presenter is reported with an error
        // code and ignored.
        if (presenter == null) {
            ExceptionUtil.uploadSentry("EP2106");
            return;
        }
        if (v.getId() == R.id.item_pay_sequence) {
            presenter.showPaySequence();
        } else if (v.getId() == R.id.btn_open) {
            trackData("openButton", "click", null);
            // Opening needs the controller's getA() value; with no registered controller the click
            // is still tracked, but nothing is opened.
            OpenPasswdFreePayController controller = (OpenPasswdFreePayController) ControllerRouter.getController("openPasswdFreePay");
            if (controller != null) {
                presenter.open(controller.getA());
            }
        } else if (v.getId() == R.id.item_pay_limit) {
            presenter.showPayLimit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new OpenPasswordFreePayAfterPayPresenter(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (presenter != null) {
            presenter.requestData();
        }
    }

    @Override
    public void refreshView(OpenBaseInfo baseInfo) {
        // A missing response or missing passwdFreePayInfo ends the flow through exitController
        // instead of rendering, so the views keep their inflated state.
        if (baseInfo == null || baseInfo.passwdFreePayInfo== null) {
            ExceptionUtil.uploadSentry("EP2113");
            exitController();
            return;
        }

        // A non-empty serviceContent is shown after a fixed prefix; an empty one falls back to a
        // string resource.
        if (!TextUtils.isEmpty(baseInfo.passwdFreePayInfo.serviceContent)) {
            tvServiceName.setText("开通" + baseInfo.passwdFreePayInfo.serviceContent);
        } else {
            tvServiceName.setText(R.string.epaysdk_open_passwd_free_pay_after_pay);
        }
        setDefaultPayLimitTips();

        // With orderAmount "12.50" the button shows the fixed label followed by "¥12.50"; an empty
        // amount keeps the layout's button text.
        if (!TextUtils.isEmpty(baseInfo.orderAmount)) {
            String btnText = "升级并支付¥" + baseInfo.orderAmount;
            btnOpen.setText(btnText);
        }
        // The coupon message takes precedence: with a coupon the discount line shows and the
        // button tip is hidden even if fastRefundDisplayInfo is set. Without a coupon, the tip
        // shows only when fastRefundDisplayInfo is non-empty.
        if (TextUtils.isEmpty(baseInfo.couponMsg)) {
            tvDiscount.setVisibility(View.GONE);
            if (TextUtils.isEmpty(baseInfo.fastRefundDisplayInfo)) {
                tvBtnTip.setVisibility(View.GONE);
            } else {
                tvBtnTip.setVisibility(View.VISIBLE);
                tvBtnTip.setText(baseInfo.fastRefundDisplayInfo);
            }
        } else {
            tvDiscount.setVisibility(View.VISIBLE);
            tvDiscount.setText(baseInfo.couponMsg);
            tvBtnTip.setVisibility(View.GONE);
        }
        updateIconInfo(baseInfo.passwdFreePayDisplayInfoList);

        // 协议回显
        List<SignAgreementInfo> passwordFreePayAgreements = BaseData.passwdFreePayAgreements;
        // Agreements come from the shared BaseData list, not from baseInfo; a null or empty list
        // leaves the protocol text as inflated. LinkMovementMethod makes the spans from
        // toLinkableText respond to taps, and the transparent highlight hides the pressed color.
        if (passwordFreePayAgreements != null && passwordFreePayAgreements.size() > 0) {
            tvProtocol.setText(SignAgreementInfo.toLinkableText(getContext(), getString(R.string.epaysdk_read_and_agree), BaseData.passwdFreePayAgreements));
            tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
            tvProtocol.setHighlightColor(Color.TRANSPARENT);
        }
    }


    private void updateIconInfo(List<OpenBaseInfo.DisplayInfo> data) {
        // Fills slots by list index: entry 0 goes to the first slot, 1 to the second and 2 to the
        // third. Entries past index 2 are ignored, and a null entry or a list shorter than three
        // leaves those slots as inflated. defaultRes sets each slot's fallback drawable before its
        // URL is applied.
        if (data == null || data.isEmpty()) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            OpenBaseInfo.DisplayInfo info = data.get(i);
            if (info == null) {
                continue;
            }
            switch (i) {
                case 0:
                    ivIcon1.defaultRes(R.drawable.epaysdk_icon_free_pay_speed).setImageUrl(info.getIconUrl());
                    tvIcon1.setText(info.msg);
                    break;
                case 1:
                    ivIcon2.defaultRes(R.drawable.epaysdk_icon_free_pay_convenient).setImageUrl(info.getIconUrl());
                    tvIcon2.setText(info.msg);
                    break;
                case 2:
                    ivIcon3.defaultRes(R.drawable.epaysdk_icon_free_pay_safe).setImageUrl(info.getIconUrl());
                    tvIcon3.setText(info.msg);
                    break;
            }
        }
    }

    @Override
    public void showOpenStatus() {
        // Disabling the button after a successful open stops further clicks from reaching
        // presenter.open.
        btnOpen.setText(R.string.epaysdk_open_success);
        btnOpen.setEnabled(false);
    }

    private void exitController() {
        OpenPasswdFreePayController controller = (OpenPasswdFreePayController) ControllerRouter.getController("openPasswdFreePay");
        // With no registered controller there is no flow to notify, so the failure goes straight
        // to ExitUtil; otherwise the controller receives the error event and handles the exit.
        if (controller == null) {
            ExceptionUtil.uploadSentry("EP2114");
            ExitUtil.failCallback("FC2201", "SDK内部出现错误退出");
        } else {
            controller.deal(new BaseEvent("FC2203", "服务器返回数据有误"));
        }
    }

    /**
     * Records a tracking event and adds bizType to the map. isOpenAfterPay is checked first, so it
     * wins when both flags are set; with no controller, or with neither flag set, the event is
     * sent without bizType. A map passed in by the caller is modified in place.
     */
    public void trackData(String button, String action, Map<String, String> map) {
        if (map == null) {
            map = new HashMap<>();
        }
        OpenPasswdFreePayController controller = (OpenPasswdFreePayController) ControllerRouter.getController("openPasswdFreePay");
        if (controller != null) {
            if (controller.isOpenAfterPay) {
                map.put("bizType", "payOpen");
            } else if (controller.isOpenAndPay) {
                map.put("bizType", "openPay");
            }
        }
        EpayDaTrackUtil.trackEvent("freePayOpen", "freePayOpenGuidePop", null, button, action, map);
    }


    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, then wrapped in MockDialogFragmentLayout, which
        // is returned instead of the bare layout.
        View view = inflater.inflate(R.layout.epaysdk_frag_open_passwd_pay_dialog, container, false);
        initView(view);
        trackData(null, "enter", null);
        MockDialogFragmentLayout mockView = new MockDialogFragmentLayout(inflater.getContext(), view);
        return mockView;
    }

    private void initView(View view) {
        View ivClose = view.findViewById(R.id.iv_frag_close_c);
        TextView tvSkip = view.findViewById(R.id.tv_skip);
        OpenPasswdFreePayController controller = (OpenPasswdFreePayController) ControllerRouter.getController("openPasswdFreePay");
        // In the open-and-pay case the screen offers a close icon and uses the first bottom
        // padding; otherwise it offers a skip text and the second padding, and a missing
        // controller also lands in that branch. Each control logs its own button name before
        // calling presenter.exit.
        if (controller != null && controller.isOpenAndPay) {
            updateViewPaddingBottom(view, getResources().getDimension(R.dimen.epaysdk_open_passwd_pay_padding_bottom_one));
            tvSkip.setVisibility(View.GONE);
            ivClose.setVisibility(View.VISIBLE);
            ivClose.setOnClickListener(v -> {
                trackData("closeButton", "click", null);
                presenter.exit();
            });
        } else {
            updateViewPaddingBottom(view, getResources().getDimension(R.dimen.epaysdk_open_passwd_pay_padding_bottom_two));
            tvSkip.setVisibility(View.VISIBLE);
            ivClose.setVisibility(View.GONE);
            tvSkip.setOnClickListener(v -> {
                trackData("quitButton", "click", null);
                presenter.exit();
            });
        }
        // These fields must be bound here, before onViewCreated requests data, because refreshView
        // and updatePayLimit use them without null checks.
        tvServiceName = view.findViewById(R.id.tv_service_name);
        itemPayLimit = view.findViewById(R.id.item_pay_limit);
        itemPayLimit.setOnClickListener(this);
        tvProtocol = view.findViewById(R.id.tv_protocol);
        btnOpen = view.findViewById(R.id.btn_open);
        btnOpen.setOnClickListener(this);
        tvDiscount = view.findViewById(R.id.tv_discount);
        tvBtnTip = view.findViewById(R.id.tv_button_tip);
        CommonItemLayout itemPaySequence = view.findViewById(R.id.item_pay_sequence);
        itemPaySequence.setOnClickListener(this);
        initIconView(view);
    }

    private void setDefaultPayLimitTips() {
        // Shows the presenter's default limit tip; a null presenter or null info leaves the item's
        // value unchanged.
        if (presenter != null) {
            PayLimitInfo defaultInfo = presenter.getPayLimitInfo();
            if (defaultInfo != null) {
                itemPayLimit.setValue(defaultInfo.limitTips);

            }
        }
    }

    private void initIconView(View rootView) {
        ivIcon1 = rootView.findViewById(R.id.iv_icon1);
        ivIcon2 = rootView.findViewById(R.id.iv_icon2);
        ivIcon3 = rootView.findViewById(R.id.iv_icon3);
        tvIcon1 = rootView.findViewById(R.id.tv_icon_text1);
        tvIcon2 = rootView.findViewById(R.id.tv_icon_text2);
        tvIcon3 = rootView.findViewById(R.id.tv_icon_text3);
    }

    @Override
    public void updatePayLimit(PayLimitInfo payLimitInfo) {
        // A null info is ignored, so the limit tip already shown stays in place.
        if (payLimitInfo == null) {
            return;
        }
        itemPayLimit.setValue(payLimitInfo.limitTips);
    }

    private void updateViewPaddingBottom(View view, float padding) {
        if (view == null) {
            return;
        }
        // Sets only the bottom padding and zeroes the other three sides; the pixel dimension is
        // floored, so 20.75 becomes 20.
        view.setPadding(0, 0, 0, (int) Math.floor(padding));
    }
}
