/*
 * Holds the latest status list in one static list that setStatusList replaces as a whole. Each
 * query only asks whether its number is present, so the order of the list and any duplicates in it
 * do not matter.
 */
package com.netease.mpay.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * The account status numbers the server sends with the account config ("statusList"), kept for
 * the login and pay pages: each number present switches one behaviour on.
 */
public class AccountStatusChecker {
    /** The channel check and the quick and auto login run. */
    public static final int STATUS_AVAILABLE = 1;
    /** The QR code login page may be offered. */
    public static final int STATUS_QRCODE = 2;
    /** The one-pass carrier prefetch is blocked. */
    public static final int STATUS_BLOCKED = 3;
    /** An account check is running; a resumed pay page then waits for it instead of timing out. */
    public static final int STATUS_CHECKING = 4;

    /**
     * Reads and writes both go through synchronized static methods, so a query never sees a
     * half-replaced list.
     */
    private static final List<Integer> statusList = new ArrayList<Integer>();

    public static synchronized void setStatusList(List<Integer> list) {
        // A null list clears all statuses and leaves every query false.
        statusList.clear();
        if (list != null) {
            statusList.addAll(list);
        }
    }

    private static synchronized boolean has(int status) {
        return statusList.contains(status);
    }

    public static boolean isAvailable() {
        return has(STATUS_AVAILABLE);
    }

    public static boolean isQrcodeAvailable() {
        return has(STATUS_QRCODE);
    }

    public static boolean isBlocked() {
        return has(STATUS_BLOCKED);
    }

    public static boolean isChecking() {
        return has(STATUS_CHECKING);
    }
}
