/*
 * Shared state and request building for the code-entry step of the card flows.
 * getExDatasBeforeView copies the host fragment's arguments into public fields, and each
 * subclass's clickDone sends buildCodeJson's request with them. The arguments must be read first,
 * or the card id, attach and chargeId are still null when the code is sent.
 */
package com.netease.epay.sdk.card.presenter;

import android.os.Bundle;

import org.json.JSONObject;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.ui.OnlyAddCard3Fragment;

/**
 * The code step of the card flow: the card and the code sent for it (read from the page's
 * arguments), and what the typed code does (clickDone).
 */
public abstract class AddCard3SmsBasePresenter {
    public String bankId;
    public String cardNo;
    public String phone;
    public String certNo;
    public String accountName;
    public String creditExpire;
    public String cvv2;
    public String quickPayId;
    public String chargeId;
    public String attach;
    public boolean mustSetPwd;
    protected OnlyAddCard3Fragment host;
    protected SdkActivity activity;

    /**
     * The activity is taken from the host at construction, so the presenter must be built once the
     * fragment is attached; a detached fragment gives a null activity.
     */
    protected AddCard3SmsBasePresenter(OnlyAddCard3Fragment host) {
        this.host = host;
        this.activity = (SdkActivity) host.getActivity();
    }

    public abstract void clickDone(String smsAuthCode);

    public abstract void initViews();

    /**
     * Reads the card and code fields under the keys OnlyAddCard3Fragment.newInstance writes; a
     * null bundle leaves them unset.
     */
    public void getExDatasBeforeView(Bundle args) {
        // With no bundle every field keeps its default, and mustSetPwd stays false.
        if (args == null) {
            return;
        }
        bankId = args.getString("addcard_bank_id");
        cardNo = args.getString("addcard_card_number");
        phone = args.getString("addcard_phone");
        certNo = args.getString("forget_pwdsms_certNum");
        accountName = args.getString("addcard_account_name");
        creditExpire = args.getString("addcard_creditExpire");
        cvv2 = args.getString("addcard_cvv2");
        quickPayId = args.getString("addcard_quickPayId");
        attach = args.getString("addcard_sms_attach");
        chargeId = args.getString("addcard_chargeId");
        // When the flag is absent, the step assumes no password needs setting.
        mustSetPwd = args.getBoolean("addcardsms_must_set_pwd", false);
    }

    /** The code request with what the code step sends back: the card, the code's attach and charge. */
    protected JSONObject buildCodeJson(String smsAuthCode) {
        JSONObject json = AddOrVerifyCardController.getJsonObjForCard();
        // This quickPayId is the one the code-sending answer gave, which reached this page through
        // its arguments.
        LogicUtil.jsonPut(json, "quickPayId", quickPayId);
        LogicUtil.jsonPut(json, "authCode", smsAuthCode);
        LogicUtil.jsonPut(json, "attach", attach);
        LogicUtil.jsonPut(json, "chargeId", chargeId);
        return json;
    }
}
