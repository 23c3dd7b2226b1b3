/*
 * Collects the outcome of each network check as it ends and builds one text report from them. Each
 * record method writes its text first and then raises its done flag. The flags are volatile, so a
 * thread that sees a flag true also sees the text written before it. getReport can be called at
 * any time, and a check that has not ended yet shows as empty text.
 */
package com.netease.mpay;

import android.app.Activity;

import com.netease.mpay.widget.NetProbe;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One run of the network test page: which checks have ended and the report they make (local
 * time and network type, DNS, HTTP, traceroute, ping).
 */
public class NetTestSession {
    public volatile boolean localTimeDone;
    public volatile boolean dnsDone;
    public volatile boolean httpDone;
    public volatile boolean tracerouteDone;
    public volatile boolean pingDone;

    private final Activity activity;
    private String localTime = "";
    private String dns = "";
    private String http = "";
    /**
     * StringBuffer, whose append is synchronized, gathers the traceroute lines one at a time until
     * appendTraceroute receives null.
     */
    private final StringBuffer traceroute = new StringBuffer();
    private String ping = "";

    public NetTestSession(Activity activity) {
        this.activity = activity;
    }

    public void recordLocalTime(long time, String networkType) {
        // Z prints the numeric zone offset, such as +0800, and Locale.US keeps the digits and
        // layout fixed whatever the device language is.
        localTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).format(new Date(time)) + ", network " + networkType;
        localTimeDone = true;
    }

    public void recordResult(NetProbe.Result result) {
        String line = (result.ok ? "OK " : "FAIL ") + result.text;
        // Any result kind other than NetProbe.DNS is counted as the HTTP check.
        if (NetProbe.DNS.equals(result.kind)) {
            dns = line;
            dnsDone = true;
        } else {
            http = line;
            httpDone = true;
        }
    }

    /** A line of traceroute output; null ends it. */
    public void appendTraceroute(String line) {
        if (line == null) {
            tracerouteDone = true;
        } else {
            traceroute.append(line).append('\n');
        }
    }

    public void recordPing(String result) {
        ping = result;
        pingDone = true;
    }

    public String getReport() {
        // Each traceroute line already ends in a newline, so Ping: starts on its own line; with no
        // traceroute lines yet, Ping: follows Traceroute: directly.
        return "Package: " + activity.getPackageName() + "\n"
                + "Service: " + ServerUrls.getServiceUrl() + "\n"
                + "Local time: " + localTime + "\n"
                + "DNS: " + dns + "\n"
                + "HTTP: " + http + "\n"
                + "Traceroute:\n" + traceroute
                + "Ping:\n" + ping;
    }
}
