/*
 * Base page for entering an SMS or voice verification code. newInstance chooses the full-page or
 * bottom-dialog subclass and stores the arguments. onCreate reads those arguments and picks a
 * presenter, and onViewCreated binds the views, using presenter.label() for the texts and
 * auto-sending an SMS when allowed. The send button's sendSms and the done button both delegate to
 * the presenter. initSendSmsView and verifyFail let the page be updated after a send or a failed
 * check. closeClick reports a user abort to the "verifySms" controller and is shared with
 * VerifySmsActivity's back handling.
 */
package com.netease.epay.sdk.sms;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base.view.SmsErrorTextView;
import com.netease.epay.sdk.base.view.TitleBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.psw.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 短信验证Fragment
 */

public class VerifySmsFragment extends VerifyFragment implements SendSmsButton.ISendSmsListener, View.OnClickListener {

    private String mobile;
    private boolean isVoice;
    private String quickPayId;
    /**
     * Assigned in onCreate. onInitTitleView and onViewCreated call label() on it without a null
     * check, so onCreate must run first.
     */
    protected IVerifySmsPresenter presenter;
    private EditText etInputSms;
    private TextView tvTips;
    private TextView tvHint;
    private SendSmsButton btnSendSms;
    protected SmsErrorTextView errorTextView;

