/*
 * One call per event, carrying its id, an order id and a value.
 */
package com.netease.epay.sdk.base.api;

/**
 * The host's own analytics, told of SDK events when the SDK runs as a plugin.
 */
public interface IOuterDaService {
    void trackEvent(String eventId, String orderId, String value);
}
