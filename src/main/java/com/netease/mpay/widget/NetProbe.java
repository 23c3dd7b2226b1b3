/*
 * Runs three separate checks against the host of the service URL: name lookup, one HTTP response,
 * and three timed TCP connects. Each check rebuilds the URL through serviceUrl, times itself with
 * the wall clock, and catches every exception, so a failure becomes report text rather than an
 * error. checkDns and checkHttp return a Result with a kind tag, a pass flag and one line of text,
 * while ping returns several lines of text. The checks share no state and all of them block on the
 * network.
 */
package com.netease.mpay.widget;

import android.content.Context;

import com.netease.mpay.ServerUrls;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;

/**
 * The network checks of the network test page, all against the SDK's service host: resolving it,
 * an HTTP request to the service, and connect times to it (a ping that needs no raw sockets).
 */
public class NetProbe {
    /**
     * These kind tags go into Result.kind so the caller can tell which check a result came from.
     */
    public static final String DNS = "DNS";
    public static final String HTTP = "HTTP";

    /** One check's outcome, with the text that goes into the report. */
    public static class Result {
        public final String kind;
        public final boolean ok;
        public final String text;

        public Result(String kind, boolean ok, String text) {
            this.kind = kind;
            this.ok = ok;
            this.text = text;
        }
    }

    /**
     * Gives wall-clock milliseconds, the same clock the checks use to time themselves.
     */
    public static long getLocalTime() {
        return System.currentTimeMillis();
    }

    /**
     * The URL is read again on every call, so a change to the service URL between checks is picked
     * up. A malformed URL throws into the caller's catch.
     */
    private static URL serviceUrl() throws Exception {
        return new URL(ServerUrls.getServiceUrl());
    }

    public static Result checkDns() {
        try {
            String host = serviceUrl().getHost();
            long start = System.currentTimeMillis();
            // getAllByName throws UnknownHostException when the host does not resolve, and that
            // becomes a failed Result carrying the exception text.
            InetAddress[] addresses = InetAddress.getAllByName(host);
            String[] ips = new String[addresses.length];
            for (int i = 0; i < addresses.length; i++) {
                ips[i] = addresses[i].getHostAddress();
            }
            // For example, a host with two addresses gives text like host -> [a, b] (12 ms).
            return new Result(DNS, true, host + " -> " + Arrays.toString(ips) + " (" + (System.currentTimeMillis() - start) + " ms)");
        } catch (Exception e) {
            return new Result(DNS, false, String.valueOf(e));
        }
    }

    public static Result checkHttp() {
        HttpURLConnection connection = null;
        try {
            URL url = serviceUrl();
            long start = System.currentTimeMillis();
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // getResponseCode sends the request with the default GET. Any status, even 404 or 500,
            // counts as reachable because only a positive code is required, while -1 (no valid
            // HTTP reply) fails.
            int code = connection.getResponseCode();
            return new Result(HTTP, code > 0, url + " -> HTTP " + code + " (" + (System.currentTimeMillis() - start) + " ms)");
        } catch (Exception e) {
            return new Result(HTTP, false, String.valueOf(e));
        } finally {
            // Runs on success and on failure alike. The connection is still null if building the
            // URL failed before it was opened.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Three connects to the service host and port; each time, or the failure. */
    public static String ping(Context context) {
        StringBuilder report = new StringBuilder();
        try {
            URL url = serviceUrl();
            // A URL with no explicit port reports -1, so the scheme's default is used: 443 for
            // https, 80 for http.
            int port = url.getPort() >= 0 ? url.getPort() : url.getDefaultPort();
            for (int i = 0; i < 3; i++) {
                // A fresh socket is made each round, because a socket that has connected cannot
                // connect again.
                Socket socket = new Socket();
                long start = System.currentTimeMillis();
                try {
                    // Each attempt has a 3000 ms connect timeout, so a dead host costs about 9
                    // seconds in total.
                    socket.connect(new InetSocketAddress(url.getHost(), port), 3000);
                    report.append(url.getHost()).append(':').append(port).append(" time=")
                            .append(System.currentTimeMillis() - start).append(" ms\n");
                } catch (Exception e) {
                    // A failed attempt records the exception text and the loop goes on, so every
                    // attempt that ran adds one line.
                    report.append(url.getHost()).append(':').append(port).append(' ').append(e).append('\n');
                } finally {
                    // close can throw IOException, which escapes to the outer catch and ends the
                    // remaining rounds.
                    socket.close();
                }
            }
        } catch (Exception e) {
            // Reached when the URL cannot be built or a close fails. The exception text is added
            // without a newline, after any lines already written.
            report.append(e);
        }
        return report.toString();
    }
}
