/*
 * Builds and sends a one-click mobile verification request, then turns the server's JSON reply
 * into a OneClickLoginResult. The constructor only stores its arguments. buildParams turns them
 * into form parameters, and parseResponse hands the reply to buildOneClickResult. productId is not
 * sent with the request; it is used only when parsing, to load the AccountTypeChecker that filters
 * related accounts.
 */
package com.netease.mpay.server.login;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.LoginTypeHelper;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.AccountTypeChecker;
import com.netease.mpay.server.response.OneClickLoginResult;
import com.netease.mpay.server.response.RelatedAccounts;
import com.netease.mpay.widget.net.StringParam;
import com.netease.mpay.widget.net.RequestParam;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneClickVerifyRequest extends ApiRequest {
    String productId;
    String deviceId;
    String loginType;
    String businessId;
    String mobile;
    String ydToken;
    String accessToken;

    /**
     * Optional; urs_udid is sent only when this is non-empty, so null and "" both leave the
     * parameter out.
     */
    String udid;

    /**
     * When true, the login_for value no longer depends on loginType.
     */
    boolean useFixedLoginType;

    public OneClickVerifyRequest(String productId, String deviceId, String loginType, String businessId, String mobile, String ydToken, String accessToken, String udid, boolean useFixedLoginType) {
        super(1, "/api/users/login/mobile/verify_one_click");
        this.productId = productId;
        this.deviceId = deviceId;
        this.loginType = loginType;
        this.businessId = businessId;
        this.mobile = mobile;
        this.ydToken = ydToken;
        this.accessToken = accessToken;
        this.udid = udid;
        this.useFixedLoginType = useFixedLoginType;
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> result = new ArrayList<RequestParam>();
        result.add(new StringParam("device_id", deviceId));
        result.add(new StringParam("business_id", businessId));
        result.add(new StringParam("des_mobile", mobile));
        result.add(new StringParam("yd_token", ydToken));
        result.add(new StringParam("access_token", accessToken));
        // If useFixedLoginType is set, a fixed login_for value is sent and loginType is ignored;
        // otherwise LoginTypeHelper maps loginType to the value.
        result.add(new StringParam("login_for", useFixedLoginType ? "6" : LoginTypeHelper.toLoginFor(loginType)));
        if (!TextUtils.isEmpty(udid)) {
            result.add(new StringParam("urs_udid", udid));
        }
        return result;
    }

    /**
     * mobile, registered and ticket are read with the get helpers, while guide_text, agreed and
     * the account fields use the opt helpers. relatedAccounts always starts as an empty list, so
     * it is empty rather than null when the array is absent. For example, three accounts of which
     * one has a hidden type yield two entries, kept in server order.
     */
    protected OneClickLoginResult buildOneClickResult(Context context, JSONObject response) throws JSONException {
        AccountTypeChecker accountTypeChecker = AccountTypeChecker.load(context, productId);
        OneClickLoginResult result = new OneClickLoginResult();
        result.mobile = getString(response, "mobile");
        result.registered = getBoolean(response, "registered");
        result.ticket = getString(response, "ticket");
        result.guideText = optString(response, "guide_text");
        result.agreed = optBoolean(response, "agreed");
        result.relatedAccounts = new ArrayList<>();
        JSONArray relatedAccounts = optJSONArray(response, "related_accounts");
        if (relatedAccounts != null) {
            for (int i = 0; i < relatedAccounts.length(); i++) {
                JSONObject account = relatedAccounts.getJSONObject(i);
                // The account's login_type is read with getInt, unlike its username and
                // relation_id, and the same value is used both for the hidden check and in the
                // stored account.
                int type = getInt(account, "login_type");
                // Accounts whose login type is hidden for this product are skipped
                if (!accountTypeChecker.isHidden(context, type)) {
                    result.relatedAccounts.add(new RelatedAccounts.RelatedAccount(
                            optString(account, "username"),
                            type,
                            optString(account, "relation_id")
                    ));
                }
            }
        }
        return result;
    }

    /**
     * Returns the OneClickLoginResult as a plain Object, since this class extends the raw
     * ApiRequest.
     */
    @Override
    protected Object parseResponse(Context context, JSONObject response) throws JSONException {
        return buildOneClickResult(context, response);
    }
}
