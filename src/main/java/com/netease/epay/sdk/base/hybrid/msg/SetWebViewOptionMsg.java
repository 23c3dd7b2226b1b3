/*
 * Reads the setWebViewOption fields of a bridge call into plain fields.
 */
package com.netease.epay.sdk.base.hybrid.msg;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

/**
 * setWebViewOption: the page's title, and whether it takes the back button over.
 */
public class SetWebViewOptionMsg extends BaseMsg {
    public String title;
    public boolean hideLeftBtns;

    public SetWebViewOptionMsg(JSONObject data) {
        super(data);
        title = this.data.optString("title", null);
        // A missing title stays null, and hideLeftBtns defaults to false, so the page must ask
        // explicitly to hide the left buttons.
        hideLeftBtns = this.data.optBoolean("hideLeftBtns", false);
    }
}
