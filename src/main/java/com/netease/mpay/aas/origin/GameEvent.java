/*
 * Carries the identity of a role or account plus per-event timing data, and every constructor
 * gives it a fresh key from one process-wide counter. An event is built from a role, from the
 * previous event of the same session, or from account data for a query. update then takes the role
 * enter SN from the server's answer to the previous event. toJson and fromJson store and restore
 * every field under the same names, and fromJson always ends with a key, even for text it cannot
 * read.
 */
package com.netease.mpay.aas.origin;

import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.aas.origin.model.AasSuccessResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One anti-addiction event of a role (enter, timing, quit) or a status query, as it is queued,
 * stored (JSON) and reported. Each event made from another gets its own key; a copy keeps the
 * key, so a newer copy of the same event replaces the queued one.
 */
public class GameEvent {
    /**
     * Shared by all threads and seeded from the clock when the class loads; incrementAndGet gives
     * every new key a distinct counter value within the process.
     */
    private static final AtomicLong SEQUENCE = new AtomicLong(System.currentTimeMillis());

    public EventType type;
    public String key;
    public String loginSn;
    public int aid;
    public String sdkUid;
    public String roleId;
    public int hostId;
    public String platform;
    public String token;
    public String channel;
    public String realname;
    public String age;
    public String sign;
    public String roleEnterSN;
    public long timeStamp;
    /** Seconds played in the reported interval (timing and quit events). */
    public long onlineTime;
    /** Why the role quit (quit events). */
    public int quitReason;

    /**
     * Used only by copy and fromJson, which set the type and key themselves.
     */
    private GameEvent() {
    }

    /**
     * Joins aid, role ID and the next counter value with underscores: aid 7 and role "r1" give
     * "7_r1_" followed by that value.
     */
    private void newKey() {
        key = aid + "_" + roleId + "_" + SEQUENCE.incrementAndGet();
    }

    /** An event of the role; a null role gives an event with no role data. */
    public GameEvent(EventType type, AasRoleInfo roleInfo) {
        this.type = type;
        // A null role leaves every role field at its default (aid 0, strings null), but the event
        // still gets a key.
        if (roleInfo != null) {
            loginSn = roleInfo.loginSn;
            aid = roleInfo.aid;
            sdkUid = roleInfo.sdkUid;
            roleId = roleInfo.roleId;
            hostId = roleInfo.hostId;
            platform = roleInfo.platform;
            token = roleInfo.token;
            channel = roleInfo.channel;
            realname = roleInfo.realname;
            sign = roleInfo.sign;
        }
        newKey();
    }

    /** The next event of the same role session (same role and role enter SN). */
    public GameEvent(EventType type, GameEvent from) {
        this.type = type;
        // copyFields brings the role enter SN and time stamp along. Online time and quit reason
        // are then reset, because they belong to a single report.
        copyFields(from, this);
        this.onlineTime = 0;
        this.quitReason = 0;
        newKey();
    }

    /** A status query of an account. */
    public GameEvent(EventType type, String sdkUid, String loginSn, String realname, String channel, String age, String sign) {
        this.type = type;
        this.sdkUid = sdkUid;
        this.loginSn = loginSn;
        this.realname = realname;
        this.channel = channel;
        this.age = age;
        this.sign = sign;
        newKey();
    }

    /**
     * Copies every field except type and key, so each caller decides whether the key is kept or
     * renewed.
     */
    private static void copyFields(GameEvent from, GameEvent to) {
        to.loginSn = from.loginSn;
        to.aid = from.aid;
        to.sdkUid = from.sdkUid;
        to.roleId = from.roleId;
        to.hostId = from.hostId;
        to.platform = from.platform;
        to.token = from.token;
        to.channel = from.channel;
        to.realname = from.realname;
        to.age = from.age;
        to.sign = from.sign;
        to.roleEnterSN = from.roleEnterSN;
        to.timeStamp = from.timeStamp;
        to.onlineTime = from.onlineTime;
        to.quitReason = from.quitReason;
    }

