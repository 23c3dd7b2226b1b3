/*
 * Drives the detect channel with extend calls and judges the outcome only from log lines captured
 * by Robolectric's ShadowLog, which logged scans for a message prefix. Both tests first send
 * PRESET and then a detectDiagnose, one with a scene and one without.
 */
package com.netease.ntunisdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The game's detect commands init the network detector and run a diagnosis (native detector absent). */
@RunWith(RobolectricTestRunner.class)
public class NgDetectChannelTest {
    /**
     * detect_model is a JSON string inside the call JSON, which is itself a string inside the
     * array, hence three levels of escaping; it carries group_id and oversea as the strings "0".
     */
    private static final String PRESET = "[\"{\\\"methodId\\\":\\\"detectSetProps\\\","
            + "\\\"detect_model\\\":\\\"{\\\\\\\"group_id\\\\\\\":\\\\\\\"0\\\\\\\",\\\\\\\"oversea\\\\\\\":\\\\\\\"0\\\\\\\"}\\\"}\"]";

    private static boolean logged(String prefix) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void presetThenDiagnoseRunsDiagnosis() throws Exception {
        NtunisdkTestSupport app = new NtunisdkTestSupport();
        com.netease.ntunisdk.base.UniSdkUtils.isDebug = true;

        app.js("unisdkExtendFun", PRESET);
        app.js("unisdkExtendFun", "[\"{\\\"methodId\\\":\\\"detectDiagnose\\\","
                + "\\\"detect_model\\\":\\\"{\\\\\\\"scene\\\\\\\":2}\\\"}\"]");

        // Init must log the game id from the config, group 0, and oversea read as false; the
        // diagnosis then runs and reports success = false.
        assertTrue(logged("detectInit: product = g123, groupId = 0, oversea = false"));
        assertTrue(logged("success = false"));
    }

    @Test
    public void diagnoseWithoutSceneIsNotRun() throws Exception {
        NtunisdkTestSupport app = new NtunisdkTestSupport();
        com.netease.ntunisdk.base.UniSdkUtils.isDebug = true;

        app.js("unisdkExtendFun", PRESET);
        app.js("unisdkExtendFun", "[\"{\\\"methodId\\\":\\\"detectDiagnose\\\",\\\"detect_model\\\":\\\"{}\\\"}\"]");

        assertTrue(logged("detectDiagnose: scene is invalid"));
        // An empty detect_model stops the diagnosis before it runs, so no success line is ever
        // logged.
        assertFalse(logged("success ="));
    }
}
