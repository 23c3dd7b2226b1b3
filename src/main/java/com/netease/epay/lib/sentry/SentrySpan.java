/*
 * Records the ids that link a span to its trace and parent, an operation, a start time set at
 * construction, and an end time that stays null until set. Children share the trace id and take
 * this span's id as their parent, which builds the tree.
 */
package com.netease.epay.lib.sentry;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * One timed part of a transaction. Times are epoch milliseconds, sent as seconds.
 */
public class SentrySpan {
    @SerializedName("span_id")
    final String spanId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    @SerializedName("parent_span_id")
    final String parentSpanId;
    @SerializedName("trace_id")
    final String traceId;
    @SerializedName("op")
    final String op;
    @SerializedName("description")
    final String description;
    @SerializedName("start_timestamp")
    double startTimestamp;
    @SerializedName("timestamp")
    Double timestamp;
    @SerializedName("status")
    String status;

    SentrySpan(String traceId, String parentSpanId, String op, String description, String status) {
        this.traceId = traceId;
        this.parentSpanId = parentSpanId;
        this.op = op;
        this.description = description;
        this.status = status;
        this.startTimestamp = DateUtils.nowInSeconds();
    }

    public void setStartTimestamp(long millis) {
        // Overrides the construction-time start, for example 1500 ms becomes 1.5 s.
        startTimestamp = DateUtils.millisToSeconds(millis);
    }

    public void setTimestamp(long millis) {
        timestamp = DateUtils.millisToSeconds(millis);
    }

    /** A span under this one, recorded in the transaction. */
    public SentrySpan startChild(SentryTransaction transaction, String op, String description, String status) {
        SentrySpan child = new SentrySpan(traceId, spanId, op, description, status);
        // The child goes into the given transaction's list, not into this span, so pass the
        // transaction the span belongs to or the child is not sent with it.
        transaction.spans.add(child);
        return child;
    }
}
