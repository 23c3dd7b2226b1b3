package com.netease.ntunisdk;

import com.netease.ntunisdk.base.SdkMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J16: the channels the app ships are created from the config, initialised, and answer for their platforms. */
@RunWith(RobolectricTestRunner.class)
public class NtunisdkInitTest {

    @Test
    public void shippedChannelsAreCreatedAndInitialised() {
        NtunisdkTestSupport sdk = new NtunisdkTestSupport();
        sdk.ntInit();

        assertEquals("1.10.0", SdkMgr.getInst().getSDKVersion("channel_aas"));
        assertEquals("1.1.4", SdkMgr.getInst().getSDKVersion("extend"));
        assertEquals("1.0.0", SdkMgr.getInst().getSDKVersion("glsdk"));
        assertEquals("1.2", SdkMgr.getInst().getSDKVersion("cps_toutiao"));
        // config props reach the channels through the manager
        assertEquals("g123", SdkMgr.getInst().getPropStr("JF_GAMEID"));
        // neither the Godlike nor the Douyin app is installed
        assertFalse(SdkMgr.getInst().ntHasPlatform("GodLike"));
        assertFalse(SdkMgr.getInst().ntHasPlatform("Douyin"));
    }
}
