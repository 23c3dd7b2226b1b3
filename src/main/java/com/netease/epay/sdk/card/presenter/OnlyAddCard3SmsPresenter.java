/*
 * Signs the card with the typed code through sign_card.htm and records the call. It then passes
 * the signed card's id to the activity when that activity implements IShortPwdConfig.
 */
package com.netease.epay.sdk.card.presenter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.SignCardData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_card.biz.IShortPwdConfig;
import com.netease.epay.sdk.card.ui.OnlyAddCard3Fragment;

/**
 * The code step of adding a card: the typed code signs the card; the signed card goes on to the
 * host's password step (IShortPwdConfig.setShortPwd). A refused code shows the server's message
 * and clears the input.
 */
public class OnlyAddCard3SmsPresenter extends AddCard3SmsBasePresenter {

    public OnlyAddCard3SmsPresenter(OnlyAddCard3Fragment host) {
        super(host);
    }

    @Override
    public void clickDone(String smsAuthCode) {
        HttpClient.startRequest("sign_card.htm", buildCodeJson(smsAuthCode), false, activity, new NetCallback<SignCardData>() {
            @Override
            public void success(FragmentActivity act, SignCardData data) {
                // Tracks the code-input event once the signing call succeeds.
                host.trackData("codeInput", "codeInput", "callResult");
                // The id from the answer's card wins; when the answer has no card, the id from the
                // code-sending step is used instead.
                String signed = data != null && data.cardInfo != null ? data.cardInfo.getBankQuickPayId() : null;
                // An activity that does not implement IShortPwdConfig gets nothing, and no further
                // step is taken here.
                if (act instanceof IShortPwdConfig) {
                    ((IShortPwdConfig) act).setShortPwd(signed != null ? signed : quickPayId);
                }
            }

            @Override
            public void onUnhandledFail(FragmentActivity act, NewBaseResponse response) {
                // A refused code leaves the user on this page with the input emptied.
                ToastUtil.show(act, response.retdesc);
                host.clearInput();
            }
        });
    }

    @Override
    public void initViews() {
    }
}
