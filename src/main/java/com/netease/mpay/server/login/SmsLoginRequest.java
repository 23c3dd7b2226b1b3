/*
 * Builds an SMS login request for the mobile login-by-SMS path, sending the device id and mobile
 * number. It then adds either the SMS code or an upstream SMS ticket. The mobile number is also
 * passed to the BindUserRequest constructor.
 */
package com.netease.mpay.server.login;

import android.text.TextUtils;

import com.netease.mpay.widget.net.StringParam;
import com.netease.mpay.widget.net.RequestParam;

import java.util.ArrayList;

public class SmsLoginRequest extends BindUserRequest {
    String deviceId;
    String mobileNum;

    String smsCode;

    /**
     * Null unless setUpsmsTicket is called; while it is empty, the SMS code is sent.
     */
    String upsmsTicket;

    public SmsLoginRequest(String deviceId, String mobileNum, String code) {
        super("/api/users/login/mobile2/login_by_sms", mobileNum);
        this.deviceId = deviceId;
        this.mobileNum = mobileNum;
        this.smsCode = code;
    }


    @Override
    void addParams(ArrayList<RequestParam> params) {
        params.add(new StringParam("device_id", this.deviceId));
        params.add(new StringParam("mobile_num", this.mobileNum));
        // An upstream SMS ticket, when set, is sent instead of the SMS code
        if (TextUtils.isEmpty(this.upsmsTicket)) {
            params.add(new StringParam("sms_code", this.smsCode));
        } else {
            params.add(new StringParam("upsms_ticket", this.upsmsTicket));
        }
    }

    /**
     * Returns this so calls can be chained after the constructor; it must be called before
     * addParams runs for the ticket to replace the SMS code.
     */
    public SmsLoginRequest setUpsmsTicket(String upsmsTicket) {
        this.upsmsTicket = upsmsTicket;
        return this;
    }
}
