/*
 * Exercises the anti-addiction channel through the same JS entry points a game uses: setProp and
 * extend wrap their arguments in JSON arrays for unisdkSetProp and unisdkExtendFun. loginAs stores
 * a Base64 login JSON as UNISDK_LOGIN_JSON. NtunisdkRoutes on a local StubServer plays the
 * anti-addiction server, with each player's age and seconds already played set per test. Results
 * are read back from the messages NtunisdkTestSupport recorded as sent to the game, or from the
 * latest dialog's views, and await polls until the asynchronous check has produced them.
 */
package com.netease.ntunisdk;

import android.app.Dialog;
import android.util.Base64;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import stubserver.NtunisdkRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A role entering the game is checked by the anti-addiction server; the play time left, the countdown and
 * the end of play time reach the game and the player.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelAASTest {
    private StubServer server;
    private NtunisdkTestSupport app;

    @Before
    public void setUp() throws Exception {
        // as the start does: the server's routes before the app starts
        server = StubServer.start();
        NtunisdkRoutes.install(server);
        app = new NtunisdkTestSupport();
        // These props go through the support object's js entry, so they are set only after it
        // exists; sn-1 and role-1 match the values the realname check test passes in its call.
        setProp("JF_LOG_KEY", "test-log-key");
        setProp("JF_LOGIN_AAS_VERSION", "v3");
        setProp("CLIENT_LOGIN_SN", "sn-1");
        setProp("USERINFO_UID", "role-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void setProp(String key, String value) throws Exception {
        // The array is [0, key, value], the shape the game's own call uses.
        app.js("unisdkSetProp", new org.json.JSONArray().put(0).put(key).put(value).toString());
    }

    private void extend(String json) throws Exception {
        // The call JSON is passed as one string element of the array, not as a nested object.
        app.js("unisdkExtendFun", new org.json.JSONArray().put(json).toString());
    }

    private void loginAs(String sdkUid) throws Exception {
        // The sdkuid is the key the NtunisdkRoutes setters use for a player; the JSON is
        // Base64-encoded without line breaks before it is stored as a prop.
        String login = "{\"aid\":\"42\",\"sdkuid\":\"" + sdkUid + "\",\"username\":\"" + sdkUid + "@example\"}";
        setProp("UNISDK_LOGIN_JSON", Base64.encodeToString(login.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    /** The message of the anti-addiction dialog on top, or null. */
    private static TextView aasMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null both when no dialog has been shown and when the latest dialog lacks the message
        // view.
        return dialog == null ? null : dialog.findViewById(com.netease.ntunisdk.aas.R.id.noah_game__aas_alert_message);
    }

    private static String aasResult(String methodId) {
        // Finds a recorded extendFuncResult whose text contains the given methodId; null until one
        // has been sent.
        return NtunisdkTestSupport.sent("extendFuncResult", "\"methodId\":\"" + methodId + "\"");
    }

    @Test
    public void minorGetsPlayTimeLeft() throws Exception {
        loginAs("minor-1");
        // Age 12 with 600 seconds already played, so the server must report MINOR_DAILY_LIMIT
        // minus 600 seconds left.
        NtunisdkRoutes.setRealname("minor-1", 12);
        NtunisdkRoutes.setPlayed("minor-1", 600);

        extend("{\"methodId\":\"roleEnter\"}");
        NtunisdkTestSupport.await(() -> aasResult("aasLeftTime") != null);

        JSONObject left = new JSONObject(aasResult("aasLeftTime"));
        assertEquals(1, left.getInt("needAAS"));
        assertEquals(NtunisdkRoutes.MINOR_DAILY_LIMIT - 600, left.getLong("leftTimeSeconds"));
        // the server's tip comes with the countdown of the time left
        Dialog tip = ShadowDialog.getLatestDialog();
        TextView message = tip.findViewById(com.netease.ntunisdk.aas.R.id.noah_game__aas_alert_message);
        // The tip's text and its countdown view must both mention 50.
        assertTrue(message.getText().toString().contains("今日还可游戏50分钟"));
        TextView time = tip.findViewById(com.netease.ntunisdk.aas.R.id.noah_game__aas_left_time);
        assertTrue(time.getText().toString().contains("50"));

        // the game asks again: the engine answers from what the server said
        extend("{\"methodId\":\"queryAASLeftTime\"}");
        // The query result nests its answer as a JSON string under result, with snake_case keys
        // unlike aasLeftTime; it is read without awaiting, so it is answered from what the
        // roleEnter check already stored.
        JSONObject query = new JSONObject(new JSONObject(aasResult("queryAASLeftTime")).getString("result"));
        assertEquals(1, query.getInt("need_aas"));
        assertTrue(query.getLong("left_time") > 0);
    }

    @Test
    public void adultIsNotLimited() throws Exception {
        loginAs("adult-1");
        NtunisdkRoutes.setRealname("adult-1", 30);

        extend("{\"methodId\":\"roleEnter\"}");
        NtunisdkTestSupport.await(() -> aasResult("aasLeftTime") != null);

        // An adult gets needAAS 0 and no timeout message at all.
        assertEquals(0, new JSONObject(aasResult("aasLeftTime")).getInt("needAAS"));
        assertNull(aasResult("didReachAasTimeout"));
    }

    @Test
    public void playerWithoutRealnameIsRefusedAtTheCheck() throws Exception {
        loginAs("nobody-1");

        // No setRealname is made for nobody-1, so the server holds no real-name record; the call
        // repeats the sdkUid, aid, sn and role id set earlier.
        extend("{\"methodId\":\"checkRealnameWithSn\",\"sdkUid\":\"nobody-1\",\"aid\":42,"
                + "\"clientLoginSn\":\"sn-1\",\"roleId\":\"role-1\",\"hostId\":3}");
        NtunisdkTestSupport.await(() -> aasMessage() != null);

        assertTrue(aasMessage().getText().toString().contains("实名认证"));
    }

    @Test
    public void usedUpTimeEndsTheGameAndLogsOut() throws Exception {
        loginAs("minor-2");
        NtunisdkRoutes.setRealname("minor-2", 15);
        // Played time equals the whole daily limit, so 0 seconds are left and the timeout is
        // reported.
        NtunisdkRoutes.setPlayed("minor-2", NtunisdkRoutes.MINOR_DAILY_LIMIT);

        extend("{\"methodId\":\"roleEnter\"}");
        NtunisdkTestSupport.await(() -> aasResult("didReachAasTimeout") != null);

        assertEquals(0, new JSONObject(aasResult("aasLeftTime")).getLong("leftTimeSeconds"));
        Dialog alert = ShadowDialog.getLatestDialog();
        TextView message = alert.findViewById(com.netease.ntunisdk.aas.R.id.noah_game__aas_alert_message);
        assertTrue(message.getText().toString().contains("游戏时间已用完"));
        Button confirm = alert.findViewById(com.netease.ntunisdk.aas.R.id.noah_game__aas_confirm);
        // The click queues its work; idle runs it before the checks of what was sent.
        confirm.performClick();
        NtunisdkTestSupport.idle();

        // Both a successful logout result and the exit-game notice must reach the game.
        assertNotNull(NtunisdkTestSupport.sent("logoutResult", "\"code\":0"));
        assertNotNull(aasResult("onAasExitGame"));
    }
}
