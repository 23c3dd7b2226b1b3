/*
 * Eager singleton for the cloud-game side. It always reports that it is not in the cloud and gives
 * an empty risk string. Its logging and sign-in methods only write a line to the debug log.
 */
package com.netease.ntunisdk.netease_douyinlink.ttgame;

import android.app.Activity;
import android.util.Log;

/** The Douyin cloud-game side of the data link; the app does not run in the Douyin cloud. */
public final class CloudGame {
    private static final String TAG = "UniSDK CloudGame";
    private static final CloudGame INSTANCE = new CloudGame();

    private CloudGame() {
    }

    public static CloudGame getInst() {
        return INSTANCE;
    }

    public boolean isRunningCloud() {
        return false;
    }

    /** Risk info of the cloud device; "" when not in the cloud. */
    public String getCloudRiskInfo() {
        return "";
    }

    public void cloudGameLog(String msg) {
        // Writes to the Android debug log under a fixed tag, whatever the state of any debug
        // switch.
        Log.d(TAG, msg);
    }

    /** Signs in to the cloud game with the game user id; not in the cloud, nothing to sign in to. */
    public void loginWithGameUserId(Activity activity, String gameUserId, String gameCode) {
        Log.d(TAG, "loginWithGameUserId: not running in cloud");
    }
}
