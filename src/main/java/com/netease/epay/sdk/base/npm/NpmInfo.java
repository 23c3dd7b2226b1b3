/*
 * Records one request's timestamps and body sizes, and works out durations by subtraction.
 */
package com.netease.epay.sdk.base.npm;

/**
 * Timings of one request (epoch milliseconds) and its body sizes (bytes).
 */
public class NpmInfo {
    public String url;
    public long callStart;
    public long callEnd;
    public long requestBodyStart;
    public long requestBodyEnd;
    public long responseBodyStart;
    public long responseBodyEnd;
    public long upwardBodySize;
    public long downwardBodySize;

    public long callTime() {
        // For example, callStart 1000 and callEnd 1420 make callTime() return 420.
        return callEnd - callStart;
    }

    public long requestBodyTime() {
        return requestBodyEnd - requestBodyStart;
    }

    public long responseBodyTime() {
        return responseBodyEnd - responseBodyStart;
    }

    @Override
    public String toString() {
        // Gives one line, for example: url=/pay, call=420ms, up=512B/3ms, down=2048B/15ms.
        return "url=" + url + ", call=" + callTime() + "ms, up=" + upwardBodySize + "B/" + requestBodyTime()
                + "ms, down=" + downwardBodySize + "B/" + responseBodyTime() + "ms";
    }
}
