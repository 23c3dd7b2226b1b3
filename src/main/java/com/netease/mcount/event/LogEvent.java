/*
 * Builds an event from its key and segmentation and stamps its time at construction through
 * LogUtil2.getCorrectedTime. The device and header fields are filled later through setters, before
 * toJson writes the upload form. Key, segmentation and time are final; the other fields stay null
 * until they are set.
 */
package com.netease.mcount.event;

import com.netease.mcount.util.LogUtil2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** One tracked event as stored and uploaded; its time is the server-corrected time of creation. */
public class LogEvent {
    private final String eventKey;
    private final JSONObject segmentation;
    private final long timestamp;
    private String deviceId;
    private String osVersion;
    private String networkType;
    private String appVersion;
    private JSONObject clientLogHeader;

    public LogEvent(String eventKey, HashMap<String, Object> segmentation) {
        // A HashMap is turned into a JSONObject here; a null map stays null instead of becoming an
        // empty object.
        this(eventKey, segmentation == null ? null : new JSONObject(segmentation));
    }

    public LogEvent(String eventKey, JSONObject segmentation) {
        this(eventKey, segmentation, LogUtil2.getCorrectedTime());
    }

    private LogEvent(String eventKey, JSONObject segmentation, long timestamp) {
        this.eventKey = eventKey;
        this.segmentation = segmentation;
        this.timestamp = timestamp;
    }

    public String getEventKey() {
        return eventKey;
    }

    public JSONObject getSegmentation() {
        // Returns the stored object itself, so changes made through it show up in the next toJson.
        return segmentation;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public JSONObject getClientLogHeader() {
        return clientLogHeader;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setClientLogHeader(JSONObject clientLogHeader) {
        this.clientLogHeader = clientLogHeader;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("key", eventKey);
            // putOpt leaves out null values, so a missing segmentation, or a setter that was never
            // called, drops its key instead of writing null.
            json.putOpt("segmentation", segmentation);
            json.put("ts", timestamp);
            json.putOpt("device_id", deviceId);
            json.putOpt("os_version", osVersion);
            json.putOpt("network", networkType);
            json.putOpt("app_version", appVersion);
            json.putOpt("header", clientLogHeader);
        } catch (JSONException e) {
            // A failed put is only logged, and the object built so far is returned.
            LogUtil2.logException(e);
        }
        return json;
    }
}
