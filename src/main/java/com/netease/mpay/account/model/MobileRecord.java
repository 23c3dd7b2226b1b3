/*
 * Maps login data to and from a mobile number kept in an account's extras under "mobile".
 * mapOptions adds a "from_sms" flag when it is given SmsBindArgs, and mapResponse keeps only a
 * non-empty mobile from the response. The static getMobile and setMobile read and write that extra
 * directly.
 */
package com.netease.mpay.account.model;

import android.text.TextUtils;

import com.netease.mpay.server.response.LoginResp;

import java.util.HashMap;

public class MobileRecord extends AccountInfoMapper {

    static public class SmsBindArgs extends LoginOptions {

        /**
         * Written as "1" or "0" by mapOptions.
         */
        boolean fromSms;

        public SmsBindArgs(LoginResp resp, boolean fromSms) {
            super(resp);
            this.fromSms = fromSms;
        }
    }

    @Override
    protected HashMap<String, String> mapOptions(LoginOptions options) {
        HashMap<String, String> rv = super.mapOptions(options);
        // Other LoginOptions leave the superclass's map unchanged.
        if (options instanceof SmsBindArgs) {
            rv.put("from_sms", ((SmsBindArgs) options).fromSms ? "1" : "0");
        }
        return rv;
    }

    @Override
    protected HashMap<String, String> mapResponse(LoginResp resp) {
        HashMap<String, String> rv = new HashMap<String, String>();

        // An empty or null mobile adds nothing, so the returned map may be empty.
        if (!TextUtils.isEmpty(resp.mobile)) {
            rv.put("mobile", resp.mobile);
        }

        return rv;
    }

    static public String getMobile(LoginAccount account) {
        // Only accounts matching login types 7 or 14 (named "mobile" and "mobile2" by
        // LoginType.getTypeName) get the extra; others get null even when it is set.
        if (matchesLoginType(account, 7) || matchesLoginType(account, 14)) {
            return account.extras.get("mobile");
        } else {
            return null;
        }
    }

    static public void setMobile(LoginAccount account, String mobile) {
        // A null account is ignored, and a missing extras map is created before the put.
        if (account == null) {
            return;
        }

        if (account.extras == null) {
            account.extras = new HashMap<>();
        }
        account.extras.put("mobile", mobile);
    }
}
