/*
 * Callbacks the anti-addiction engine raises after server replies, timers and dialog choices,
 * covering entry checks, play-time limits, time-outs and the logout that follows a time-out.
 */
package com.netease.ntunisdk.aas;

import java.util.HashMap;

/** What the anti-addiction module tells its host. */
public interface AASCallback {
    /** The player's play time has run out. */
    void onTimeOut();

    /** The player must leave the game (after the no-time-left alert). */
    void onLogout();

    /**
     * The engine sends code -1 with "check_enter failed" when an entry check gets no reply, just
     * before onCheckResult(true, false, null).
     */
    void onError(int code, String message);

    /**
     * Result of an entry check. canEnter: the server did not refuse entry (it let the player in, or it could
     * not be reached); recheck: the realname state changed and the check should be made again; params:
     * "realname_status" as {@link AasHelper#codeToString(int)} gives it, or null.
     */
    void onCheckResult(boolean canEnter, boolean recheck, HashMap<String, String> params);

    /** Whether play time is limited for this role, and the seconds left (meaningful when limited). */
    void onAASLeftTime(boolean needAAS, long leftTimeSeconds);

    void onRefreshRealname();

    /** The player is asked to fill in the realname again. */
    void onRefillRealname(boolean isChecking, boolean isFromGuide);
}
