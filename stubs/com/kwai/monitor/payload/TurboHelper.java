/*
 * Stand-in for the Kuaishou (Kwai) monitor SDK's channel reader, which no registry serves. Only the member
 * the app calls. Answers as for an APK that carries no Kwai channel payload.
 */
package com.kwai.monitor.payload;

import android.content.Context;

public class TurboHelper {
    /** The Kwai channel written into the APK, or null when there is none. */
    public static String getChannel(Context context) {
        return null;
    }
}
