/*
 * sendSms must succeed before verifySms: the send's answer sets attach, which verifySms puts next
 * to the typed code. The verification goes to PayingActivity.baseVerifyResult as its first
 * argument, with null as the second.
 */
package com.netease.epay.sdk.pay.presenter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.pay.ui.VerifySmsFragment;
import com.netease.epay.sdk.risk.ui.RiskSmsFragment;

import org.json.JSONObject;

/**
 * The SMS step of the cashier's verification: sends the code to the payer's phone, then hands the
 * typed code with the send's attach to the cashier's verification.
 */
public class EpayVerifySmsPresenter implements RiskSmsFragment.IRiskSmsPresenter {
    private final VerifySmsFragment frag;
    /**
     * Null until a send succeeds. A later send replaces it, so verification always uses the latest
     * send's attach.
     */
    private String attach;

    public EpayVerifySmsPresenter(VerifySmsFragment frag) {
        this.frag = frag;
    }

    @Override
    public void sendSms() {
        JSONObject params = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(params, "smsType", "pay");
        // quickPayId is added only when the current chooser is a card; balance and other methods
        // send without it.
        if (PayData.nowPayChooser instanceof com.netease.epay.sdk.base.model.Card) {
            LogicUtil.jsonPut(params, "quickPayId", ((com.netease.epay.sdk.base.model.Card) PayData.nowPayChooser).getBankQuickPayId());
        }
        // This callback overrides only success.
        HttpClient.startRequest("send_auth_code.htm", params, false, frag.getActivity(), new NetCallback<JSONObject>() {
            @Override
            public void success(FragmentActivity activity, JSONObject result) {
                // A null result or a missing attach leaves attach null; the sent-state view is
                // updated either way.
                attach = result == null ? null : result.optString("attach", null);
                frag.initSendSmsView("验证码已发送", true, true);
            }
        });
    }

    @Override
    public void verifySms(String code) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "authCode", code);
        LogicUtil.jsonPut(json, "attach", attach);
        if (frag.getActivity() instanceof PayingActivity) {
            ((PayingActivity) frag.getActivity()).baseVerifyResult(json, null);
        }
    }
}
