/*
 * Reports a cloud game call's outcome: a JSON object, or a failure with code and message.
 */
package com.netease.mpay.plugin;

import org.json.JSONObject;

public interface CloudCallBack {
    void onSuccess(JSONObject obj);
    void onFailed(int code, String errInfo, JSONObject obj);
}
