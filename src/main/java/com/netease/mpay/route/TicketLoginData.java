/*
 * Immutable ticket and source pair for a ticket login route; null inputs become empty strings, so
 * neither field is ever null.
 */
package com.netease.mpay.route;

import android.text.TextUtils;

public class TicketLoginData {
    public static final TicketLoginData EMPTY = new TicketLoginData("", "");
    public final String ticket;
    public final String source;

    public TicketLoginData(String ticket, String source) {
        this.ticket = ticket == null ? "" : ticket;
        this.source = source == null ? "" : source;
    }

    /**
     * Valid only when data is non-null and both ticket and source are non-empty, so EMPTY is never
     * valid.
     */
    public static boolean isValid(TicketLoginData data) {
        return data != null && !TextUtils.isEmpty(data.ticket) && !TextUtils.isEmpty(data.source);
    }

    @Override
    public String toString() {
        return "MpayTicketLoginData{" +
                "ticket='" + ticket + '\'' +
                ", source='" + source + '\'' +
                '}';
    }
}
