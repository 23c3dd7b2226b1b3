/*
 * Builds the request for the contract apply endpoint, which applies for a contract without an
 * order, and parses the reply into an AccountCredential. Its parameters are the same as the
 * apply_and_pay request without order_id, and parseResponse delegates to parseResult. parseResult
 * gives a single sign URL credential when sign_url is set, otherwise a QR URL and uid pair.
 */
package com.netease.mpay.server.contract;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.AccountCredential;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyContract extends ApiRequest<AccountCredential> {
    //申请签约
    String deviceId;
    String userId;
    String token;
    int signMethod;

    public ApplyContract(String deviceId, String userId, String token, int signMethod) {
        super(0, "/api/contract/apply");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.signMethod = signMethod;
    }

    protected AccountCredential parseResult(Context context, JSONObject resp) throws JSONException {
        String sign_url = optString(resp, "sign_url");
        // A non-empty sign_url decides the result on its own, even if QR fields are also present.
        if (!TextUtils.isEmpty(sign_url)) {
            return new AccountCredential.SingleCredential(sign_url);
        }

        String qrcode_url = optString(resp, "qrcode_url");
        String qrcode_uid = optString(resp, "qrcode_uid");
        // Both qrcode_url and qrcode_uid must be non-empty; either one missing leads to the
        // exception below.
        if (!TextUtils.isEmpty(qrcode_url) && !TextUtils.isEmpty(qrcode_uid)) {
            return new AccountCredential.PairCredential(qrcode_url, qrcode_uid);
        }
        // A reply with neither credential form is raised as a JSONException carrying the localized
        // server-error text.
        throw new JSONException(PluginHelper.getText(context, R.string.netease_mpay__network_err_server));
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("user_id", userId));
        params.add(new StringParam("token", token));
        // The int sign method is sent as text, for example 2 becomes "2".
        params.add(new StringParam("sign_method", String.valueOf(signMethod)));

        return params;
    }

    @Override
    protected AccountCredential parseResponse(Context context, JSONObject object) throws JSONException {
        return parseResult(context, object);
    }
}
