/*
 * Sends the number, the SMS code or captcha token, and the bind flag as a POST form. The reply
 * becomes a RelatedAccounts with the account id, ticket, guide text and one RelatedAccount per
 * listed account.
 */
package com.netease.mpay.server.api.login;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.RelatedAccounts;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Checks the SMS code of a mobile number (to log in with, or a guest is to be bound to) and lists the
 * accounts related to that number; the answer's account id is the ticket the bind then uses.
 */
public class RelatedAccountsRequest extends ApiRequest<RelatedAccounts> {
    private final String deviceId;
    private final String gameId;
    private final String mobile;
    private final String token;
    private final String smsCode;
    private final String udid;
    private final boolean bind;

    /** smsCode is the code the user typed; token a captcha's verify token (BindSmsTask passes one of them). */
    public RelatedAccountsRequest(String serverUrl, String deviceId, String gameId, String mobile, String smsCode, String token,
                                  String udid, boolean bind) {
        super(METHOD_POST, "/api/users/login/mobile/related_accounts");
        this.deviceId = deviceId;
        this.gameId = gameId;
        this.mobile = mobile;
        this.token = token;
        this.smsCode = smsCode;
        this.udid = udid;
        this.bind = bind;
    }

    @Override
    public ArrayList<RequestParam> getParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("game_id", gameId));
        params.add(new StringParam("mobile_num", mobile));
        // sms_code is always added, and a null code is dropped by the form encoder, so a
        // token-only call sends no sms_code at all.
        params.add(new StringParam("sms_code", smsCode));
        params.add(new StringParam("bind", bind ? "1" : "0"));
        // token and urs_udid are left out when null or empty, not sent as empty strings.
        if (!TextUtils.isEmpty(token)) {
            params.add(new StringParam("token", token));
        }
        if (!TextUtils.isEmpty(udid)) {
            params.add(new StringParam("urs_udid", udid));
        }
        return params;
    }

    @Override
    protected RelatedAccounts parseResult(Context context, JSONObject json) throws JSONException {
        RelatedAccounts result = new RelatedAccounts();
        // account_id and each login_type use the get helpers, while the other fields use the opt
        // helpers. A JSONException or FieldError from any of them reaches ServerClient as a
        // DataException.
        result.accountId = getString(json, "account_id");
        result.ticket = optString(json, "ticket");
        result.guide = optString(json, "guide");
        JSONArray accounts = optJSONArray(json, "accounts");
        // A missing accounts array leaves the list as RelatedAccounts has it. For example,
        // [{"username":"a","login_type":1}] adds one account with name "a", type 1 and whatever
        // optString yields for the absent user_id.
        for (int i = 0; accounts != null && i < accounts.length(); i++) {
            JSONObject account = getJsonObjectAt(accounts, i);
            result.accounts.add(new RelatedAccounts.RelatedAccount(optString(account, "username"),
                    getInt(account, "login_type"), optString(account, "user_id")));
        }
        return result;
    }
}
