/*
 * Tracks fingerprint pay for this device through the preferences file epaysdk_fingerprint, whose
 * "token" key marks that it was opened, plus a purpose and a flag set for each use. A caller sets
 * the callback and the purpose before authenticate(). That check needs the platform fingerprint
 * feature, and also a saved token when the purpose is 2, before it sets the authenticating flag.
 * stopAuthenticate clears the flag, and the static deleteToken drops the token without needing an
 * instance.
 */
package com.netease.epay.sdk.base.util.fingerprint;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Fingerprint pay on this device: the token saved when it was opened, and the fingerprint prompt.
 * A device without fingerprint hardware cannot authenticate (authenticate() is false).
 */
public class FingerPrintHelper {
    private static final String SP_NAME = "epaysdk_fingerprint";
    private static final String KEY_TOKEN = "token";

    public interface SimpleAuthenticationCallback {
        void onAuthenticationSucceeded(String value);

        /** keyInvalid: the saved key can no longer be used (fingerprints changed). */
        void onAuthenticationFail(boolean keyInvalid);
    }

    private final Context context;
    private SimpleAuthenticationCallback callback;
    private int purpose;
    private boolean authenticating;

    public FingerPrintHelper(Context context) {
        // Only the application context is kept, so the helper can outlive the activity that
        // created it.
        this.context = context.getApplicationContext();
    }

    public void setCallback(SimpleAuthenticationCallback callback) {
        this.callback = callback;
    }

    /** 1: open fingerprint pay; 2: pay (or verify) with it. */
    public void setPurpose(int purpose) {
        this.purpose = purpose;
    }

    private boolean hasHardware() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
    }

    /** Whether fingerprint pay was opened on this device. */
    public boolean containsToken() {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).contains(KEY_TOKEN);
    }

    public static void deleteToken(Context context) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().remove(KEY_TOKEN).apply();
    }

    /** Starts listening for a finger; false when this device can't (no hardware, or no token to pay with). */
    public boolean authenticate() {
        // Any purpose other than 2, including the unset 0, needs only the hardware feature.
        if (!hasHardware() || (purpose == 2 && !containsToken())) {
            return false;
        }
        authenticating = true;
        return true;
    }

    public void stopAuthenticate() {
        authenticating = false;
    }
}
