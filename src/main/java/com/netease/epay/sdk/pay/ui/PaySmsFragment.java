/*
 * Pays with an SMS code. onCreateView wires the send button to this fragment and starts a send at
 * once. sendSms asks the server for a "pay" code and keeps the returned attach. pay() puts the
 * typed code and that attach into a JSON object for PayingActivity.baseVerifyResult. The attach is
 * state shared between sending and paying: each successful send replaces it, so the code typed
 * must come from the latest send. Clearing the field after each pay response lets the user type
 * again after a wrong code.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.R;

import org.json.JSONObject;

/**
 * Pay screen verified by an SMS code sent to the card's (or account's) phone: the code and the
 * send's attach go to the cashier's verification when the user pays.
 */
public class PaySmsFragment extends PayFragment implements SendSmsButton.ISendSmsListener {
    /**
     * Bundle key under which getInstance stores whether the paying card came from the chooser.
     */
    private static final String KEY_FROM_CHOSEN = "isPayingCardFromChosen";
    private EditText etSms;
    private TextView tvHint;
    private SendSmsButton btnSend;
    /**
     * Set from the answer of the last successful send_auth_code.htm and sent back with the code.
     * It stays null until a send succeeds.
     */
    private String attach;

    public static PaySmsFragment getInstance(boolean isPayingCardFromChosen) {
        PaySmsFragment fragment = new PaySmsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_FROM_CHOSEN, isPayingCardFromChosen);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void sendSms() {
        JSONObject params = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(params, "smsType", "pay");
        // The quick-pay id is added only when the current choice is a Card, so the code goes to
        // that card's phone. For any other choice the request carries just the biz type and
        // smsType "pay".
        if (PayData.nowPayChooser instanceof Card) {
            LogicUtil.jsonPut(params, "quickPayId", ((Card) PayData.nowPayChooser).getBankQuickPayId());
        }
        HttpClient.startRequest("send_auth_code.htm", params, false, getActivity(), new NetCallback<JSONObject>() {
            @Override
            public void success(FragmentActivity activity, JSONObject result) {
                // A null result, or an answer without "attach", leaves attach null instead of
                // keeping the value from an earlier send.
                attach = result == null ? null : result.optString("attach", null);
                if (tvHint != null) {
                    tvHint.setText("验证码已发送");
                }
            }
        });
    }

    @Override
    void pay() {
        // A missing view counts as an empty code, which shows the toast and sends nothing.
        String code = etSms == null ? null : etSms.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(getActivity(), "请输入短信验证码");
            return;
        }
        super.pay();
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "authCode", code);
        // The attach of the send that produced the code goes with it, so a code typed from an
        // older SMS no longer matches after a resend.
        LogicUtil.jsonPut(json, "attach", attach);
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).baseVerifyResult(json, null);
        }
    }

    @Override
    public void payResponse(Boolean initSuccess) {
        super.payResponse(initSuccess);
        if (etSms != null) {
            etSms.setText("");
        }
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootV = inflater.inflate(R.layout.epaysdk_frag_paysms, null);
        method = Method.PaySms;
        etSms = rootV.findViewById(R.id.et_input_sms);
        tvHint = rootV.findViewById(R.id.tv_sms_hint);
        btnSend = rootV.findViewById(R.id.btn_send_sms);
        // The listener is set before the send below, so the button's send request reaches this
        // fragment's sendSms.
        btnSend.setListener(this);
        initView(rootV);
        // The code is sent as soon as the page opens, before the user taps anything.
        btnSend.sendSms(true);
        return new MockDialogFragmentLayout(getActivity(), rootV);
    }
}
