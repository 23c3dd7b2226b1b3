/*
 * Shows a full-screen password check for a URS login as one risk-verification step. onCreateView
 * inflates the layout, runs the base class's other-account setup, and then wires the title bar,
 * the password field, the confirm button and the forget-password link. The view is wrapped in a
 * MockDialogFragmentLayout. Confirm sends the typed password through the "verifyUrs" route, using
 * the account id held by the "risk" controller. On success, a JSON object of challengeType
 * "ursToken" is built from the returned loginId and loginToken and handed to onVerifySuccess.
 */
package com.netease.epay.sdk.risk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.netease.epay.sdk.base.qconfig.SwitchAccountConfig;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.R;
import com.netease.epay.sdk.risk.RiskController;

import org.json.JSONObject;

public class RiskUrsLoginPwdFragment extends RiskFragment implements IFullScreenDialogFragment {

    private EditText etLongPwd;

    /**
     * Uses the mail URL from SwitchAccountConfig when it is non-null. Otherwise it falls back to
     * the fixed retrieve-password page.
     */
    private String getUrsRetrievePwdUrl() {
        SwitchAccountConfig config = SwitchAccountConfig.query();
        return config.getMailUrl() == null ? "https://reg.163.com/getpasswd/RetakePassword.jsp" : config.getMailUrl();
    }

    public static RiskUrsLoginPwdFragment newInstance() {
        return new RiskUrsLoginPwdFragment();
    }

    private void riskVerify(String pwd) {
        // The "risk" controller must already be registered, because its account id is read without
        // a null check.
        RiskController controller = (RiskController) ControllerRouter.getController("risk");
        ControllerRouter.route("verifyUrs", getActivity(), ControllerJsonBuilder.getUrsVerifyPwdJson(controller.getRiskAccountId(), pwd), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // Only a successful result is handled, and a failed result is ignored in this
                // callback.
                if (result.isSuccess) {
                    JSONObject token = new JSONObject();
                    LogicUtil.jsonPut(token, "challengeType", "ursToken");
                    // loginId and loginToken are copied with opt, so a missing key is passed on as
                    // whatever opt returns and does not throw.
                    LogicUtil.jsonPut(token, "loginId", result.otherParams.opt("loginId"));
                    LogicUtil.jsonPut(token, "loginToken", result.otherParams.opt("loginToken"));
                    onVerifySuccess(token);
                }
            }
        });
    }

    private void setupView(View rootView) {
        setupTitleBarAction((FragmentTitleBar) rootView.findViewById(R.id.ftb));
        etLongPwd = (EditText) rootView.findViewById(R.id.et_token);
        ((Button) rootView.findViewById(R.id.btn_riskverify_token_c)).setOnClickListener(v -> {
            // The field text is sent as typed, with no local length or emptiness check.
            riskVerify(etLongPwd.getText().toString());
        });
        rootView.findViewById(R.id.tvForgetPwd).setOnClickListener(v -> {
            String ursRetrievePwdUrl = getUrsRetrievePwdUrl();
            WebViewActivity.launch(getContext(), ursRetrievePwdUrl);
        });

        // The keyboard is raised once the views are wired, so the user can type the password
        // straight away.
        forceShowKeyboard(etLongPwd);
    }

    @Override
    protected String getSubmitResultUrl() {
        // The base RiskFragment uses this path when it submits the verification result.
        return "security_validate.htm";
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.epaysdk_frag_risk_urs_pwd, container, false);
        setupRiskOtherAccount(rootView);
        setupView(rootView);
        return new MockDialogFragmentLayout(getActivity(), rootView);
    }
}
