/*
 * Maps one mailbox message to and from a string map, and isValid decides whether it still counts.
 */
package com.netease.mpay.account.model;

import java.util.HashMap;

/**
 * One mailbox message: its id, title, summary, icon, time (ms), read state (0 unread, 1 read) and
 * claim state (0 unclaimed); it is valid until its expiry (ms, 0 for none).
 */
public class DailyItem extends KeyedRecord {
    public String id;
    public String title;
    public String summary;
    public String iconUrl;
    public long timestamp;
    public long expireAt;
    public int readState;
    public int state;

    @Override
    public boolean isValid() {
        // An id is required, and an expireAt of 0 or less means no expiry; otherwise, with
        // expireAt 1000, the message is valid at 999 ms and not at 1000.
        return id != null && (expireAt <= 0 || System.currentTimeMillis() < expireAt);
    }

    @Override
    void writeTo(HashMap<String, String> target) {
        putString(target, "id", id);
        putString(target, "title", title);
        putString(target, "summary", summary);
        putString(target, "icon_url", iconUrl);
        putLong(target, "timestamp", timestamp);
        putLong(target, "expire_at", expireAt);
        putInt(target, "read_state", readState);
        putInt(target, "state", state);
    }

    @Override
    void readFrom(HashMap<String, String> src, RecordFactory.ReadMode readMode) {
        id = getString(src, "id");
        title = getString(src, "title");
        summary = getString(src, "summary");
        iconUrl = getString(src, "icon_url");
        timestamp = getLong(src, "timestamp");
        expireAt = getLong(src, "expire_at");
        // Missing states read as 0, so a record stored without them shows as unread and unclaimed.
        readState = optInt(src, "read_state", 0);
        state = optInt(src, "state", 0);
    }
}
