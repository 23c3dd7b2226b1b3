/* Stand-in for the cloud-play SDK's logger (com.cg.sdk.Logger), which no public registry serves. */
package com.cg.sdk;

import android.util.Log;

public class Logger {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
