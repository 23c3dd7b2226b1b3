/*
 * Default data point of DATrackUtil. It builds the base JSON, then adds the trace id and host app
 * id, read from BaseData at build time, plus a fixed SDK version string.
 */
package com.netease.epay.sdk.datac;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.DataPointWrapper;
import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

/**
 * A data point of this SDK: carries the call's trace id, host app and SDK version.
 */
public class SdkDataPointWrapper extends DataPointWrapper {

    @Override
    public JSONObject build() {
        JSONObject json = super.build();
        LogicUtil.jsonPut(json, "traceId", BaseData.traceId);
        LogicUtil.jsonPut(json, "hostAppId", BaseData.appId);
        LogicUtil.jsonPut(json, "sdkVer", "android7.12.11");
        return json;
    }
}
