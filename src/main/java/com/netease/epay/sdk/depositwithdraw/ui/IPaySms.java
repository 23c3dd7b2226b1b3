/*
 * Contract for a pay screen with an SMS-code step: the bank-send flag, the send-code button, pay
 * submission, and access to the activity and strings.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

public interface IPaySms {

    void setIsBankSend(boolean isBankSend);

    void onPay(JSONObject sumbitJSON);

    void initSendSmsView(boolean clickable, CharSequence text);
    void clickSendSmsButton();

    FragmentActivity getActivity();
    String getString(int id);

}
