package com.netease.ntunisdk;

import com.netease.ntunisdk.base.SdkMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertTrue;

/** J23: the game's detect commands (as PluginDetect sends them) init the detector and run a diagnosis. */
@RunWith(RobolectricTestRunner.class)
public class NgDetectChannelTest {

    @Test
    public void presetThenUploadRunsDiagnosis() {
        NtunisdkTestSupport sdk = new NtunisdkTestSupport();
        SdkMgr.getInst().setPropInt("DEBUG_MODE", 1);
        sdk.ntInit();
        ShadowLog.clear();

        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"detectSetProps\",\"detect_model\":\"{\\\"group_id\\\":\\\"0\\\",\\\"oversea\\\":\\\"0\\\"}\"}");
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"detectDiagnose\",\"detect_model\":\"{\\\"scene\\\":2,\\\"host\\\":\\\"game\\\"}\"}");

        boolean initDone = false;
        boolean uploaded = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            initDone |= item.msg.startsWith("detectInit: product = g123, groupId = 0, oversea = false");
            uploaded |= item.msg.startsWith("success = false");
        }
        assertTrue(initDone);
        assertTrue(uploaded);
    }

    @Test
    public void diagnoseWithoutSceneIsNotRun() {
        NtunisdkTestSupport sdk = new NtunisdkTestSupport();
        SdkMgr.getInst().setPropInt("DEBUG_MODE", 1);
        sdk.ntInit();
        ShadowLog.clear();

        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"detectDiagnose\",\"detect_model\":\"{\\\"group_id\\\":\\\"0\\\"}\"}");

        boolean invalid = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            invalid |= item.msg.equals("detectDiagnose: scene is invalid");
            assertTrue(!item.msg.startsWith("success ="));
        }
        assertTrue(invalid);
    }
}
