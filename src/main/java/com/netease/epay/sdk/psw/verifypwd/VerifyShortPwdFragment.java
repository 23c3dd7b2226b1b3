/*
 * Shows the short grid-password screen as a mock dialog and starts the check as soon as the grid
 * reports a finished entry. It encodes the digits with DigestUtil.encode and the current top bus
 * before calling startCheck. Along the way it records tracking events when the screen is entered,
 * when input is finished and when forget-password is tapped, each tagged with the current bizType.
 * When the verifyPwd controller allows it, the title bar also offers a link that sends a
 * change-method event back to that controller.
 */
package com.netease.epay.sdk.psw.verifypwd;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.gridpwd.EpaySdkPasswordChangedListener;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.psw.R;
import com.netease.epay.sdk.psw.VerifyPwdController;

import java.util.HashMap;
import java.util.Map;

public class VerifyShortPwdFragment extends VerifyPwdBaseFragment implements IFullScreenDialogFragment, View.OnClickListener {

    GridPasswordView gpvShortInput;
    TextView tvTips;

    private void setVerifyChangeVisible(FragmentTitleBar titleBar) {
        // Nothing is shown when the title bar or its right text view is missing, when no verifyPwd
        // controller is registered, or when isSupportChangeWay is off, so the link appears only in
        // the supported case.
        if (titleBar == null || titleBar.getRightText() == null) return;
        VerifyPwdController controller = (VerifyPwdController) ControllerRouter.getController("verifyPwd");
        if (controller != null && controller.isSupportChangeWay) {
            titleBar.getRightText().show().setText("更换验证方式")
                    .setTextColor(getResources().getColor(R.color.epaysdk_v2_text_link))
                    .setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12)
                    .setOnClickListener(clickedView -> {
                        controller.deal(new BaseEvent("FC2603", "更换验证方式", getActivity()));
                    });
        }
    }

    EpaySdkPasswordChangedListener pwdListener = new EpaySdkPasswordChangedListener() {
        @Override
        public void onPwdChanged(boolean hasPwd, String pwd) {
            // When hasPwd is false the grid is not complete, so partial entries neither track nor
            // check; each report with hasPwd true tracks inputFinished and sends one encoded
            // check.
            if (hasPwd) {
                trackData("inputFinished");
                startCheck(DigestUtil.encode(pwd, ControllerRouter.getTopBus()));
            }

        }
    };
    private void trackData(String eventName) {
        Map<String, String> dataMap = new HashMap<>();
        // All three tracking events share this map shape: bizType comes from CoreData.biz with
        // false passed to getEpayNetReqVal, and both the category and the label are
        // validateShortPassword.
        dataMap.put("bizType", CoreData.biz.getEpayNetReqVal(false));
        DATrackUtil.trackEvent(eventName, "validateShortPassword","validateShortPassword", dataMap);
    }

    @Override
    int getLayoutRes() {
        return R.layout.epaysdk_frag_wallet_check_shorty;
    }

    @Override
    public void clearPwd() {
        gpvShortInput.clearPassword();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvForgetPwd) {
            trackData("findPasswordButtonClicked");
            ControllerRouter.route("resetPwd", getActivity(), ControllerJsonBuilder.getResetPwdJson(false, 1), ((VerifyPwdActivity) getActivity()).getResetPwdCallback());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackData("enter");
    }
    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = super.onCreateView(inflater, container, savedInstanceState);
        setVerifyChangeVisible((FragmentTitleBar) inflate.findViewById(R.id.ftb));
        gpvShortInput = (GridPasswordView) inflate.findViewById(R.id.et_payshorty_pwd);
        tvTips = (TextView) inflate.findViewById(R.id.tv);
        gpvShortInput.setOnPasswordChangedListener(pwdListener);
        // The grid's keyboard is raised automatically only in portrait; in landscape this view
        // leaves it closed.
        if (!UiUtil.isLandScape(getResources()))
            gpvShortInput.showKeyBoard();
        // A non-empty tips argument replaces the layout's default tip text; a null or empty one
        // leaves that text untouched.
        String tipString = getArguments().getString("tips");
        if (!TextUtils.isEmpty(tipString)) {
            tvTips.setText(tipString);
        }
        ((TextView) inflate.findViewById(R.id.tvForgetPwd)).setOnClickListener(this);

        return new MockDialogFragmentLayout(getActivity(), inflate);

    }
}
