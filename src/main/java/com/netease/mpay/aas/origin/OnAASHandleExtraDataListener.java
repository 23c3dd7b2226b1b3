/*
 * Lets the host answer an engine request asynchronously: the code picks the request, params carry
 * its inputs, and the callback reports data or a failure code and message.
 */
package com.netease.mpay.aas.origin;

import com.netease.mpay.aas.origin.wigdet.NtSdkTagParser;

import java.util.Map;

/**
 * The host's help with work the engine can't do alone: code 1 asks for the login status token of
 * a scene (answered through the callback), code 2 opens an outside link ("url").
 */
public interface OnAASHandleExtraDataListener {
    void onHandleExtraDataAsync(int code, Map<String, String> params, NtSdkTagParser.OnHandleExtraDataCallback callback);
}
