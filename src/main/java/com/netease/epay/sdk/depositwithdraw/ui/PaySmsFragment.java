/*
 * Builds the SMS code screen, then picks the deposit or withdraw SMS presenter by biz type and
 * lets it set up the hint and send button. Sending goes from the button through sendSms to the
 * presenter; paying reads the typed code and hands it to the presenter, whose answer comes back
 * through payResponse.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.depositwithdraw.presenter.DepositPaySmsPresenter;
import com.netease.epay.sdk.depositwithdraw.presenter.WithdrawPaySmsPresenter;
import com.netease.epay.sdk.wallet.R;

/**
 * Deposit/withdraw pay step confirmed by an SMS code: the bank's code for a deposit, the account
 * mobile's code for a withdraw.
 */
public class PaySmsFragment extends PayFragment implements IPaySms, SendSmsButton.ISendSmsListener {
    private EditText etSms;
    private TextView tvHint;
    private SendSmsButton btnSend;
    private boolean isBankSend;
    private IPaySmsPresenter smsPresenter;

    /**
     * Implemented by the deposit and withdraw SMS presenters; pay takes the typed SMS code.
     */
    public interface IPaySmsPresenter {
        void init();

        void sendSms();

        void pay(String payPwd);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootV = inflater.inflate(R.layout.epaysdk_frag_paysms, null);
        etSms = rootV.findViewById(R.id.et_input_sms);
        tvHint = rootV.findViewById(R.id.tv_sms_hint);
        btnSend = rootV.findViewById(R.id.btn_send_sms);
        btnSend.setListener(this);
        initView(rootV);
        // Biz type 2 is a deposit; init runs only after the views are bound, so the view callbacks
        // it can reach find them set.
        smsPresenter = CoreData.biz.type() == 2 ? new DepositPaySmsPresenter(this) : new WithdrawPaySmsPresenter(this);
        smsPresenter.init();
        return rootV;
    }

    @Override
    public void setIsBankSend(boolean isBankSend) {
        this.isBankSend = isBankSend;
    }

    @Override
    public void initSendSmsView(boolean clickable, CharSequence text) {
        if (tvHint != null) {
            tvHint.setText(text);
        }
        // A button that is not to be clickable has its cold time reset; a clickable one is left as
        // it is.
        if (!clickable && btnSend != null) {
            btnSend.resetColdTime();
        }
    }

    @Override
    public void clickSendSmsButton() {
        if (btnSend != null) {
            btnSend.sendSms(true);
        }
    }

    @Override
    public void sendSms() {
        if (smsPresenter != null) {
            smsPresenter.sendSms();
        }
    }

    @Override
    void pay() {
        String code = etSms == null ? null : etSms.getText().toString();
        // An empty or missing code stops here with a toast and no request.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(getActivity(), "请输入短信验证码");
            return;
        }
        // Disabled before the request so a second tap can't send the code twice.
        if (btnPay != null) {
            btnPay.setEnabled(false);
        }
        smsPresenter.pay(code);
    }

    @Override
    public void payResponse(Boolean isSuccess) {
        super.payResponse(isSuccess);
        // A failed pay empties the code field for the next code.
        if (etSms != null && !isSuccess) {
            etSms.setText("");
        }
    }
}
