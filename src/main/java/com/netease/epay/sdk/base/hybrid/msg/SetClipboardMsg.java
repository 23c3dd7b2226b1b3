/*
 * Reads the text to copy from a bridge call's fields; text stays null when the page sent none.
 */
package com.netease.epay.sdk.base.hybrid.msg;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

/**
 * A text the page hands to the clipboard.
 */
public class SetClipboardMsg extends BaseMsg {
    public String text;

    public SetClipboardMsg(JSONObject data) {
        super(data);
        text = this.data.optString("text", null);
    }
}
