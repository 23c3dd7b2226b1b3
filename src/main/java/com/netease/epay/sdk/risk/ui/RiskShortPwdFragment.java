/*
 * Collects the short payment password for a risk-verification step and submits it. When the grid
 * input completes, the password is digested, handed to handleInputCompleted, and, unless that call
 * consumes it, wrapped in one of two request layouts and passed to onVerifyRisk. The
 * forget-password link either opens a dialog offering a switch to face verification or routes to
 * the reset-password flow. The entered password is cleared after a reset-password result and on
 * every risk error. When face switching is allowed, the title bar also gets a face-verification
 * entry.
 */
package com.netease.epay.sdk.risk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.FrontConfigMap;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.gridpwd.EpaySdkPasswordChangedListener;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.R;
import com.netease.epay.sdk.risk.RiskController;

import org.json.JSONObject;

public class RiskShortPwdFragment extends RiskFragment implements IFullScreenDialogFragment, View.OnClickListener {
    private GridPasswordView gpvShortInput;

    /**
     * Called on every edit of the grid field; the tracking event fires whenever the content
     * becomes exactly one character, so clearing the field and typing again logs it again.
     */
    EpaySdkPasswordChangedListener pwdListener = new EpaySdkPasswordChangedListener() {
        @Override
        public void onPwdChanged(boolean isCompleted, String psw) {
            if (psw != null && psw.length() == 1) {
                trackData(null, "payPasswordInput", "input", null);
            }
            if (isCompleted) {
                // The raw password is replaced by its digest at this point, so
                // handleInputCompleted and the request only ever see the digested value; a true
                // return from handleInputCompleted means no request is sent.
                psw = DigestUtil.encode(psw, ControllerRouter.getTopBus());
                if (handleInputCompleted(psw)) return;

                JSONObject params = new JSONObject();
                // request layout depends on which submit interface is used
                if (shouldUseSecurityVerifySubmit()) {
                    LogicUtil.jsonPut(params, "challengeType", "payShortPassword");
                    JSONObject shortPwdValidItem = new JSONObject();
                    LogicUtil.jsonPut(shortPwdValidItem, "validContent", psw);
                    LogicUtil.jsonPut(params, "shortPwdValidItem", shortPwdValidItem);
                } else {
                    // build challengeInfo
                    JSONObject challengeInfo = new JSONObject();
                    LogicUtil.jsonPut(challengeInfo, "payShortPassword", psw);
                    LogicUtil.jsonPut(params, "challengeInfo", challengeInfo);
                }

                onVerifyRisk(params);
            }
        }
    };

    /**
     * Default message for the switch-verify dialog; handleForgetPassword overwrites it for the
     * lifetime of this instance when the front config holds a non-empty value.
     */
    private String TIPS = "1. 若忘记支付密码，请登录示例支付APP找回支付密码；\n2. 如果对支付账号身份信息存在疑问请登录示例支付APP自动申诉，或者联系电话客服400-0000000。";

    @Override
    protected String getSubmitResultUrl() {
        // Uses the risk controller's URL when one is registered under "risk", otherwise the
        // inherited one.
        RiskController controller = (RiskController) ControllerRouter.getController("risk");
        if (controller == null) {
            return super.getSubmitResultUrl();
        }
        return controller.getSubmitResultUrl();
    }

    private void handleForgetPassword() {
        // The config override is applied before the dialog is built, so getMsg in
        // showSwitchVerifyDialog returns the configured text.
        FrontConfigMap frontConfigMap = BaseData.frontConfigMap;
        if (frontConfigMap != null && !TextUtils.isEmpty(frontConfigMap.FORGET_SHORT_PWD_KEY))
            TIPS = BaseData.frontConfigMap.FORGET_SHORT_PWD_KEY;
        // The dialog is offered only when both conditions hold; in every other case the
        // reset-password flow starts directly.
        if (isVerifyOtherAccount() && allowSwitchVerifyItem2FaceDetect()) {
            // show switch verify dialog
            showSwitchVerifyDialog();
        } else {
            handleNormalForgetPassword();
        }
    }

    @Override
    protected void handleNormalForgetPassword() {
        ControllerCallback callback = new ControllerCallback() {

            @Override
            public void dealResult(ControllerResult result) {
                // Whatever the reset-password result, the grid is emptied so the user types the
                // password again.
                gpvShortInput.clearPassword();
            }

        };
        ControllerRouter.route("resetPwd", getActivity(),
                ControllerJsonBuilder.getResetPwdJson(false, 1), callback);
    }

    @Override
    public boolean interceptRiskError() {
        // Clears the input on every risk error before deciding; the error counts as handled if the
        // base class handles it or an other-account verification is in progress.
        gpvShortInput.clearPassword();
        return super.interceptRiskError() || isVerifyOtherAccount();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvForgetPwd) {
            trackData(null, "passwordForget", "click", null);
            handleForgetPassword();
        }
    }

    public static RiskShortPwdFragment newInstance() {
        return new RiskShortPwdFragment();
    }

    @Override
    protected void setupTitleBarAction(FragmentTitleBar titleBar) {
        super.setupTitleBarAction(titleBar);
        // The face-verification entry is added only when switching is allowed; otherwise the title
        // bar keeps the setup from the base class.
        if (allowSwitchVerifyItem2FaceDetect()) {
            titleBar.getRightText().show().
                    setText("人脸验证").
                    setTextColor(getResources().getColor(R.color.epaysdk_v2_text_link)).
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12).
                    setOnClickListener(v -> switchToFace());
        }
    }

    protected void showSwitchVerifyDialog() {
        // show switch verify dialog
        TwoButtonMessageFragment.ITwoBtnFragCallback callback = new TwoButtonMessageFragment.ITwoBtnFragCallback() {
            @Override
            public String getMsg() {
                return TIPS;
            }

            @Override
            public void rightClick() {
                // With no risk controller registered, the right button does not start face
                // verification.
                RiskController riskController = (RiskController) ControllerRouter.getController("risk");
                if (riskController != null) {
                    RiskController.switchToFace(getActivity(), getChallengeType(), riskController.getRiskAccountId());
                }
            }

            @Override
            public String getRight() {
                return "切换人脸验证";
            }
        };
        // The dialog is shown under the tag "forgetPassword".
        LogicUtil.showFragmentKeepAll(TwoButtonMessageFragment.getInstance(callback), "forgetPassword", getActivity());
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_risk_short_pwd, null);
        setupTitleBarAction((FragmentTitleBar) view.findViewById(R.id.ftb));
        gpvShortInput = (GridPasswordView) view.findViewById(R.id.et_payshorty_pwd);
        gpvShortInput.setOnPasswordChangedListener(pwdListener);

        // The soft keyboard is raised automatically only in portrait orientation.
        if (!UiUtil.isLandScape(getResources())) {
            gpvShortInput.showKeyBoard();
        }

        TextView tvForgetPwd = (TextView) view.findViewById(R.id.tvForgetPwd);
        tvForgetPwd.setOnClickListener(this);

        setupRiskOtherAccount(view);
        // For other-account verification the link text changes, and a click may open the switch
        // dialog instead of the reset flow.
        if (isVerifyOtherAccount()) {
            tvForgetPwd.setText("遇到问题?");
        }

        return new MockDialogFragmentLayout(getActivity(), view);
    }

    @Override
    protected String getChallengeType() {
        return "payShortPassword";
    }
}
