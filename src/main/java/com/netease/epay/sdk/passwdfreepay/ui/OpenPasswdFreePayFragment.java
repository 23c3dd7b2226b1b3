/*
 * Shows the full-screen page for enabling password-free payment on its own, driven by
 * OpenPasswdFreePayPresenter. onCreate builds the presenter, and onCreateView inflates the layout
 * into the inherited rootView, binds the views and logs "enter". onViewCreated then calls
 * requestData, and the presenter answers through refreshView, updatePayLimit and showOpenStatus,
 * which write straight into the fields bound in initView. Every tracking event carries bizType
 * "openOnly". The "openPasswdFreePay" controller is looked up each time; its isOpenAfterPay flag
 * decides whether the ignore link is offered.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.view.CommonItemLayout;
import com.netease.epay.sdk.base.view.LongCommonButton;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.passwdfreepay.OpenPasswdFreePayController;
import com.netease.epay.sdk.passwdfreepay.R;
import com.netease.epay.sdk.passwdfreepay.model.DefaultPaySequence;
import com.netease.epay.sdk.passwdfreepay.model.OpenBaseInfo;
import com.netease.epay.sdk.passwdfreepay.model.PayLimitInfo;
import com.netease.epay.sdk.passwdfreepay.presenter.IOpenPasswdFreePayPresenter;
import com.netease.epay.sdk.passwdfreepay.presenter.OpenPasswdFreePayPresenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 免密开通界面
 */
public class OpenPasswdFreePayFragment extends FullSdkFragment implements IOpenPasswdFreePayView, View.OnClickListener {
    /**
     * Created in onCreate; onClick and setDefaultPayLimitTips check it for null before use.
     */
    private IOpenPasswdFreePayPresenter presenter;
    private NetLoadImageView ivIcon;
    private TextView tvServiceName;
    /**
     * Row container whose visibility is toggled as a whole, while itemPlatformAccount holds the
     * account value.
     */
    private LinearLayout llPlatformAccount;
    private CommonItemLayout itemPlatformAccount;
    private CommonItemLayout itemPaySequence;
    private CommonItemLayout itemPayLimit;
    private TextView tvProtocol;
    private LongCommonButton btnOpen;
    private TextView tvIgnore;
    private TextView tvBtnTip;
    private NetLoadImageView ivIcon1;
    private NetLoadImageView ivIcon2;
    private NetLoadImageView ivIcon3;
    private TextView tvIcon1;
    private TextView tvIcon2;
    private TextView tvIcon3;

    public static OpenPasswdFreePayFragment getInstance() {
        return new OpenPasswdFreePayFragment();
    }

    /**
     * Logs the close click, then defers to the base class's back handling.
     */
    @Override
    protected void back(View v) {
        trackData("closeButton", "click", null);
        super.back(v);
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
            // The open call needs the controller's getA() value; with no controller the click is
            // logged, but nothing opens.
            OpenPasswdFreePayController controller = (OpenPasswdFreePayController) ControllerRouter.getController("openPasswdFreePay");
            if (controller != null) {
                presenter.open(controller.getA());
            }
        } else if (v.getId() == R.id.tv_ignore) {
            trackData("quitButton", "click", null);
            presenter.exit();
        } else if (v.getId() == R.id.item_pay_limit) {
            presenter.showPayLimit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new OpenPasswdFreePayPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root element's layout_ attributes are not resolved
        // against a container; the view is kept in the inherited rootView.
        rootView = inflater.inflate(R.layout.epaysdk_frag_open_passwd_pay, null);
        initView(rootView);

        trackData(null,"enter",null);
        return rootView;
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
        // Missing data ends the flow through exitController before any view is touched.
        if (baseInfo == null || baseInfo.passwdFreePayInfo == null) {
            ExceptionUtil.uploadSentry("EP2105");
            exitController();
            return;
        }

        // defaultRes sets the merchant fallback drawable before the platform icon URL is applied.
        ivIcon.defaultRes(R.drawable.epaysdk_icon_merchant_default)
                .setImageUrl(baseInfo.passwdFreePayInfo.platformIcon);
        // An empty platformAccountId hides the whole account row; otherwise the row is shown with
        // that id.
        if (TextUtils.isEmpty(baseInfo.passwdFreePayInfo.platformAccountId)) {
            llPlatformAccount.setVisibility(View.GONE);
        } else {
            llPlatformAccount.setVisibility(View.VISIBLE);
            itemPlatformAccount.setValue(baseInfo.passwdFreePayInfo.platformAccountId);
        }
        // serviceContent is set as it is, with no fallback text when it is empty.
        tvServiceName.setText(baseInfo.passwdFreePayInfo.serviceContent);
        setDefaultPayLimitTips();

        // 协议回显
        List<SignAgreementInfo> passwordFreePayAgreements = BaseData.passwdFreePayAgreements;
        // Agreements are read from the shared BaseData list; with none, the protocol text keeps
        // its layout value. LinkMovementMethod makes the link spans respond to taps, and the
        // transparent highlight hides the pressed color.
        if (passwordFreePayAgreements != null && passwordFreePayAgreements.size() > 0) {
            tvProtocol.setText(SignAgreementInfo.toLinkableText(getContext(), getString(R.string.epaysdk_read_and_agree), BaseData.passwdFreePayAgreements));
            tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
            tvProtocol.setHighlightColor(Color.TRANSPARENT);
        }

        // When the presenter reports a single default pay sequence, the item shows its name, loses
        // its arrow and stops taking clicks, so showPaySequence cannot be reached from it. A null
        // result leaves the item selectable.
        if (presenter != null) {
            DefaultPaySequence defaultOnlyPaySequence = presenter.getDefaultOnlyPaySequence();
            if (defaultOnlyPaySequence != null) {
                itemPaySequence.setNextVisible(false);
                itemPaySequence.setValue(defaultOnlyPaySequence.name);
                itemPaySequence.setClickable(false);
            }
        }

        // The tip depends only on fastRefundDisplayInfo: a non-empty value is shown, and an empty
        // one hides the tip.
        if (TextUtils.isEmpty(baseInfo.fastRefundDisplayInfo)) {
            tvBtnTip.setVisibility(View.GONE);
        } else {
            tvBtnTip.setVisibility(View.VISIBLE);
            tvBtnTip.setText(baseInfo.fastRefundDisplayInfo);
        }
        updateIconInfo(baseInfo.passwdFreePayDisplayInfoList);
    }

