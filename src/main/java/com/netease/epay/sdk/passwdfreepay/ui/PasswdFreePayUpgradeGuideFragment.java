/*
 * Full-screen dialog fragment that presents the quota-upgrade offer using the `UpgradeBaseInfo`
 * held by its host activity. It must therefore be shown by `PasswdFreePayUpgradeGuideActivity`
 * after that activity's fetch succeeded. It fills a title and one row per display item. It adapts
 * to after-pay mode: the skip link is hidden and the button relabelled, whereas otherwise skipping
 * exits with `FC2208`, which `PasswdFreePayAction` treats as a switch to regular payment. Close,
 * skip and upgrade clicks all go through the presenter.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.view.LongCommonButton;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.passwdfreepay.PasswdFreePayUpgradeController;
import com.netease.epay.sdk.passwdfreepay.R;
import com.netease.epay.sdk.passwdfreepay.model.UpgradeBaseInfo;
import com.netease.epay.sdk.passwdfreepay.presenter.PasswdFreePayUpgradePresenter;

import java.util.List;

public class PasswdFreePayUpgradeGuideFragment extends SdkFragment implements IFullScreenDialogFragment {

    /**
     * Created in `onCreate`, which runs before `onCreateView` wires the click listeners that use
     * it.
     */
    private PasswdFreePayUpgradePresenter presenter;
    private TextView tvSkip;
    private TextView tvServiceTip;
    private LongCommonButton btnUpgradePay;

    public static PasswdFreePayUpgradeGuideFragment getInstance() {
        return new PasswdFreePayUpgradeGuideFragment();
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.epaysdk_frag_passwd_pay_upgrade, container, false);

        // `initView` must run first, because `refreshData` writes to the view fields it assigns;
        // the inflated root is then wrapped in a `MockDialogFragmentLayout`.
        initView(root);
        refreshData(root);

        return new MockDialogFragmentLayout(inflater.getContext(), root);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new PasswdFreePayUpgradePresenter(getActivity());
    }

    private void initView(View root) {
        // The close icon reports a manual exit with `FC0000`.
        root.findViewById(R.id.iv_frag_close_c).setOnClickListener(v -> presenter.exit("FC0000"));

        tvSkip = root.findViewById(R.id.tv_skip);
        tvServiceTip = root.findViewById(R.id.tv_service_tip);

        btnUpgradePay = root.findViewById(R.id.btn_upgrade_pay);
        btnUpgradePay.setOnClickListener(v-> presenter.upGradePay());
    }

    private void refreshData(View root) {
        // The cast requires the guide activity as host. `info` is non-null here because that
        // activity shows this fragment only after storing a non-null response.
        UpgradeBaseInfo info = ((PasswdFreePayUpgradeGuideActivity) getActivity()).getUpgradeBaseInfo();

        tvServiceTip.setText(info.inviteQuotaTitle);

        addDisplayInfo(root, info.displayInfo);

        PasswdFreePayUpgradeController controller = (PasswdFreePayUpgradeController) ControllerRouter.getController("passwdFreePayUpgrade");

        // A missing controller is treated like the not-after-pay case, showing the skip link.
        if (controller != null && controller.isUpgradeAfterPay) {
            updateViewPaddingBottom(root, getResources().getDimension(R.dimen.epaysdk_passwd_pay_limit_padding_bottom_one));

            tvSkip.setVisibility(View.GONE);
            btnUpgradePay.setText("立即升级");
            // Records the payment type for data events: `normalPay` after a payment, `freePay`
            // otherwise.
            BaseData.setDataEventInfo("payType", "normalPay");
        } else {
            updateViewPaddingBottom(root, getResources().getDimension(R.dimen.epaysdk_passwd_pay_limit_padding_bottom_two));

            tvSkip.setVisibility(View.VISIBLE);
            tvSkip.setOnClickListener(v->presenter.exit("FC2208"));
            BaseData.setDataEventInfo("payType", "freePay");
        }
    }

    private void addDisplayInfo(View root, List<UpgradeBaseInfo.DisplayInfo> displayInfoList) {
        LinearLayout llDisplayInfos = root.findViewById(R.id.ll_display_infos);
        // A null or empty list leaves the container with no rows.
        if (displayInfoList == null || displayInfoList.size() <= 0) {
            return;
        }

        for (int i = 0; i < displayInfoList.size(); i++) {
            UpgradeBaseInfo.DisplayInfo displayInfo = displayInfoList.get(i);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.epaysdk_frag_passwd_pay_upgrade_display_item, null);
            NetLoadImageView ivPayDisplayIcon = view.findViewById(R.id.iv_display_icon);
            // The default icon is set before loading, so it shows while the URL loads.
            ivPayDisplayIcon.defaultRes(R.drawable.epaysdk_icon_free_pay_speed).setImageUrl(displayInfo.iconUrl);

            TextView tvPayDisplayMsg = view.findViewById(R.id.tv_display_msg);
            tvPayDisplayMsg.setText(displayInfo.msg);

            View vDisplayLine = view.findViewById(R.id.v_display_line);
            // The divider is hidden only on the last row; for example, with three items, rows 0
            // and 1 show a line and row 2 does not.
            vDisplayLine.setVisibility(i == displayInfoList.size() - 1 ? View.GONE : View.VISIBLE);

            llDisplayInfos.addView(view);
        }
    }
    /**
     * Replaces all padding, setting left, top and right to 0, and floors the dimension to whole
     * pixels; for example, 23.7 becomes 23.
     */
    private void updateViewPaddingBottom(View root, float bottomDimen) {

        if (root == null) {
            return;
        }

        root.setPadding(0, 0, 0, (int)Math.floor(bottomDimen));
    }
}
