/*
 * Listens for the push SDK's new-token broadcast and stores the token in a static field for other
 * code to read.
 */
package com.netease.xyfz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.push.utils.PushConstants;

/** Keeps the last push token the push SDK broadcasts; getNgPushInfo falls back to it. */
public class Dhh5PushClientReceiver extends BroadcastReceiver {
    /**
     * Empty until the first broadcast; a broadcast whose token extra is null keeps the previous
     * value.
     */
    public static String TOKEN = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && PushConstants.ACTION_NEW_TOKEN.equals(intent.getAction())) {
            String token = intent.getStringExtra(PushConstants.EXTRA_TOKEN);
            if (token != null) {
                TOKEN = token;
            }
        }
    }
}
