/*
 * Parses a login token reply from a JSON string into a BaseResponse2.
 */
package com.netease.mpay.server.response;

import com.netease.mpay.Logger2;

import org.json.JSONObject;

public class LoginTokenResp extends BaseResponse2 {
    /**
     * Missing keys become empty strings or 0 through the opt getters, and several keys map to
     * differently named fields, for example clientLoginToken to loginToken. Unparsable input is
     * logged and returns null, so callers must check for null.
     */
    public static LoginTokenResp parse(String jsonData) {
        try {
            JSONObject json = new JSONObject(jsonData);
            LoginTokenResp data = new LoginTokenResp();
            data.accountType = json.optString("accountType");
            data.loginToken = json.optString("clientLoginToken");
            data.loginId = json.optString("clientLoginId");
            data.epayClientId = json.optString("epayClientId");
            data.accountId = json.optString("accountId");
            data.platformSign = json.optString("platformSign");
            data.platformSignExpireTime = json.optLong("platformSignExpireTime");
            data.platformId = json.optString("appPlatformId");
            data.orderPlatformId = json.optString("orderPlatformId");
            data.platformTimestamp = json.optLong("clientTimeStamp");
            data.bizParamInfo = json.optString("bizParamInfo");
            return data;
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return null;
    }
}
