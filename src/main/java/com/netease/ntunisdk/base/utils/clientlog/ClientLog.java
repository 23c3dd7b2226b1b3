/*
 * Holds one process-wide transaction id that client log entries read. It stays "" until
 * startUniTransaction first runs, and each later call replaces it.
 */
package com.netease.ntunisdk.base.utils.clientlog;

import android.content.Context;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.Locale;
import java.util.Random;

/** The client log's transaction id: one per login or user-center visit, shared by the logs it groups. */
public final class ClientLog {
    private static final ClientLog INSTANCE = new ClientLog();

    /**
     * Volatile so an id set on one thread is seen by readers on other threads.
     */
    private volatile String uniTransactionId = "";

    private ClientLog() {
    }

    public static ClientLog getInst() {
        return INSTANCE;
    }

    public String getUniTransactionId() {
        return uniTransactionId;
    }

    /** A new id: udid_millis_ninedigits. */
    public void startUniTransaction(Context context) {
        // The random part is zero-padded to nine digits, so 42 becomes "000000042", giving ids
        // like udid_1234567_000000042.
        uniTransactionId = String.format("%s_%s_%s", UniSdkUtils.getDeviceUDID(context), System.currentTimeMillis(),
                String.format(Locale.US, "%09d", new Random().nextInt(1000_000_000)));
    }
}
