/*
 * Every method has an empty default, so an implementer writes only the answers it expects from
 * MPayBridge.
 */
package com.netease.mpay.bridge;

import org.json.JSONObject;

/**
 * Answer of the cloud-game host to a bridge call: prepare reports through onResult (null when
 * there is no host), pay through onSuccess / onFailure.
 */
public interface BridgeCallback {
    default void onResult(JSONObject extra) {
    }

    default void onSuccess(JSONObject result) {
    }

    default void onFailure(int errorCode, String errorMessage, JSONObject nativeData) {
    }
}
