/*
 * Sorts a failed request's HTTP status into a network fault or not: 0 and every code from 500 up
 * count as network errors.
 */
package com.netease.mpay.widget.net;

/**
 * What an HTTP status of a failed request says.
 */
public class NetworkStatus {
    public static class Errors {
        /** No HTTP answer (0) or a gateway/server-side failure (5xx): the network, not the request. */
        public static boolean isNetworkError(int responseCode) {
            return responseCode == 0 || responseCode >= 500;
        }
    }
}
