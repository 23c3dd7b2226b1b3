/*
 * Builds the request for the contract apply_and_pay endpoint, which applies for a contract and
 * pays an order in one call, and turns the server's JSON reply into an AccountCredential.
 * buildParams sends the five stored fields as string parameters. parseResponse hands the reply
 * straight to parseResult, which prefers a single sign URL and otherwise falls back to a QR code
 * URL and uid pair.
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

public class ApplyAndPayContract extends ApiRequest<AccountCredential> {
    //申请并支付
    String deviceId;
    String userId;
    String token;
    int signMethod;
    String orderId;

    public ApplyAndPayContract(String deviceId, String userId, String token, int signMethod, String orderId) {
        super(0, "/api/contract/apply_and_pay");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.signMethod = signMethod;
        this.orderId = orderId;
    }

    protected AccountCredential parseResult(Context context, JSONObject resp) throws JSONException {
        String sign_url = optString(resp, "sign_url");
        // sign_url takes priority: a reply carrying both sign_url and the QR fields yields a
        // SingleCredential, and the QR fields are never read.
        if (!TextUtils.isEmpty(sign_url)) {
            return new AccountCredential.SingleCredential(sign_url);
        }

        String qrcode_url = optString(resp, "qrcode_url");
        String qrcode_uid = optString(resp, "qrcode_uid");
        // Both QR values must be non-empty; a reply with qrcode_url but an empty qrcode_uid falls
        // through to the error below.
        if (!TextUtils.isEmpty(qrcode_url) && !TextUtils.isEmpty(qrcode_uid)) {
            return new AccountCredential.PairCredential(qrcode_url, qrcode_uid);
        }
        // A reply with neither form is raised as a JSONException whose message is the localized
        // server-error text, so callers handle it like malformed JSON.
        throw new JSONException(PluginHelper.getText(context, R.string.netease_mpay__network_err_server));
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("user_id", userId));
        params.add(new StringParam("token", token));
        // signMethod goes out as its decimal text, so 3 is sent as "3".
        params.add(new StringParam("sign_method", String.valueOf(signMethod)));
        params.add(new StringParam("order_id", orderId));

        return params;
    }

    @Override
    protected AccountCredential parseResponse(Context context, JSONObject object) throws JSONException {
        return parseResult(context, object);
    }
}
