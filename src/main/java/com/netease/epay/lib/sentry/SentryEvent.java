/*
 * Concrete event for messages and exceptions, adding message, level, exception and a creation
 * timestamp to the shared base fields. The exception is written in the shape produced by the
 * Exception serializer in Gsons, and the message is written as {"formatted": text}.
 */
package com.netease.epay.lib.sentry;

import com.google.gson.annotations.SerializedName;

public class SentryEvent extends SentryBaseEvent<SentryEvent> {

    @SerializedName("message")
    private Message message;

    @SerializedName("level")
    private SentryLevel level;

    // 运行时异常参数
    @SerializedName("exception")
    private Exception exception;

    @SerializedName("timestamp")
    private String timestamp;

    public SentryEvent() {
        // The timestamp is fixed when the event is built, not when it is sent, so a delayed send
        // keeps the original time.
        timestamp = DateUtils.getTimestamp(DateUtils.now());
    }

    public Message getMessage() {
        return message;
    }

    /**
     * Unlike the other setters this returns void, so it cannot be chained.
     */
    public void setMessage(Message message) {
        this.message = message;
    }

    public SentryLevel getLevel() {
        return level;
    }

    public SentryEvent setLevel(SentryLevel level) {
        this.level = level;
        return this;
    }

    public SentryEvent setException(Exception exception) {
        this.exception = exception;
        return this;
    }

    public Exception getException() {
        return exception;
    }

    public static class Message {
        @SerializedName("formatted")
        private String message;

        public String getMessage() {
            return message;
        }

        public Message setMessage(String message) {
            this.message = message;
            return this;
        }
    }

    @Override
    public String toString() {
        return "SentryEvent{" +
                "message=" + message +
                ", timestamp='" + timestamp + '\'' +
                ", level=" + level +
                ", exception=" + exception +
                ", eventId='" + eventId + '\'' +
                ", release='" + release + '\'' +
                ", dist='" + dist + '\'' +
                ", modules=" + modules +
                ", contexts=" + contexts +
                ", user=" + user +
                ", tags=" + tags +
                ", extra=" + extra +
                '}';
    }
}
