/*
 * Declares one host hook that receives each client-log event as an id, a category and a map of
 * extra fields.
 */
package com.netease.mpay;

import java.util.Map;

/** Lets the host save the SDK's client-log events. */
public interface CommonMpayExtCallback {
    void onSaveClientLog(String eventId, String category, Map<String, String> otherInfo);
}
