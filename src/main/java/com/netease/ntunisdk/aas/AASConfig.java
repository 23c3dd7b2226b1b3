/*
 * Holds the settings the anti-addiction engine reads when it builds request urls and places its
 * countdown float. AntiAddiction fills them through init, updateMainHost and
 * updateAasCountdownPosition.
 */
package com.netease.ntunisdk.aas;

import android.text.TextUtils;

/** Game id, server host and where the countdown float sits. */
public final class AASConfig {
    public String gameId;
    String mainHost;
    private int floatXGravity;
    private int floatYGravity;
    private int floatXOffset;
    private int floatYOffset;

    /** Base url of the anti-addiction API; empty when no host is set. */
    public String getMainApiPrefix() {
        if (TextUtils.isEmpty(mainHost)) {
            return "";
        }
        // Only one trailing slash is cut, so "h//" gives "h/" and "h/" gives "h".
        return mainHost.endsWith("/") ? mainHost.substring(0, mainHost.length() - 1) : mainHost;
    }

    /**
     * Stores the values unchecked; readers test them with isFloatGravityValid.
     */
    void setFloatPosition(int xGravity, int yGravity, int xOffset, int yOffset) {
        floatXGravity = xGravity;
        floatYGravity = yGravity;
        floatXOffset = xOffset;
        floatYOffset = yOffset;
    }

    /** Gravities 1 (start), 2 (centre) and 3 (end) on both axes. */
    public boolean isFloatGravityValid() {
        return floatXGravity >= 1 && floatXGravity <= 3 && floatYGravity >= 1 && floatYGravity <= 3;
    }

    public int getFloatXGravity() {
        return floatXGravity;
    }

    public int getFloatYGravity() {
        return floatYGravity;
    }

    public int getFloatXOffset() {
        return floatXOffset;
    }

    public int getFloatYOffset() {
        return floatYOffset;
    }
}
