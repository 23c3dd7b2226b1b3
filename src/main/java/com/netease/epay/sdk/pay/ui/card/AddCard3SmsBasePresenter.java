/*
 * Abstract base for the SMS step of adding a card while paying. It holds the order's phone, ids,
 * attach, resend payload and amount as public fields, and it binds to the host fragment and that
 * fragment's activity. Subclasses supply clickDone, initViews and onDestroy, and may override
 * deal. saveExData and getExDatasBeforeView carry the fields across recreation and must use
 * matching bundle keys.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base.view.SmsAuthCodeEditText;
import com.netease.epay.sdk.base_pay.model.AddCardInfoPay;

public abstract class AddCard3SmsBasePresenter implements SendSmsButton.ISendSmsListener {
    public String phone;
    public String quickPayId;
    public String chargeId;
    public String attach;
    public String reSendSmsJsonString;
    public AddCardInfoPay.Amount payOrderAmount;
    SmsAuthCodeEditText etInputSms;
    SdkActivity activity;
    PayAddCard3Fragment host;

    protected AddCard3SmsBasePresenter(PayAddCard3Fragment host) {
        this.host = host;
        // The activity is read once, in the constructor. If the host is not yet attached, it is
        // null; any other activity type fails the cast.
        this.activity = (SdkActivity) host.getActivity();
    }

     public abstract void clickDone(String smsAuthCode);

    public abstract void initViews();

    public abstract void onDestroy();

    /**
     * Does nothing by default; a subclass overrides it to react to events.
     */
    public void deal(BaseEvent baseEvent) {

    }

    public void getExDatasBeforeView(Bundle savedInstanceState) {
        // A null bundle means a fresh start, and the fields keep whatever values they already
        // have.
        if (savedInstanceState == null) {
            return;
        }

        this.phone = savedInstanceState.getString("addcard_phone");
        this.quickPayId = savedInstanceState.getString("addcard_quickPayId");
        this.chargeId = savedInstanceState.getString("addcard_chargeId");
        this.attach = savedInstanceState.getString("addcard_sms_attach");
        // The amount is restored as a Parcelable under the same key that saveExData writes.
        this.payOrderAmount = (AddCardInfoPay.Amount) savedInstanceState.getParcelable("pay_order_amount");
        this.reSendSmsJsonString = savedInstanceState.getString("reSendSmsJsonString");
    }

    public void saveExData(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        // Each key here must match its counterpart in getExDatasBeforeView, or the value is lost
        // after recreation.
        savedInstanceState.putString("addcard_phone", this.phone);
        savedInstanceState.putString("addcard_quickPayId", this.quickPayId);
        savedInstanceState.putString("addcard_chargeId", this.chargeId);
        savedInstanceState.putString("addcard_sms_attach", this.attach);
        savedInstanceState.putParcelable("pay_order_amount", this.payOrderAmount);
        savedInstanceState.putString("reSendSmsJsonString", this.reSendSmsJsonString);
    }

    public String getPhone() {
        return phone;
    }

}
