/*
 * Base of every bridge message: keeps the call's JSON fields, and never null, so subclasses can
 * read them without a null check.
 */
package com.netease.epay.sdk.base.hybrid.common;

import org.json.JSONObject;

/**
 * The data of a bridge call, as its handler reads it.
 */
public abstract class BaseMsg {
    protected final JSONObject data;

    public BaseMsg(JSONObject data) {
        this.data = data == null ? new JSONObject() : data;
    }
}
