/*
 * Shows a fingerprint screen for a risk challenge and starts fingerprint authentication while the
 * view is created. A successful scan is RSA-encrypted together with the session id and submitted
 * as a payFingerPrint challenge. Several events swap in RiskShortPwdFragment and stop the scanner:
 * authentication failing to start, an invalid key, a risk error, or a tap on the switch button.
 * onDestroy also stops the scanner.
 */
package com.netease.epay.sdk.risk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RSA;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.R;

import org.json.JSONObject;

public class RiskFpFragment extends RiskFragment implements View.OnClickListener, FingerPrintHelper.SimpleAuthenticationCallback, IFullScreenDialogFragment {

    protected Button bntSwitchPwd;
    protected FingerPrintHelper fingerPrintHelper;

    public static RiskFpFragment newInstance() {
        return new RiskFpFragment();
    }

    @Override
    public boolean interceptRiskError() {
        // The switch to the short password happens first, and the parent's answer is still
        // returned unchanged.
        useShortPwdVerfiy();
        return super.interceptRiskError();
    }

    @Override
    public void onAuthenticationFail(boolean keyInvalid) {
        // Only an invalid key leads to the password screen. Other failures are ignored here.
        if (keyInvalid) {
            useShortPwdVerfiy();
        }
    }

    @Override
    public void onAuthenticationSucceeded(String realFp) {
        JSONObject json = new JSONObject();
        JSONObject challengeInfo = new JSONObject();
        // The fingerprint value is joined with the top bus session id before encryption, so the
        // encrypted value carries that session id.
        String value = RSA.encode(BaseData.getPK(), realFp + ControllerRouter.getTopBus().sessionId);
        // handleInputCompleted gets the first chance at the value. If it returns true, no
        // challenge is sent from here.
        if (handleInputCompleted(value)) {
            return;
        }

        LogicUtil.jsonPut(challengeInfo, "payFingerPrint", value);
        LogicUtil.jsonPut(json, "challengeInfo", challengeInfo);
        // The payload has the form {"challengeInfo":{"payFingerPrint":value},"encryptType":"RSA2"}
        // when it reaches onVerifyRisk.
        LogicUtil.jsonPut(json, "encryptType", "RSA2");
        onVerifyRisk(json);
    }

    @Override
    public void onClick(View v) {
        useShortPwdVerfiy();
    }

    @Override
    public void onDestroy() {
        if (fingerPrintHelper != null) {
            fingerPrintHelper.stopAuthenticate();
        }
        super.onDestroy();
    }

    /**
     * This relies on fingerPrintHelper already being set, as onCreateView does before any of its
     * own calls here.
     */
    protected void useShortPwdVerfiy() {
        LogicUtil.showFragmentInActivity(RiskShortPwdFragment.newInstance(), getActivity());
        fingerPrintHelper.stopAuthenticate();
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MockDialogFragmentLayout root;
        View contentView = inflater.inflate(R.layout.epaysdk_frag_risk_fingerprint, null);
        setupTitleBarAction((FragmentTitleBar) contentView.findViewById(R.id.ftb));
        bntSwitchPwd = (Button) contentView.findViewById(R.id.bntSwitchPwd);
        bntSwitchPwd.setOnClickListener(this);
        fingerPrintHelper = new FingerPrintHelper(getActivity().getApplicationContext());
        fingerPrintHelper.setPurpose(2);
        // The callback must be registered before authenticate() so that success and failure reach
        // this fragment.
        fingerPrintHelper.setCallback(this);
        // A false result means scanning could not start. Returning null then leaves this fragment
        // without a view while the password fragment takes over.
        if (fingerPrintHelper.authenticate()) {
            root = new MockDialogFragmentLayout(getActivity(), contentView);
            adjustFPLayout(root);
        } else {
            useShortPwdVerfiy();
            return null;
        }
        return root;
    }

}
