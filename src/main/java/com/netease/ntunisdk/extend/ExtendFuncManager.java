/*
 * Answers two extend-channel calls by writing into the caller's params JSON. getHotspotInfo adds
 * "isHotspotOn" from HotspotInfo, and getNetworkCardInfo adds "networkCards" from NetworkCardInfo.
 * The same object, with respCode and respMsg added, goes back as a string through the sdkBase
 * passed to extendFunc. Any other methodId returns at once, sends no answer and leaves params
 * unchanged.
 */
package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.ExtendCode;
import com.netease.ntunisdk.base.SdkBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The extend channel's functions: getHotspotInfo ("isHotspotOn") and getNetworkCardInfo ("networkCards").
 * The answer is the call's JSON with the result and respCode/respMsg, back through extendFuncCall. Other
 * methodIds belong to other channels and are left alone.
 */
public final class ExtendFuncManager {
    static final String GET_HOTSPOT_INFO = "getHotspotInfo";
    static final String GET_NETWORK_CARD_INFO = "getNetworkCardInfo";
    private static final ExtendFuncManager INSTANCE = new ExtendFuncManager();

    private SdkBase sdkBase;

    private ExtendFuncManager() {
    }

    public static ExtendFuncManager getInstance() {
        return INSTANCE;
    }

    public void init(SdkBase sdkBase) {
        this.sdkBase = sdkBase;
    }

    public void onResume(SdkBase sdkBase, Context context) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase sdkBase, Context context) {
    }

    public void extendFunc(String methodId, JSONObject params, SdkBase sdkBase, Context context, Object... extras) {
        try {
            // params is changed in place, so the caller's object holds the answer afterwards.
            if (GET_HOTSPOT_INFO.equals(methodId)) {
                params.put("isHotspotOn", HotspotInfo.getInstance().isEnabled());
            } else if (GET_NETWORK_CARD_INFO.equals(methodId)) {
                params.put("networkCards", NetworkCardInfo.getInstance().getInfo());
            } else {
                // Returns before any answer is sent.
                return;
            }
            params.put("respCode", ExtendCode.SUCCESS.getCode());
            params.put("respMsg", ExtendCode.SUCCESS.getDescribe());
        } catch (JSONException e) {
            // A failed put still produces an answer, marked UNKNOWN_ERROR, that keeps whatever
            // keys were put before the failure.
            try {
                params.put("respCode", ExtendCode.UNKNOWN_ERROR.getCode());
                params.put("respMsg", ExtendCode.UNKNOWN_ERROR.getDescribe());
            } catch (JSONException ignored) {
            }
        }
        // Uses the sdkBase argument, not the one stored by init.
        sdkBase.extendFuncCall(params.toString());
    }
}
