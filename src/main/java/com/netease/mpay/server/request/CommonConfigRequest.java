/*
 * Fetches the common settings with a plain GET that sends no parameters, because the base
 * parameter chain runs unchanged and yields an empty list. Every reply field is read leniently, so
 * an empty reply still succeeds with null strings and zero numbers.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.CommonConfigResp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the service's common settings, the same for all games (CommonConfigResp).
 */
public class CommonConfigRequest extends ApiRequest<CommonConfigResp> {

    public CommonConfigRequest() {
        super(METHOD_GET, "/api/common_config");
    }

    @Override
    protected CommonConfigResp parseResponse(Context context, JSONObject json) throws JSONException {
        CommonConfigResp resp = new CommonConfigResp();
        resp.productId = optString(json, "product_id");
        resp.channel = optString(json, "channel");
        resp.retryCount = optInt(json, "retry_count", 0);
        resp.ttlSeconds = optLong(json, "ttl", 0L);
        resp.minAmount = optInt(json, "min_amount", 0);
        resp.maxAmount = optInt(json, "max_amount", 0);
        resp.step = optInt(json, "step", 0);
        resp.rate = optInt(json, "rate", 0);
        resp.notice = optString(json, "notice");
        resp.title = optString(json, "title");
        resp.limit = optInt(json, "limit", 0);
        resp.quota = optInt(json, "quota", 0);
        resp.tip = optString(json, "tip");
        resp.icon = optString(json, "icon");
        resp.url = optString(json, "url");
        resp.flag = optInt(json, "flag", 0);
        resp.mode = optInt(json, "mode", 0);
        resp.level = optInt(json, "level", 0);
        resp.sort = optInt(json, "sort", 0);
        resp.tag = optString(json, "tag");
        resp.group = optString(json, "group");
        resp.extra1 = optString(json, "extra1");
        resp.extra2 = optString(json, "extra2");
        resp.extra3 = optString(json, "extra3");
        resp.extra4 = optString(json, "extra4");
        resp.extra5 = optString(json, "extra5");
        resp.extra6 = optString(json, "extra6");
        resp.extra7 = optString(json, "extra7");
        resp.extra8 = optString(json, "extra8");
        resp.extra9 = optString(json, "extra9");
        return resp;
    }
}
