package com.netease.ntunisdk;

import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J22: an extend function from the game reaches the extend channel and its answer comes back to the game. */
@RunWith(RobolectricTestRunner.class)
public class ExtendChannelTest {

    @Test
    public void networkCardInfoAnswersTheGame() throws Exception {
        NtunisdkTestSupport sdk = new NtunisdkTestSupport();
        sdk.ntInit();

        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"getNetworkCardInfo\",\"channel\":\"extend\"}");
        NtunisdkTestSupport.idle();

        String answer = sdk.result("getNetworkCardInfo");
        assertNotNull(answer);
        JSONObject json = new JSONObject(answer);
        assertEquals(0, json.getInt("respCode"));
        assertTrue(json.has("networkCards"));
    }

    @Test
    public void callAddressedToAnotherChannelIsLeftAlone() {
        NtunisdkTestSupport sdk = new NtunisdkTestSupport();
        sdk.ntInit();

        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"getNetworkCardInfo\",\"channel\":\"glsdk\"}");
        NtunisdkTestSupport.idle();

        assertNull(sdk.result("getNetworkCardInfo"));
    }
}
