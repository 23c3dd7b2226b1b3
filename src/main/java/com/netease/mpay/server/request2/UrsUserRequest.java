package com.netease.mpay.server.request2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.login.AccountBindings.BindCredentials;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

/**
 * Sends device_id and opt_fields to a URL the caller supplies, plus optional fields: urs_udid and
 * user_id when non-empty, and the two bind fields once setBindInfo has supplied credentials. The
 * path given to the parent is empty because getUrl returns the stored URL.
 */
public class UrsUserRequest extends BaseApiRequest {
    String url;
    String deviceId;
    String ursUdid;
    String userId;
    BindCredentials bindInfo;

    public UrsUserRequest(String url, String deviceId, String ursUdid, String userId) {
        super("");
        this.url = url;
        this.deviceId = deviceId;
        this.ursUdid = ursUdid;
        this.userId = userId;
        this.bindInfo = null;
    }

    @Override
    public String getUrl(Activity activity, String schemeConfig) {
        return url; // suited for any url
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = buildParamsWithOptFields(deviceId);
        // TextUtils.isEmpty treats null and the empty string alike, so either one leaves the field
        // out.
        if (!TextUtils.isEmpty(ursUdid)) {
            params.add(new StringParam("urs_udid", ursUdid));
        }
        if (!TextUtils.isEmpty(userId)) {
            params.add(new StringParam("user_id", userId));
        }
        if (bindInfo != null) {
            params.add(new StringParam("bind_user_id", bindInfo.userId));
            params.add(new StringParam("bind_token", bindInfo.token));
        }
        return params;
    }

    /**
     * Must be called before buildParams to take effect. bindInfo starts as null, and passing null
     * again removes the bind fields.
     */
    public void setBindInfo(BindCredentials bindInfo) {
        this.bindInfo = bindInfo;
    }
}