    private void updateIconInfo(List<OpenBaseInfo.DisplayInfo> data) {
        // Maps entries by index to the three slots; entries after index 2 are ignored, and null
        // entries or a short list leave those slots as inflated.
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
        // Disabling the button stops further clicks from calling presenter.open again.
        btnOpen.setText(R.string.epaysdk_open_success);
        btnOpen.setEnabled(false);
    }

    private void exitController() {
        OpenPasswdFreePayController controller = (OpenPasswdFreePayController) ControllerRouter.getController("openPasswdFreePay");
        // With no controller the failure goes straight to ExitUtil; otherwise the controller gets
        // the error event and handles the exit.
        if (controller == null) {
            ExceptionUtil.uploadSentry("EP2102");
            ExitUtil.failCallback("FC2201", "SDK内部出现错误退出");
        } else {
            controller.deal(new BaseEvent("FC2203", "服务器返回数据有误"));
        }
    }

    public void trackData(String button, String action, Map<String, String> map) {
        if (map == null) {
            map = new HashMap<>();
        }

       // bizType is always set to "openOnly", replacing any value in a caller-supplied map, which
       // is modified in place.
       map.put("bizType", "openOnly");
       EpayDaTrackUtil.trackEvent("freePayOpen", "freePayOpenGuidePop", null, button, action, map);
    }

    private void initView(View view) {
        ivIcon = view.findViewById(R.id.iv_icon);
        tvServiceName = view.findViewById(R.id.tv_service_name);
        llPlatformAccount = view.findViewById(R.id.ll_platform_account);
        itemPlatformAccount = view.findViewById(R.id.item_platform_account);
        itemPaySequence = view.findViewById(R.id.item_pay_sequence);
        itemPaySequence.setOnClickListener(this);
        itemPayLimit = view.findViewById(R.id.item_pay_limit);
        itemPayLimit.setOnClickListener(this);
        tvProtocol = view.findViewById(R.id.tv_protocol);
        btnOpen = view.findViewById(R.id.btn_open);
        btnOpen.setOnClickListener(this);
        tvIgnore = view.findViewById(R.id.tv_ignore);
        // The ignore link appears only in the open-after-pay case; with no controller or without
        // that flag it is hidden and gets no listener.
        OpenPasswdFreePayController controller = (OpenPasswdFreePayController) ControllerRouter.getController("openPasswdFreePay");
        if (controller != null && controller.isOpenAfterPay) {
            tvIgnore.setVisibility(View.VISIBLE);
            tvIgnore.setOnClickListener(this);
        } else {
            tvIgnore.setVisibility(View.GONE);
        }
        // These fields must be bound here, before onViewCreated requests data, because refreshView
        // uses them without null checks.
        tvBtnTip = view.findViewById(R.id.tv_button_tip);
        initIconView(view);
    }

    private void setDefaultPayLimitTips() {
        // A null presenter or null info leaves the limit value as inflated.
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
}