    public GameEvent copy() {
        GameEvent event = new GameEvent();
        event.type = type;
        // Keeping the key, instead of calling newKey, is what lets the copy stand for the same
        // queued event.
        event.key = key;
        copyFields(this, event);
        return event;
    }

    public String getKey() {
        return key;
    }

    public void setOnlineTime(long onlineTime) {
        this.onlineTime = onlineTime;
    }

    public void setQuitReason(int quitReason) {
        this.quitReason = quitReason;
    }

    public void setRoleEnterSN(String roleEnterSN) {
        this.roleEnterSN = roleEnterSN;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /** Timing and quit events report time of an entered role, so they need its role enter SN. */
    public boolean isRelyOnRoleSN() {
        return type == EventType.TIMING || type == EventType.QUIT;
    }

    /** The same role: same account, area and role. */
    public boolean isRelevant(GameEvent other) {
        // A null other gives false. TextUtils.equals treats two nulls as equal, so two events with
        // no role ID but the same account and area match. Type and hostId are not compared.
        return other != null && aid == other.aid && TextUtils.equals(sdkUid, other.sdkUid)
                && TextUtils.equals(roleId, other.roleId);
    }

    /** Takes the role enter SN the server gave the event before it. */
    public void update(GameEvent previous, AasSuccessResult result) {
        // Leaves roleEnterSN unchanged when previous is another role, the result is null, or the
        // server sent an empty SN. AasSuccessResult reads a missing role_enter_sn as an empty
        // string.
        if (isRelevant(previous) && result != null && !TextUtils.isEmpty(result.roleEnterSN)) {
            roleEnterSN = result.roleEnterSN;
        }
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            // Android's JSONObject.put drops the name when the value is null, so null fields are
            // absent from the text and read back as null through fromJson's fallbacks.
            json.put("type", type == null ? null : type.name());
            json.put("key", key);
            json.put("login_sn", loginSn);
            json.put("aid", aid);
            json.put("sdk_uid", sdkUid);
            json.put("role_id", roleId);
            json.put("host_id", hostId);
            json.put("platform", platform);
            json.put("token", token);
            json.put("channel", channel);
            json.put("realname", realname);
            json.put("age", age);
            json.put("sign", sign);
            json.put("role_enter_sn", roleEnterSN);
            json.put("time_stamp", timeStamp);
            json.put("online_time", onlineTime);
            json.put("quit_reason", quitReason);
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        return json.toString();
    }

    /** A stored event; unreadable text gives an event of no type. */
    public static GameEvent fromJson(String text) {
        GameEvent event = new GameEvent();
        try {
            // Reading stops at the first failure. An unknown type name throws from valueOf and
            // leaves every later field, the key included, at its default.
            JSONObject json = new JSONObject(text);
            String type = json.optString("type", null);
            event.type = type == null ? null : EventType.valueOf(type);
            event.key = json.optString("key", null);
            event.loginSn = json.optString("login_sn", null);
            // Numeric fields missing from the text read as 0.
            event.aid = json.optInt("aid");
            event.sdkUid = json.optString("sdk_uid", null);
            event.roleId = json.optString("role_id", null);
            event.hostId = json.optInt("host_id");
            event.platform = json.optString("platform", null);
            event.token = json.optString("token", null);
            event.channel = json.optString("channel", null);
            event.realname = json.optString("realname", null);
            event.age = json.optString("age", null);
            event.sign = json.optString("sign", null);
            event.roleEnterSN = json.optString("role_enter_sn", null);
            event.timeStamp = json.optLong("time_stamp");
            event.onlineTime = json.optLong("online_time");
            event.quitReason = json.optInt("quit_reason");
        } catch (JSONException | IllegalArgumentException e) {
            Logger2.logException(e);
        }
        // A key that is missing, or lost to a failed read, is replaced with a fresh one, so every
        // restored event has a key to be queued by.
        if (event.key == null) {
            event.newKey();
        }
        return event;
    }

    @Override
    public String toString() {
        return "GameEvent{" + type + ", key=" + key + ", aid=" + aid + ", roleId=" + roleId
                + ", roleEnterSN=" + roleEnterSN + ", onlineTime=" + onlineTime + "}";
    }
}
