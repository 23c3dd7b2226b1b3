/*
 * Carries the event id fixed at construction and a send time that stays null until setSentAt
 * stamps the current moment.
 */
package com.netease.epay.lib.sentry;

import com.google.gson.annotations.SerializedName;

/**
 * First line of an envelope.
 */
public class SentryEnvelopeHeader {
    @SerializedName("event_id")
    private final String eventId;
    @SerializedName("sent_at")
    private String sentAt;

    public SentryEnvelopeHeader(String eventId) {
        this.eventId = eventId;
    }

    public void setSentAt() {
        sentAt = DateUtils.getTimestamp(DateUtils.now());
    }
}
