/*
 * Holds the per-game switches that the pages read back from the intent: screen orientation, which
 * defaults to unspecified, and the related-login, related-login guide and guest recovery flags,
 * which all default to on.
 */
package com.netease.mpay;

import android.content.pm.ActivityInfo;

import java.io.Serializable;

/**
 * Per-game options given at init; travels to every page in the intent.
 */
public class MpayConfig implements Serializable {
    /**
     * Static fields are not serialized, so this callback never travels with the config copy that
     * pages receive in their intent.
     */
    private static UserProtocolCallback userProtocolCallback;

    public int mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    public boolean relatedLoginEnabled = true;
    public boolean relatedLoginGuideEnabled = true;
    public boolean recoveryGuestEnabled = true;

    public MpayConfig() {
    }

    /** The host's own protocol handling; this game gives none. */
    public static UserProtocolCallback getUserProtocolCallback() {
        return userProtocolCallback;
    }
}
