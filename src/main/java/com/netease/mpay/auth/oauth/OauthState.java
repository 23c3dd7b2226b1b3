/*
 * Builds OAuth state strings from the app's package name, an underscore, and 24 hex digits taken
 * from 12 secure random bytes.
 */
package com.netease.mpay.auth.oauth;

import android.content.Context;

import java.security.SecureRandom;

/**
 * The state sent with an OAuth request to another app: a fresh random nonce each time.
 */
public class OauthState {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String packageName;

    public OauthState(Context context) {
        this.packageName = context.getPackageName();
    }

    public String create() {
        byte[] nonce = new byte[12];
        RANDOM.nextBytes(nonce);
        // The capacity fits the package name plus one underscore and 24 hex digits: 1 + 24 = 25.
        StringBuilder state = new StringBuilder(packageName.length() + 25).append(packageName).append('_');
        for (byte b : nonce) {
            // Formatting a byte with %02x gives two digits even for a negative byte; -1 becomes
            // "ff".
            state.append(String.format("%02x", b));
        }
        return state.toString();
    }
}
