/*
 * Risk-check page where the user types a code sent by SMS (or voice) and submits it. onCreateView
 * makes the presenter once, binds the views, makes this fragment the send button's listener and
 * asks for the first send straight away. The fragment's sendSms() and verifySms() only forward to
 * the presenter. initSendSmsView takes back a send's outcome: the hint, the keyboard and whether
 * the countdown keeps running. Three argument keys set by getInstance drive the challenge type,
 * the no-SMS help text and the phone number shown.
 */
package com.netease.epay.sdk.risk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base.view.SmsErrorTextView;
import com.netease.epay.sdk.risk.R;
import com.netease.epay.sdk.risk.RiskController;
import com.netease.epay.sdk.risk.presenter.EpayRiskSmsPresenter;

/**
 * The risk check by a code sent by SMS (or voice) to the account's phone, the card's phone or
 * the login account.
 */
public class RiskSmsFragment extends RiskFragment implements SendSmsButton.ISendSmsListener, IFullScreenDialogFragment {

    /**
     * What the page needs from its presenter: start a send, and check a typed code.
     */
    public interface IRiskSmsPresenter {
        void sendSms();

        void verifySms(String code);
    }

    /**
     * Made in onCreateView only when still null, so a recreated view keeps the same presenter.
     */
    private IRiskSmsPresenter presenter;
    private EditText etInputSms;
    private TextView tvHint;
    private SendSmsButton btnSendSms;

    /**
     * All three values travel in the arguments Bundle, so they survive the fragment being
     * recreated.
     */
    public static RiskSmsFragment getInstance(boolean isQuickPayMobile, String riskType, String mobile) {
        RiskSmsFragment fragment = new RiskSmsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("epaysdk_sms_isquickpaymobile", isQuickPayMobile);
        bundle.putString("epaysdk_sms_mobile", mobile);
        bundle.putString("epaysdk_sms_riskType", riskType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /** Whether the code goes to the login account (URS) rather than a phone the wallet knows. */
    public boolean isUrsSms() {
        // True only for the riskType "ursTokenSms"; with no arguments, or any other type, the code
        // goes to a phone.
        return getArguments() != null && "ursTokenSms".equals(getArguments().getString("epaysdk_sms_riskType"));
    }

    public String getRiskAccountId() {
        RiskController c = controller();
        // Null while no RiskController is reachable.
        return c == null ? null : c.getRiskAccountId();
    }

    public String getDisplayAccountId() {
        RiskController c = controller();
        String display = c == null ? null : c.getRiskDisplayAccountId();
        // Falls back to the raw account id when the display id is null or empty; for example, a
        // display id of "" returns getRiskAccountId().
        return TextUtils.isEmpty(display) ? getRiskAccountId() : display;
    }

    @Override
    protected String getChallengeType() {
        // Defaults to "sms" both when there are no arguments and when the riskType key is absent.
        return getArguments() == null ? "sms" : getArguments().getString("epaysdk_sms_riskType", "sms");
    }

    /** After a send: the hint, whether to bring the keyboard up, whether the countdown runs on. */
    public void initSendSmsView(String hint, boolean showKeyBoard, boolean timerColding) {
        // Views may not exist yet, or any more, when a send result arrives, so each one is
        // null-checked.
        if (tvHint != null) {
            tvHint.setText(hint);
        }
        if (showKeyBoard && etInputSms != null) {
            forceShowKeyboard(etInputSms);
        }
        // A countdown still running is left alone; otherwise the cold time is reset so the user
        // can ask again.
        if (!timerColding && btnSendSms != null) {
            btnSendSms.resetColdTime();
        }
    }

    /**
     * Called as the send button's listener and forwarded to the presenter; does nothing before
     * onCreateView has made one.
     */
    @Override
    public void sendSms() {
        if (presenter != null) {
            presenter.sendSms();
        }
    }

    protected void verifySms(String sms) {
        if (presenter != null) {
            presenter.verifySms(sms);
        }
    }

    /**
     * A rejected code is cleared from the input before the parent's handling decides the result.
     */
    @Override
    public boolean interceptRiskError() {
        if (etInputSms != null) {
            etInputSms.setText("");
        }
        return super.interceptRiskError();
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (presenter == null) {
            presenter = new EpayRiskSmsPresenter(this);
        }
        View view = inflater.inflate(R.layout.epaysdk_frag_risk_sms, container, false);
        setupTitleBarAction((FragmentTitleBar) view.findViewById(R.id.ftb));
        setupRiskOtherAccount(view);
        etInputSms = view.findViewById(R.id.et_input_sms);
        tvHint = view.findViewById(R.id.tv_hint);
        btnSendSms = view.findViewById(R.id.btn_send_sms);
        // Must be set before the sendSms(true) call below, so that first send reaches this
        // fragment.
        btnSendSms.setListener(this);
        SmsErrorTextView errorTextView = view.findViewById(R.id.tv_receiving_sms_error);
        boolean quickPayMobile = getArguments() != null && getArguments().getBoolean("epaysdk_sms_isquickpaymobile");
        // Type 2 for the quick-pay card's phone, 1 for any other target; the help text changes
        // with it.
        errorTextView.setNoSmsType(quickPayMobile ? 2 : 1);
        errorTextView.setPhoneNum(getArguments() == null ? null : getArguments().getString("epaysdk_sms_mobile"));
        view.findViewById(R.id.btn_done).setOnClickListener(v -> {
            // Submitting is gated on the send button's isClick flag, not on the typed text; when
            // it is off, only the warning toast shows.
            if (!btnSendSms.isClick) {
                ToastUtil.show(getActivity(), R.string.epaysdk_verify_code_empty_warning);
                return;
            }
            verifySms(etInputSms.getText().toString());
        });
        // Sends the first code as soon as the view is built, with no tap from the user.
        btnSendSms.sendSms(true);
        return new MockDialogFragmentLayout(getActivity(), view);
    }
}
