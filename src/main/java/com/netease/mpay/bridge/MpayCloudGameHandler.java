package com.netease.mpay.bridge;

/**
 * What a cloud game tells mpay about itself: the value of a key (client ip, source, cid, ...), or
 * null when it has none.
 */
public interface MpayCloudGameHandler {
    String getValue(String key);
}