    /**
     * VerifySmsActivity calls this with a null view, so the body must not touch its argument.
     */
    protected View.OnClickListener closeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            trackData(null, "back", "click", null);
            dismissAllowingStateLoss();
            VerifySmsController controller = (VerifySmsController) ControllerRouter.getController("verifySms");
            if (controller != null) {
                controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, getActivity()));
            } else {
                ExitUtil.failCallback("FC0000", "用户手动退出该业务");
            }
        }
    };

    public static VerifySmsFragment newInstance(boolean isFullPage, String mobile, String uuid, String title, String tips, boolean isVoice, String quickPayId, String businessType) {
        // The subclass chosen here also decides whether trackData records anything.
        VerifySmsFragment frag = isFullPage ? new VerifySmsFullPageFragment() : new VerifySmsBottomDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mobile", mobile);
        bundle.putString("uuid", uuid);
        bundle.putString(VerifySmsActivity.TITLE, title);
        bundle.putString(VerifySmsActivity.TIPS, tips);
        bundle.putBoolean("isVoice", isVoice);
        bundle.putString("quickPayId", quickPayId);
        bundle.putString("businessType", businessType);
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Sets the input hint and the notice text, and can raise the keyboard. The send button's
     * cooldown is reset only when timerColding is false.
     */
    public void initSendSmsView(String smsHint, CharSequence hint, boolean showKeyBoard, boolean timerColding) {
        etInputSms.setHint(smsHint);
        tvHint.setText(hint);
        if (showKeyBoard) {
            forceShowKeyboard(etInputSms);
        }
        if (!timerColding && btnSendSms != null) {
            btnSendSms.resetColdTime();
        }
    }

    protected int layoutRes() {
        return R.layout.epaysdk_frag_verify_sms;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_done) {
            String captcha = etInputSms.getText().toString();
            // Verification is blocked, with the empty-code warning, while the send button's
            // isClick is false. The captcha text itself is not checked here.
            if (!btnSendSms.isClick) {
                ToastUtil.show(getActivity(), R.string.epaysdk_verify_code_empty_warning);
                return;
            }
            trackData(null, "finishButton", "click", null);
            // A missing presenter shows a generic toast and uploads EP0605_P instead of verifying.
            if (presenter != null) {
                presenter.verifySms(captcha);
            } else {
                ToastUtil.show(getActivity(), "出错了");
                ExceptionUtil.uploadSentry("EP0605_P");
            }

        } else if (v == errorTextView) {
            trackData(null, "notReceived", "click", null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mobile = getArguments().getString("mobile");
            isVoice = getArguments().getBoolean("isVoice");
            quickPayId = getArguments().getString("quickPayId");
        }
        // Wallet-balance pay wins over isVoice. Otherwise, for example, isVoice true with
        // quickPayId "88" gives VerifyQuickVoicePresenter, and an empty quickPayId gives
        // VerifyVoicePresenter.
        VerifySmsController controller = (VerifySmsController) ControllerRouter.getController("verifySms");
        if (controller != null && controller.isCbgWalletBalancePay) {
            presenter = new VerifyECardPayPresenter(this);
        } else if (isVoice) {
            presenter = TextUtils.isEmpty(quickPayId) ? new VerifyVoicePresenter(this) : new VerifyQuickVoicePresenter(this);
        } else {
            presenter = TextUtils.isEmpty(quickPayId) ? new VerifySmsPresenter(this) : new VerifyQuickSmsPresenter(this);
        }
        trackData(null, null, "enter", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with a null parent, so the layout's root parameters are not applied
        // from a container.
        View view = inflater.inflate(layoutRes(), null);
        onInitTitleView(view);
        return view;
    }

    protected TitleBar onInitTitleView(View view) {
        TitleBar titleBar = (TitleBar) view.findViewById(titleBarId());
        if (titleBar != null) {
            // presenter must already be set, because the title embeds its label.
            titleBar.setTitle(getString(R.string.epaysdk_input_xx, presenter.label()));
            titleBar.setCloseListener(closeClick);
        }
        return titleBar;
    }

    /**
     * Subclasses can point this at a title bar with another id. A missing view only skips the
     * title setup.
     */
    protected int titleBarId() {
        return R.id.ftb;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etInputSms = (EditText) view.findViewById(R.id.et_input_sms);
        btnSendSms = (SendSmsButton) view.findViewById(R.id.btn_send_sms);
        tvTips = (TextView) view.findViewById(R.id.tv);
        tvHint = (TextView) view.findViewById(R.id.tv_hint);
        Button btnDone = (Button) view.findViewById(R.id.btn_done);
        // This placeholder hint stays until initSendSmsView replaces it.
        etInputSms.setHint("请先获取验证码");
        tvHint.setText(getString(R.string.epaysdk_xx_will_send2_xx, presenter.label(), mobile));
        tvTips.setText(getString(R.string.epaysdk_input_xx_2verify_id, presenter.label()));
        btnDone.setText(R.string.epaysdk_ok);
        btnSendSms.setListener(this);
        tvHint.setVisibility(View.VISIBLE);
        btnDone.setOnClickListener(this);
        // Ties the done button's state to the text in the code input.
        new EditBindButtonUtil(btnDone).addEditText(etInputSms);
        etInputSms.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Fires when text is inserted at position 0 with nothing replaced. Typing "1" into
                // an empty field gives start 0 and before 0, so it is tracked, while the second
                // digit has start 1 and is not.
                if (start == 0 && before == 0) {
                    trackData(null, "codeInput", "input", null);
                }
            }
        });

        // A non-empty tips argument replaces the default text. The arguments must be non-null
        // here.
        String tips = getArguments().getString(VerifySmsActivity.TIPS);
        if (!TextUtils.isEmpty(tips)) {
            tvTips.setText(tips);
        }
        errorTextView = (SmsErrorTextView) view.findViewById(R.id.tv_receiving_sms_error);
        // 语音验证码和短信验证码的布局不一样
        if (isVoice) {
            // The voice page replaces the hint with the free-phone call text and hides the
            // not-received link.
            tvHint.setText(getString(R.string.epaysdk_ne_freephone_call_xx, mobile));
            errorTextView.setVisibility(View.GONE);
        } else {
            // Subclasses can return false so that the user triggers the first SMS.
            if (autoSendSms()) {
                btnSendSms.sendSms(true);
            }
            // 1：普通短信，2：快捷支付短信
            errorTextView.setNoSmsType(TextUtils.isEmpty(quickPayId) ? 1 : 2);
            errorTextView.setPhoneNum(mobile);
        }
        errorTextView.setOuterOnClickListener(this);
    }

    /**
     * Hook that lets subclasses turn off the automatic first SMS.
     */
    protected boolean autoSendSms() {
        return true;
    }

    @Override
    public void sendSms() {
        // The click is tracked even when the presenter is missing.
        trackData(null, "getCodeButton", "click", null);
        if (presenter != null) {
            presenter.sendSms();
        } else {
            ToastUtil.show(getActivity(), "出错了");
            // A missing presenter shows a generic toast and uploads EP0606_P.
            ExceptionUtil.uploadSentry("EP0606_P");
        }
    }

    @Override
    public void verifyFail(NewBaseResponse response) {
        // A failed verification clears the input, whatever the response says.
        etInputSms.setText("");
    }

    public void trackData(String clickElement, String clickName, String usrAct, Map<String, String> extraParams) {
        // Only the full-page subclass records events. A map passed in as extraParams gets
        // "isRealName" added to it in place.
        if (this instanceof VerifySmsFullPageFragment) {
            Map<String, String> trackParams = extraParams == null ? new HashMap<>() : extraParams;
            trackParams.put("isRealName", String.valueOf(BaseData.isRealName()));
            EpayDaTrackUtil.trackEvent("payPasswordFind", "codeVerify", clickElement, clickName, usrAct, trackParams);
        }
    }

    /**
     * Each presenter sends and checks the code and supplies the label and title used in the page
     * texts.
     */
    interface IVerifySmsPresenter {
        void verifySms(String captcha);

        void sendSms();

        String label();

        String title();
    }
}
