/*
 * Builds a performance event. Construction creates a root span whose trace id is the event id and
 * records that trace under the "trace" context. Child spans started through the transaction are
 * collected in its list. finish stamps the end time and writes the status to both the root span
 * and the trace context.
 */
package com.netease.epay.lib.sentry;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A performance transaction: its spans and measurements. Times are epoch milliseconds.
 */
public class SentryTransaction extends SentryBaseEvent<SentryTransaction> {
    @SerializedName("type")
    private final String type = "transaction";
    @SerializedName("transaction")
    private final String name;
    @SerializedName("start_timestamp")
    private double startTimestamp;
    @SerializedName("timestamp")
    private Double timestamp;
    @SerializedName("spans")
    final List<SentrySpan> spans = new ArrayList<>();
    @SerializedName("measurements")
    private final Map<String, Map<String, Object>> measurements = new HashMap<>();
    /**
     * Transient, so Gson leaves the root out of the JSON; it is sent only through the trace
     * context.
     */
    private final transient SentrySpan root;

    public SentryTransaction(String name, String op) {
        this.name = name;
        // The root span uses the event id as its trace id and has no parent, so every child shares
        // this trace.
        this.root = new SentrySpan(eventId, null, op, name, null);
        this.startTimestamp = DateUtils.nowInSeconds();
        Map<String, Object> trace = new HashMap<>();
        trace.put("trace_id", eventId);
        trace.put("span_id", root.spanId);
        trace.put("op", op);
        contexts.put("trace", trace);
    }

    public SentrySpan startChild(String op, String description, String status) {
        // The child's parent is always the root, and it is added to this transaction's spans.
        return root.startChild(this, op, description, status);
    }

    /**
     * Each value is labelled in milliseconds, and a second call with the same name replaces the
     * first.
     */
    public void addMeasurement(String name, double value) {
        Map<String, Object> m = new HashMap<>();
        m.put("value", value);
        m.put("unit", "millisecond");
        measurements.put(name, m);
    }

    public void setStartTimestamp(long millis) {
        startTimestamp = DateUtils.millisToSeconds(millis);
    }

    public void setTimestamp(long millis) {
        timestamp = DateUtils.millisToSeconds(millis);
    }

    public void finish(String status) {
        // An end time set earlier with setTimestamp is kept; otherwise the current time is used.
        if (timestamp == null) {
            timestamp = DateUtils.nowInSeconds();
        }
        root.status = status;
        // The status goes into the trace context only while it is still a Map, and calling finish
        // again just overwrites the status.
        Object trace = contexts.get("trace");
        if (trace instanceof Map) {
            ((Map<String, Object>) trace).put("status", status);
        }
    }
}
