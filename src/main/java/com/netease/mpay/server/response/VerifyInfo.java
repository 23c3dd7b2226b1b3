/*
 * Lists the check modes a login must pass, with VerifyMode.from turning reply strings into modes.
 */
package com.netease.mpay.server.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The extra checks the server asks for before a login completes.
 */
public class VerifyInfo implements Serializable {
    public enum VerifyMode {
        VERIFY_SMS, VERIFY_PASSWORD, VERIFY_FACE;

        /**
         * Matches names case-insensitively, so "verify_face" gives VERIFY_FACE; an unknown or null
         * name returns null rather than throwing, since equalsIgnoreCase(null) is false.
         */
        public static VerifyMode from(String name) {
            for (VerifyMode mode : values()) {
                if (mode.name().equalsIgnoreCase(name)) {
                    return mode;
                }
            }
            return null;
        }
    }

    public final ArrayList<VerifyMode> modes = new ArrayList<VerifyMode>();

    public boolean hasMode(VerifyMode mode) {
        return modes.contains(mode);
    }

    /**
     * Counts list entries, so a mode added twice is counted twice.
     */
    public int getModeCount() {
        return modes.size();
    }
}
