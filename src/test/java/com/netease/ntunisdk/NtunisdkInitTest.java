/*
 * Constructs NtunisdkTestSupport, which starts the app, then reads through SdkMgr the version each
 * shipped channel registered and whether two platforms are reported. Finally it fetches a config
 * prop through the game's unisdkGetProp entry and reads it from the recorded getPropCallback.
 */
package com.netease.ntunisdk;

import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** At the app's start the channels it ships are created from the config and initialised; props reach the game. */
@RunWith(RobolectricTestRunner.class)
public class NtunisdkInitTest {

    @Test
    public void shippedChannelsAreCreatedAndInitialised() throws Exception {
        NtunisdkTestSupport app = new NtunisdkTestSupport();

        // Each version must equal what the channel reports, so changing a shipped channel's
        // version means updating these values.
        assertEquals("1.10.0", SdkMgr.getInst().getSDKVersion("channel_aas"));
        assertEquals("1.1.4", SdkMgr.getInst().getSDKVersion("extend"));
        assertEquals("1.0.0", SdkMgr.getInst().getSDKVersion("glsdk"));
        assertEquals("1.2", SdkMgr.getInst().getSDKVersion("cps_toutiao"));
        // neither the Godlike nor the Douyin app is installed
        assertFalse(SdkMgr.getInst().ntHasPlatform("Godlike"));
        assertFalse(SdkMgr.getInst().ntHasPlatform("Douyin"));

        // a config prop as the game reads it
        app.js("unisdkGetProp", "[0,\"JF_GAMEID\"]");
        // The answer arrives as a getPropCallback message whose value is the config's game id.
        assertEquals("g123", new JSONObject(NtunisdkTestSupport.sent("getPropCallback", "JF_GAMEID")).getString("value"));
    }
}
