/*
 * One class both lists the mailbox and marks messages read. The constructor chooses the method and
 * path from whether read ids are given, and the parameter hook adds read_ids in the same case.
 * Both kinds of call parse the same messages array.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.account.model.DailyItem;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The signed-in user's mailbox ("messages": id, title, summary, icon, time and expiry in ms,
 * read state, claim state). With read ids given, it first marks those messages read.
 */
public class MessageListRequest extends ApiRequest<ArrayList<DailyItem>> {
    private final String token;
    private final String userId;
    private final String deviceId;
    private final String readIds;

    public MessageListRequest(String token, String userId, String deviceId, String readIds) {
        // A null readIds gives a GET of the list; any non-null value, even an empty one, gives a
        // POST to the read path.
        super(readIds == null ? METHOD_GET : METHOD_POST, readIds == null ? "/api/users/messages" : "/api/users/messages/read");
        this.token = token;
        this.userId = userId;
        this.deviceId = deviceId;
        this.readIds = readIds;
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("token", token));
        params.add(new StringParam("user_id", userId));
        params.add(new StringParam("device_id", deviceId));
        if (readIds != null) {
            params.add(new StringParam("read_ids", readIds));
        }
        return params;
    }

    @Override
    protected ArrayList<DailyItem> parseResult(Context context, JSONObject json) {
        // The messages array is required, and each element must be an object with an id, or
        // FieldError fails the whole list. Every other field falls back to null or 0, so a message
        // without "time" gets timestamp 0.
        ArrayList<DailyItem> items = new ArrayList<DailyItem>();
        JSONArray messages = getJsonArray(json, "messages");
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = getJsonObjectAt(messages, i);
            DailyItem item = new DailyItem();
            item.id = getString(message, "id");
            item.title = optString(message, "title");
            item.summary = optString(message, "summary");
            item.iconUrl = optString(message, "icon");
            item.timestamp = optLong(message, "time", 0);
            item.expireAt = optLong(message, "expire_at", 0);
            item.readState = optInt(message, "read_state", 0);
            item.state = optInt(message, "state", 0);
            items.add(item);
        }
        return items;
    }
}
