/*
 * Process-wide singleton whose behaviour depends on two injected pieces: the ClientLogHandle set
 * by init(), and the main MCountAgent. Until init() runs, every log is dropped and the ids read as
 * empty strings. Each save helper copies the caller's extras, adds a step string and page or
 * button fields, serialises the map to JSON text, and sends it through the isDisabled() check to
 * MCountAgent.saveClientLog.
 */
package com.netease.mcount;

import android.content.Context;

import com.netease.mcount.clientlog.ClientLogHandle;
import com.netease.mcount.util.LogUtil2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client logs of the host SDK: builds their headers through the handle the SDK installs and hands
 * them to the main MCountAgent, which stores and uploads them with its own events.
 */
public class ClientLogAgent {
    private static final ClientLogAgent INST = new ClientLogAgent();

    /**
     * Volatile so that a handle or URL set on one thread is seen by logging threads without
     * locking. Each method reads the handle into a local once, so a concurrent init() cannot swap
     * it mid-call.
     */
    private volatile ClientLogHandle handle;
    private volatile String clientLogUrl;

    private ClientLogAgent() {
    }

    public static ClientLogAgent getInst() {
        return INST;
    }

    public void init(ClientLogHandle handle) {
        this.handle = handle;
    }

    public void setClientLogUrl(String url) {
        this.clientLogUrl = url;
    }

    /** Base URL of the log server, null until the host SDK sets it. */
    public String getClientLogUrl() {
        return clientLogUrl;
    }

    public JSONObject createHeader() {
        return createHeaderWithExtra(null);
    }

    /**
     * The extra JSON with the handle's common fields; without a handle the extra JSON alone (an
     * empty object when it does not parse).
     */
    public JSONObject createHeaderWithExtra(String extraJson) {
        ClientLogHandle h = handle;
        if (h != null) {
            JSONObject header = h.wrapClientLogInfo(extraJson);
            // A handle that returns null falls through to plain parsing of the extra JSON.
            if (header != null) return header;
        }
        if (extraJson != null && extraJson.length() > 0) {
            try {
                return new JSONObject(extraJson);
            } catch (JSONException e) {
                // Bad extra JSON is logged, and the caller still gets an empty object rather than
                // an exception.
                LogUtil2.logException(e);
            }
        }
        return new JSONObject();
    }

    public String getUniTransactionId() {
        ClientLogHandle h = handle;
        // Without a handle, both id getters return an empty string, never null.
        return h == null ? "" : h.getUniTransactionId();
    }

    public String getTransId() {
        ClientLogHandle h = handle;
        return h == null ? "" : h.getTransId();
    }

    public void startUniTransaction() {
        ClientLogHandle h = handle;
        if (h != null) h.startUniTransaction();
    }

    /** Disabled without a handle, when the host turns client logs off, or when no agent can take them. */
    public boolean isDisabled() {
        ClientLogHandle h = handle;
        // Checked in this order: handle present, host switch on, then a main agent that exists and
        // is itself enabled. Any failure counts as disabled.
        if (h == null || !h.isEnabled()) return true;
        MCountAgent agent = MCountAgent.getMainInst();
        return agent == null || agent.isDisabled();
    }

    public void saveClientLog(Context context, String extraJson) {
        if (isDisabled()) {
            LogUtil2.logWarn("ClientLogAgent disabled, drop: " + extraJson);
            return;
        }
        MCountAgent.getMainInst().saveClientLog(context, extraJson, true);
    }

    public void saveClientLog(Context context, Map<String, Object> info) {
        // The map is turned into JSON text so that both overloads pass through the same disabled
        // check.
        saveClientLog(context, new JSONObject(info).toString());
    }

    /** step "channel-page-pageId". */
    public void savePageSwitch(Context context, String channel, String pageId, Map<String, Object> extra) {
        Map<String, Object> info = copy(extra);
        // The step is added after the copy, so it overwrites any caller "step" key. For example,
        // channel "uni" with pageId "login" gives "uni-page-login".
        info.put("step", String.format("%s-page-%s", channel, pageId));
        info.put("page_name", pageId);
        saveClientLog(context, info);
    }

    /** step "channel-server_api-apiName"; the values go as a JSON array. */
    public void saveServerApi(Context context, String channel, String apiName, Object[] values, Map<String, Object> extra) {
        Map<String, Object> info = copy(extra);
        info.put("step", String.format("%s-server_api-%s", channel, apiName));
        JSONArray array = new JSONArray();
        if (values != null) {
            // Nulls are stored as JSONObject.NULL so positions are kept; for example, {1, null}
            // becomes [1,null].
            for (Object value : values) array.put(value == null ? JSONObject.NULL : value);
        }
        info.put("values", array);
        saveClientLog(context, info);
    }

    /** step "channel-click-pageId", the button is eventId. */
    public void saveViewClickedEvent(Context context, String channel, String pageId, String eventId, Map<String, Object> extra) {
        Map<String, Object> info = copy(extra);
        // For example, channel "uni", page "pay" and event "ok" give step "uni-click-pay" with
        // button_name "ok".
        info.put("step", String.format("%s-click-%s", channel, pageId));
        info.put("page_name", pageId);
        info.put("button_name", eventId);
        saveClientLog(context, info);
    }

    /**
     * Works on a fresh map, so the added step and page keys never change the caller's map; a null
     * map gives an empty one.
     */
    private static Map<String, Object> copy(Map<String, Object> extra) {
        Map<String, Object> info = new HashMap<String, Object>();
        if (extra != null) info.putAll(extra);
        return info;
    }
}
