/*
 * Fetches a demote config from "get_demote_config.htm" and caches it in the static
 * BaseData.sCfgData. When a callback is given and the cache is already filled, the cached value is
 * handed back at once with no request. Otherwise the request body carries a no-session parameter
 * set plus a ruleDataSource of device, app and SDK details. The response's "config" string is
 * parsed into DemoteCfgData, and success stores a non-null result before calling onSuccess. The
 * failure paths call onFail whenever a callback is present.
 */
package com.netease.epay.sdk.biz;

import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.IParamsCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class GetDemoteCfgBiz {

    public interface Callback {
        void onSuccess(DemoteCfgData demoteCfgData);
        void onFail();
    }

    public void execute(final FragmentActivity activity) {
        execute(activity, null);
    }

    public void execute(final FragmentActivity activity, final Callback callback) {
        // The cache is consulted only when there is a callback to hand it to. As a result,
        // execute(activity) always sends a request and refreshes sCfgData.
        if (BaseData.sCfgData != null && callback != null) {
            callback.onSuccess(BaseData.sCfgData);
            return;
        }

        HttpClient.startRequest("get_demote_config.htm", new IParamsCallback() {
            @Override
            public JSONObject getJsonObject() {
                BaseData.getNewFp(activity, false);
                JSONObject params = new JsonBuilder().addNoSession().build();
                JSONObject ruleDataSource = new JSONObject();
                JSONObject deviceJson = new JSONObject();
                LogicUtil.jsonPut(deviceJson, "platform", "Android");
                LogicUtil.jsonPut(deviceJson, "model", Build.MODEL);
                // The SDK level is sent as text, for example 30 becomes "30".
                LogicUtil.jsonPut(deviceJson, "version", String.valueOf(Build.VERSION.SDK_INT));
                LogicUtil.jsonPut(deviceJson, "manufacturer", Build.MANUFACTURER);

                JSONObject appJson = new JSONObject();
                LogicUtil.jsonPut(appJson, "version", BaseData.appVersionFromSelf);
                LogicUtil.jsonPut(appJson, "buildVersion", BaseData.appVersionCodeFromSelf);
                LogicUtil.jsonPut(appJson, "id", BaseData.appId);

                LogicUtil.jsonPut(ruleDataSource, "device", deviceJson);
                LogicUtil.jsonPut(ruleDataSource, "app", appJson);
                // Stripping the prefix turns "android7.12.11" into "7.12.11".
                LogicUtil.jsonPut(ruleDataSource, "sdkVersion", "android7.12.11".replace("android", ""));

                LogicUtil.jsonPut(params, "ruleDataSource", ruleDataSource);
                return params;
            }
        }, false, activity, new NetCallback<DemoteCfgData>() {
            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // A server-side failure is reported through onFail when a callback exists; the
                // method returns true in every case.
                if (callback != null) {
                    callback.onFail();
                }
                return true;
            }

            @Override
            public DemoteCfgData onBodyJson(String jsonString) {
                try {
                    JSONObject bodyJson = new JSONObject(jsonString);
                    String configJson = bodyJson.optString("config");
                    // An absent or empty "config" field skips Gson and falls through to the
                    // parent's onBodyJson result. A parse exception falls through the same way.
                    if (!TextUtils.isEmpty(configJson)) {
                        return SdkGson.getGson().fromJson(configJson, DemoteCfgData.class);
                    }
                } catch (Exception e) {
                    ExceptionUtil.handleException(e, "EP1828");
                }

                return super.onBodyJson(jsonString);
            }

            @Override
            public void success(FragmentActivity activity, DemoteCfgData demoteCfgData) {
                // Only a non-null result replaces the cache, so an empty fetch leaves any earlier
                // sCfgData in place.
                if (demoteCfgData != null) {
                    BaseData.sCfgData = demoteCfgData;
                    if (callback != null) {
                        callback.onSuccess(BaseData.sCfgData);
                    }
                } else {
                    if (callback != null) {
                        callback.onFail();
                    }
                }
            }
        }, 0);
    }
}
