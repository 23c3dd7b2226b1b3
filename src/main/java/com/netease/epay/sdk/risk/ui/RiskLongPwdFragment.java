/*
 * Asks for the long payment password. The text is encoded with the top bus when done is tapped. It
 * is then offered to handleInputCompleted or, when no other page takes it, submitted as
 * challengeInfo.payPassword. A refused answer clears the field while the default failure handling
 * still runs.
 */
package com.netease.epay.sdk.risk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.R;

import org.json.JSONObject;

/**
 * The risk check by the (long) payment password.
 */
public class RiskLongPwdFragment extends RiskFragment implements IFullScreenDialogFragment {
    /**
     * Kept as a field so interceptRiskError can clear it. It is null until onCreateView has run,
     * which is why that method checks for null.
     */
    private EditText etPwd;

    public static RiskLongPwdFragment newInstance() {
        return new RiskLongPwdFragment();
    }

    @Override
    protected String getChallengeType() {
        return "payPassword";
    }

    @Override
    public boolean interceptRiskError() {
        // The field is emptied first so the retry starts blank. Returning the base value (false)
        // still lets the default failure handling run.
        if (etPwd != null) {
            etPwd.setText("");
        }
        return super.interceptRiskError();
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_risk_long_pwd, container, false);
        setupTitleBarAction((FragmentTitleBar) view.findViewById(R.id.ftb));
        setupRiskOtherAccount(view);
        etPwd = view.findViewById(R.id.et_long_pwd);
        view.findViewById(R.id.btn_done).setOnClickListener(v -> {
            // The password is encoded before either path, so neither handleInputCompleted nor the
            // submit gets the plain text.
            String pwd = DigestUtil.encode(etPwd.getText().toString(), ControllerRouter.getTopBus());
            // The base version returns false. A page that takes the input elsewhere returns true
            // and no risk submit is sent.
            if (handleInputCompleted(pwd)) {
                return;
            }
            JSONObject params = new JSONObject();
            JSONObject challengeInfo = new JSONObject();
            LogicUtil.jsonPut(challengeInfo, "payPassword", pwd);
            LogicUtil.jsonPut(params, "challengeInfo", challengeInfo);
            onVerifyRisk(params);
        });
        // The keyboard is forced up as soon as the view is built, so typing can start without a
        // tap.
        forceShowKeyboard(etPwd);
        return new MockDialogFragmentLayout(getActivity(), view);
    }
}
