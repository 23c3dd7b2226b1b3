/*
 * Holds a static, thread-shared map from methodId to the channel that serves it; register adds or
 * replaces an entry and getChannel looks it up.
 */
package com.netease.ntunisdk.base.function;

import com.netease.ntunisdk.base.SdkBase;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Which channel serves an extend function's methodId. */
public final class ExtendFunc {
    /**
     * ConcurrentHashMap refuses null keys and values, so a null methodId or channel throws
     * NullPointerException.
     */
    private static final Map<String, SdkBase> CHANNELS = new ConcurrentHashMap<>();

    private ExtendFunc() {
    }

    public static void register(String methodId, SdkBase channel) {
        CHANNELS.put(methodId, channel);
    }

    /** The channel registered for the methodId, or null. */
    public static SdkBase getChannel(String methodId) {
        return CHANNELS.get(methodId);
    }
}
