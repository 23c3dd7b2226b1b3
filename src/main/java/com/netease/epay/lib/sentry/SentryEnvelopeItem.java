/*
 * Turns one event into its JSON bytes and pairs them with the item header the envelope format
 * needs. Items are made only through fromEvent, so the header's length always matches the data it
 * describes.
 */
package com.netease.epay.lib.sentry;

import com.google.gson.annotations.SerializedName;

import java.nio.charset.StandardCharsets;

/**
 * One item of an envelope: its header line and its JSON payload.
 */
public class SentryEnvelopeItem {
    private final Header header;
    private final byte[] data;

    /**
     * Its content type is always JSON, and its length counts bytes.
     */
    static class Header {
        @SerializedName("type")
        final String type;
        @SerializedName("length")
        final int length;
        @SerializedName("content_type")
        final String contentType = "application/json";

        Header(String type, int length) {
            this.type = type;
            this.length = length;
        }
    }

    private SentryEnvelopeItem(Header header, byte[] data) {
        this.header = header;
        this.data = data;
    }

    public static SentryEnvelopeItem fromEvent(SentryBaseEvent<?> event) {
        // The length is the UTF-8 byte count, not the character count: a three-byte Chinese
        // character counts as 3.
        byte[] data = Gsons.get().toJson(event).getBytes(StandardCharsets.UTF_8);
        // Transactions are tagged "transaction", and every other event is sent as "event".
        String type = event instanceof SentryTransaction ? "transaction" : "event";
        return new SentryEnvelopeItem(new Header(type, data.length), data);
    }

    public Header getHeader() {
        return header;
    }

    public byte[] getData() {
        return data;
    }
}
