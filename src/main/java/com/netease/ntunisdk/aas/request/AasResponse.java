/*
 * Plain public holder of the server's answer to a role event; every field starts at 0 or null
 * until it is set.
 */
package com.netease.ntunisdk.aas.request;

/** What the anti-addiction server answers to a role event. */
public final class AasResponse {
    public int code;
    public int subcode;
    public int rmStatus;
    public int serverNow;
    public String status;
    public String roleEnterSn;
    public int onlineTimeLimit;
    public int onlineTimeSum;
    public int onlineTimeLeft;
    public String onlineMsg;
    public String msgTip;
    public String msg;
    public String warning;
    public String curfewStartTime;
    public String curfewEndTime;
    public int dateType;
    public int nextTimingTime;
}
