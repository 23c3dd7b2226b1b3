/*
 * Implementations fill themselves from the parsed value and return themselves.
 */
package com.netease.epay.sdk.base.qconfig;

import org.json.JSONObject;

/**
 * A remote config object, filled from the JSON value of its key.
 */
public interface IConfigFromJson {
    IConfigFromJson json(JSONObject json);
}
