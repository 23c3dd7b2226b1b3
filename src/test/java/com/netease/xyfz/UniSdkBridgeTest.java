/*
 * Each test drives the UniSDK plugin under Robolectric. Game.start() gives a fresh game,
 * js(command, argsJson) plays a JS command, and event(name) reads a message sent back to JS, or
 * null when none came. SdkMgr.getInst() is the single SDK object whose props and login state the
 * tests read, and whose done-callbacks they call by hand. Results made off the main thread wait
 * until Game.idle() runs the main looper.
 */
package com.netease.xyfz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.ntunisdk.base.ConstProp;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The UniSDK plugin's joins: channels from the shipped config, JS commands to the SDK, SDK results to JS. */
@RunWith(RobolectricTestRunner.class)
public class UniSdkBridgeTest {

    @Test
    public void propsComeFromTheShippedConfig() throws Exception {
        Game game = Game.start();
        // The arguments are 0 and the prop name. The answer comes back as a getPropCallback event
        // whose value field holds the configured g123.
        game.js("unisdkGetProp", "[0,\"JF_GAMEID\"]");
        assertEquals("g123", game.event("getPropCallback").getString("value"));
        assertEquals("netease", SdkMgr.getInst().getAppChannel());
    }

    @Test
    public void loginAndLogoutResultsReachJs() throws Exception {
        Game game = Game.start();
        SdkBase main = (SdkBase) SdkMgr.getInst();
        main.setPropStr(ConstProp.UID, "u-1");
        game.js("test", "[]");
        // loginDone runs on another thread, so its result is posted to the main looper. No
        // loginResult reaches JS until Game.idle() runs it.
        final Thread worker = new Thread(() -> main.loginDone(0));
        worker.start();
        worker.join();
        assertNull(game.event("loginResult"));
        Game.idle();
        JSONObject login = game.event("loginResult");
        assertEquals(0, login.getInt("code"));
        assertEquals("u-1", login.getString("uid"));
        assertTrue(SdkMgr.getInst().hasLogin());
        // The read defaults to true, so this passes only if the successful login wrote
        // isFirstLogin as false.
        assertFalse(game.client.getSharedPreferences("Dhh5PrefsFile", 0).getBoolean("isFirstLogin", true));

        game.js("test", "[]");
        // Called on the test thread itself, the logout result reaches JS without Game.idle().
        main.logoutDone(0);
        assertEquals(0, game.event("logoutResult").getInt("code"));
        assertFalse(SdkMgr.getInst().hasLogin());
    }

    @Test
    public void roleInfoAndTokenBecomeSdkProps() throws Exception {
        Game game = Game.start();
        game.js("setLoginToken", "[\"gas-token\"]");
        game.js("clientRoleEnter", "[{\"uid\":\"r-9\",\"name\":\"hero\",\"hostid\":3,\"grade\":40}]");
        GamerInterface sdk = SdkMgr.getInst();
        assertEquals("gas-token", sdk.getPropStr(ConstProp.UNISDK_JF_GAS_TOKEN));
        assertEquals("r-9", sdk.getPropStr(ConstProp.USERINFO_UID));
        // hostid arrives as the JSON number 3 but is stored as the string prop "3". Entering a
        // role also sets the data type to ENTER_SERVER.
        assertEquals("3", sdk.getPropStr(ConstProp.USERINFO_HOSTID));
        assertEquals(ConstProp.USERINFO_DATATYPE_ENTER_SERVER, sdk.getPropInt(ConstProp.USERINFO_DATATYPE, 0));
        // The leading 3 becomes USERINFO_DATATYPE. Grade 41 replaces the 40 set on entering, again
        // as a string.
        game.js("uploadUserInfo", "[3,{\"uid\":\"r-9\",\"name\":\"hero\",\"hostname\":\"s1\",\"grade\":41}]");
        assertEquals("41", sdk.getPropStr(ConstProp.USERINFO_GRADE));
        assertEquals(3, sdk.getPropInt(ConstProp.USERINFO_DATATYPE, 0));
    }

    @Test
    public void extendResultsGoToVoiceFirstThenJs() throws Exception {
        Game game = Game.start();
        SdkBase main = (SdkBase) SdkMgr.getInst();
        game.js("test", "[]");
        // A result for ngVoiceInit is taken by the voice side and not forwarded, so JS sees no
        // extendFuncResult.
        main.extendFuncCall("{\"methodId\":\"ngVoiceInit\",\"result\":{\"success\":true}}");
        assertNull(game.event("extendFuncResult"));
        main.extendFuncCall("{\"methodId\":\"someChannelResult\",\"code\":1}");
        assertEquals("someChannelResult", game.event("extendFuncResult").getString("methodId"));
    }
}
