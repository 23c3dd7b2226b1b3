/*
 * Stores one process-wide Options value, which setup replaces as a whole and isEncrypted reads.
 */
package com.netease.mcount.security;

import android.content.Context;

/**
 * How the agent's map file is stored: the check-sum type and whether the file is enciphered
 * (always, except in debug mode with mapFileEncryptInDebug off).
 */
public class MapFileCipher {
    public static class Options {
        public final int crcType;
        public final boolean debugMode;
        public final boolean encryptInDebug;

        public Options(int crcType, boolean debugMode, boolean encryptInDebug) {
            this.crcType = crcType;
            this.debugMode = debugMode;
            this.encryptInDebug = encryptInDebug;
        }
    }

    /**
     * volatile lets a thread see Options set by another thread; the defaults are not debug mode,
     * so the file is enciphered until setup says otherwise.
     */
    private static volatile Options options = new Options(0, false, true);

    public static void setup(Context context, Options opts) {
        // A null options argument keeps the current value.
        if (opts != null) options = opts;
    }

    public static boolean isEncrypted() {
        Options o = options;
        return !o.debugMode || o.encryptInDebug;
    }
}
