/*
 * Shows a confirmation page with no input. The message depends on the stored appActive value. Each
 * tap on done submits challengeInfo.general through onVerifyRisk, set to "authVerify" or "confirm"
 * from the stored flag.
 */
package com.netease.epay.sdk.risk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.model.General;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.risk.R;

import org.json.JSONObject;

/**
 * The general risk check: the user confirms the operation (with an app of the wallet active, when
 * the server names one).
 */
public class RiskGeneralFragment extends RiskFragment {

    /**
     * Everything is stored in the arguments so it survives the fragment being recreated.
     */
    public static RiskGeneralFragment getInstance(boolean needConfirm, boolean isAuthVerify, String appActive) {
        RiskGeneralFragment fragment = new RiskGeneralFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("needConfirm", needConfirm);
        bundle.putBoolean("isAuthVerify", isAuthVerify);
        bundle.putString("appActive", appActive);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getChallengeType() {
        return "general";
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_risk_general, container, false);
        setupTitleBarAction((FragmentTitleBar) view.findViewById(R.id.ftb));
        setupRiskOtherAccount(view);
        // Missing arguments become an empty Bundle, which reads as isAuthVerify false and
        // appActive null.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        // General.hasAppActive's verdict on the stored string picks between the two messages.
        boolean appActive = General.hasAppActive(args.getString("appActive"));
        ((TextView) view.findViewById(R.id.tv_msg)).setText(getString(appActive ? R.string.epaysdk_risk_general_app : R.string.epaysdk_risk_general));
        view.findViewById(R.id.btn_done).setOnClickListener(v -> {
            JSONObject params = new JSONObject();
            JSONObject challengeInfo = new JSONObject();
            // For example, isAuthVerify true sends {"challengeInfo":{"general":"authVerify"}};
            // otherwise "confirm" is sent.
            LogicUtil.jsonPut(challengeInfo, "general", args.getBoolean("isAuthVerify") ? "authVerify" : "confirm");
            LogicUtil.jsonPut(params, "challengeInfo", challengeInfo);
            // There is no input to check, so every tap submits again.
            onVerifyRisk(params);
        });
        return new MockDialogFragmentLayout(getActivity(), view);
    }
}
