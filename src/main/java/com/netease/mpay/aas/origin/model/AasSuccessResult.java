/*
 * Reads an enter, timing, quit or check answer on top of the shared fields, and picks the delay
 * before the next timing report.
 */
package com.netease.mpay.aas.origin.model;

import org.json.JSONObject;

/**
 * Answer to an enter, timing, quit or check event: the role session's SN, the play time left and
 * when to report next, the tip to show.
 */
public class AasSuccessResult extends AasResult {
    public String roleEnterSN;
    /** Seconds of play left today. */
    public long onlineTimeLeft;
    /** Seconds the timer runs on before the next report. */
    public long duration;
    private final long nextTiming;
    /** 0 or 1: optional timing dialog; 4: forced; any other: none. */
    public int tipType;
    public String countdownMessage;
    public int realnameStatus;

    /**
     * Missing fields read as 0 or empty strings, except tipType, which defaults to -1 so that no
     * tip is shown. duration starts equal to the time left, and callers can change it because it
     * is public.
     */
    public AasSuccessResult(JSONObject json) {
        super(json);
        roleEnterSN = json.optString("role_enter_sn");
        onlineTimeLeft = json.optLong("online_time_left");
        nextTiming = json.optLong("next_timing_time");
        duration = onlineTimeLeft;
        tipType = json.optInt("tip_type", -1);
        countdownMessage = json.optString("msg_tip");
        realnameStatus = json.optInt("realname_status");
    }

    /** The server's next report time, or the whole time left when it gives none. */
    public long nextTimingDelay() {
        // next_timing_time 300 with online_time_left 1800 gives 300; a missing or zero next time
        // gives 1800.
        return nextTiming > 0 ? nextTiming : onlineTimeLeft;
    }

    @Override
    public String toString() {
        return "AasSuccessResult{code=" + code + ", roleEnterSN=" + roleEnterSN + ", onlineTimeLeft=" + onlineTimeLeft
                + ", next=" + nextTiming + "}";
    }
}
