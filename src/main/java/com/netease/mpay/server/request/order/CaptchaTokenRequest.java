/*
 * Asks for an order's captcha: the game and order ids go into the path, the user id, token and
 * image key go in the form, and the reply's captcha_url is wrapped in a TokenResp.
 */
package com.netease.mpay.server.request.order;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Gets the URL of a captcha image for an order; the URL comes back as the token.
 */
public class CaptchaTokenRequest extends ApiRequest {

    String userId;
    String token;
    String imageKey;

    public CaptchaTokenRequest(String gameId, String userId, String token, String orderId, String imageKey) {
        super(0, "/games/" + gameId + "/orders/" + orderId + "/captcha");
        this.userId = userId;
        this.token = token;
        this.imageKey = imageKey;
    }

    /**
     * The captcha URL is carried in TokenResp's token slot, so readers of the result take the URL
     * from there.
     */
    protected TokenResp parseResponse(Context context, JSONObject jsonObject) {
        return new TokenResp(getString(jsonObject, "captcha_url"));
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        // The user id is sent under the key "id", not user_id.
        params.add(new StringParam("id", userId));
        params.add(new StringParam("token", token));
        params.add(new StringParam("image_key", imageKey));
        return params;
    }

    @Override
    protected Object parseResult(Context context, JSONObject jsonObject) {
        return this.parseResponse(context, jsonObject);
    }
}
