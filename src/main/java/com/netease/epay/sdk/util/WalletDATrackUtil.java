/*
 * Thin wallet-side entry to DATrackUtil.trackEvent.
 */
package com.netease.epay.sdk.util;

import com.netease.epay.sdk.datac.DATrackUtil;

import java.util.Map;

/**
 * Analytics events of the wallet's screens.
 */
public class WalletDATrackUtil {

    /**
     * Passes all four arguments through unchanged.
     */
    public static void trackCommonData(String eventId, String category, String label, Map<String, String> attrs) {
        DATrackUtil.trackEvent(eventId, category, label, attrs);
    }
}
