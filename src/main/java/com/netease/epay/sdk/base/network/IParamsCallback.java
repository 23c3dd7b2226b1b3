/*
 * Called to obtain a request's JSON parameters at the moment it is sent.
 */
package com.netease.epay.sdk.base.network;

import org.json.JSONObject;

/**
 * Supplies a request's parameters when it is sent.
 */
public interface IParamsCallback {
    JSONObject getJsonObject();
}
