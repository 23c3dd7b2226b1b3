/*
 * Decides from SDK properties whether to end the app process right after an icon switch, and ends
 * it if so. Any failure is logged and swallowed.
 */
package com.netease.ntunisdk.switchlaunchicon;

import android.os.Build;

import com.netease.ntunisdk.base.SdkMgr;

public class KillSelfAfterSwitch {

    private static final String TAG = KillSelfAfterSwitch.class.getSimpleName();

    public static void killSelfAfterSwitch() {
        try {

            boolean exitImmediately = false;

            // The _Q property is read only on API 29 and above. The general property below can
            // then turn exit on for any API level, but it never turns it off.
            if (Build.VERSION.SDK_INT >= 29) {
                exitImmediately = SdkMgr.getInst().getPropInt("SWITCH_LAUNCH_ICON_EXIT_IMMEDIATELY_Q", 0) == 1;
            }

            SliLogger.debug(TAG, "killSelfAfterSwitch", "killSelfAfterSwitch: ", exitImmediately);

            if (SdkMgr.getInst().getPropInt("SWITCH_LAUNCH_ICON_EXIT_IMMEDIATELY", 0) == 1) {
                exitImmediately = true;
            }

            SliLogger.debug(TAG, "killSelfAfterSwitch", "killSelfAfterSwitch: ", exitImmediately);

            if (exitImmediately) {
                // The process kills itself, and System.exit(0) is reached only if killProcess
                // returns.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        } catch (Throwable e) {
            SliLogger.error(TAG, "killSelfAfterSwitch", e);
        }
    }
}
