/*
 * Sends extend-function and prop calls through NtunisdkTestSupport's js entry and reads the
 * answers it recorded as sent to the game. A getNetworkCardInfo call addressed to the extend
 * channel must answer with respCode 0 and a networkCards field. A prop set on index 1 must read
 * back as the same number. The same call addressed to glsdk must produce no extend answer.
 */
package com.netease.ntunisdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Extend functions and props from the game reach the UniSDK channels; answers come back to the game. */
@RunWith(RobolectricTestRunner.class)
public class ExtendChannelTest {

    @Test
    public void extendFunctionAndPropsAnswerTheGame() throws Exception {
        NtunisdkTestSupport app = new NtunisdkTestSupport();

        // The call JSON is escaped twice: once as a string inside the JSON array and once for the
        // Java literal.
        app.js("unisdkExtendFun", "[\"{\\\"methodId\\\":\\\"getNetworkCardInfo\\\",\\\"channel\\\":\\\"extend\\\"}\"]");
        String answer = NtunisdkTestSupport.sent("extendFuncResult", "getNetworkCardInfo");
        assertNotNull(answer);
        JSONObject json = new JSONObject(answer);
        assertEquals(0, json.getInt("respCode"));
        assertTrue(json.has("networkCards"));

        app.js("unisdkSetProp", "[1,\"SOME_LEVEL\",7]");
        app.js("unisdkGetProp", "[1,\"SOME_LEVEL\"]");
        assertEquals(7, new JSONObject(NtunisdkTestSupport.sent("getPropCallback", "SOME_LEVEL")).getInt("value"));
    }

    @Test
    public void callAddressedToAnotherChannelIsLeftAlone() throws Exception {
        NtunisdkTestSupport app = new NtunisdkTestSupport();

        app.js("unisdkExtendFun", "[\"{\\\"methodId\\\":\\\"getNetworkCardInfo\\\",\\\"channel\\\":\\\"glsdk\\\"}\"]");

        // sent returns null when no matching message was recorded, so the absence of an answer is
        // asserted directly.
        assertNull(NtunisdkTestSupport.sent("extendFuncResult", "getNetworkCardInfo"));
    }
}
