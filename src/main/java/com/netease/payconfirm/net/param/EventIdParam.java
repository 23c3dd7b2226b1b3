package com.netease.payconfirm.net.param;

public class EventIdParam {
    public final String eventId;

    public EventIdParam(String eventId) {
        this.eventId = eventId;
    }
}
