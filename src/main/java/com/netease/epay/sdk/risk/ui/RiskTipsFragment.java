/*
 * Shows a risk notice in a dialog and lets the user either abort or continue verification.
 * getInstance stores the token and message in the fragment arguments; onCreate reads them back,
 * and onCreateView shows the message. The left button dismisses the dialog and reports a user
 * abort to the risk controller. Any other click submits the token as challengeInfo.riskNotice
 * through onVerifyRisk. onStart fixes the dialog width at 300dp.
 */
package com.netease.epay.sdk.risk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.R;
import com.netease.epay.sdk.risk.RiskController;

import org.json.JSONException;
import org.json.JSONObject;

public class RiskTipsFragment extends RiskFragment implements View.OnClickListener {

    private static final String KEY_RISK_TOKEN = "riskToken";
    private static final String KEY_RISK_NOTICE_MSG = "riskNoticeMsg";
    private String riskToken;
    private String riskNoticeMsg;

    /**
     * Values travel in the arguments Bundle rather than in fields, so they are restored when the
     * fragment is recreated.
     */
    public static RiskTipsFragment getInstance(String riskToken, String riskNoticeMsg) {
        RiskTipsFragment riskTipsFragment = new RiskTipsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_RISK_TOKEN, riskToken);
        bundle.putString(KEY_RISK_NOTICE_MSG, riskNoticeMsg);
        riskTipsFragment.setArguments(bundle);
        return riskTipsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, both fields stay null.
        if (bundle != null) {
            riskToken = bundle.getString(KEY_RISK_TOKEN);
            riskNoticeMsg = bundle.getString(KEY_RISK_NOTICE_MSG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_risk_tips, null);
        TextView msg = (TextView) view.findViewById(R.id.tv_msg);
        msg.setText(riskNoticeMsg);
        Button cancelBtn = (Button) view.findViewById(R.id.btn_left);
        Button openBtn = (Button) view.findViewById(R.id.btn_right);
        cancelBtn.setOnClickListener(this);
        openBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_left) {
            // Dismisses first, then reports the abort only if a risk controller is registered
            // under "risk".
            dismissAllowingStateLoss();
            RiskController controller = (RiskController) ControllerRouter.getController("risk");
            if (controller != null) {
                controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT));
            }
        } else {
            // Only the two buttons have this listener, so this branch handles the right (continue)
            // button.
            try {
                JSONObject params = new JSONObject();
                JSONObject challengeInfo = new JSONObject();
                // putOpt skips a null token, so the request can go out as {"challengeInfo":{}}; a
                // JSONException is reported with code "EP0303" and nothing is submitted.
                challengeInfo.putOpt("riskNotice", riskToken);
                params.put("challengeInfo", challengeInfo);
                onVerifyRisk(params);
            } catch (JSONException ex) {
                ExceptionUtil.handleException(ex, "EP0303");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both the dialog and its window are checked because the size can only be set on an
        // existing window.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(UiUtil.dp2px(getContext(), 300), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
