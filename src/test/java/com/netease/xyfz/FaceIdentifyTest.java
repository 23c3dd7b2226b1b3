/*
 * Drives the game's AI identify calls through the JS bridge and reads their outcome from the
 * extendFuncResult events. The first test turns the camera feature off, so no identify can pass
 * and REQUIRE_AI_DETECT stays at 1. The second test points the SDK at a stub server, seeds a
 * realname value for the uid, and reads the server's refresh answer from the SDK's log.
 */
package com.netease.xyfz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.util.Base64;

import com.netease.ntunisdk.base.ConstProp;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubserver.NtunisdkRoutes;
import stubserver.StubServer;

/**
 * The game's AI identify requests reach the identify SDK; on a device with no camera nothing passes. The
 * identify then refreshes the player's realname status on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceIdentifyTest {

    /**
     * Wraps one JSON object as the single-string JSON array that a unisdkExtendFun call takes.
     */
    private static String call(JSONObject json) {
        return new JSONArray().put(json.toString()).toString();
    }

    @Test
    public void identifyOnADeviceWithoutCameraDoesNotPass() throws Exception {
        Game game = Game.start();
        // With no camera feature, the identify cannot run, so every step below ends without a
        // pass.
        shadowOf(game.client.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        SdkMgr.getInst().setPropInt("REQUIRE_AI_DETECT", 1);

        game.js("unisdkExtendFun", call(new JSONObject().put("methodId", "aiDetect4Login")
                .put("token", "t-1").put("timestamp", 1700000000L)));
        // The ntLogin stage shows the request was taken at login; the flag left at 1 shows it did
        // not pass.
        assertEquals("ntLogin", game.event("extendFuncResult").getString("stage"));
        assertEquals(1, SdkMgr.getInst().getPropInt("REQUIRE_AI_DETECT", 0));

        // The login JSON travels Base64-encoded; NO_WRAP keeps the encoding free of line breaks
        // inside the JSON string.
        String login = new JSONObject().put("username", "acc@163.com")
                .put("dashen", new JSONObject().put("black_adult_sign", "t-2").put("timestamp", "1700000000")).toString();
        game.js("unisdkExtendFun", call(new JSONObject().put("methodId", "startIdentify").put("channel", "aidetect")
                .put("loginJsonB64", Base64.encodeToString(login.getBytes("UTF-8"), Base64.NO_WRAP))));
        JSONObject refresh = game.event("extendFuncResult");
        assertEquals("aiDetectRefresh", refresh.getString("methodId"));
        assertEquals("ntExtendFunc", refresh.getString("stage"));
        assertEquals(1, SdkMgr.getInst().getPropInt("REQUIRE_AI_DETECT", 0));

        // Without loginJsonB64 the identify cannot start and answers startIdentifyFail.
        game.js("unisdkExtendFun", call(new JSONObject().put("methodId", "startIdentify").put("channel", "aidetect")));
        assertEquals("startIdentifyFail", game.event("extendFuncResult").getString("methodId"));
    }

    @Test
    public void identifyRefreshesTheRealnameStatusTheServerKeeps() throws Exception {
        StubServer server = StubServer.start();
        try {
            NtunisdkRoutes.install(server);
            Game game = Game.start();
            UniSdkUtils.isDebug = true;
            // The stub server's /aas path becomes the address the SDK sends its requests to.
            game.js("setSDKJFGas3Url", new JSONArray().put(server.url() + "/aas").toString());
            SdkMgr.getInst().setPropStr("JF_LOG_KEY", "test-log-key");
            SdkMgr.getInst().setPropStr(ConstProp.UID, "face-user");
            NtunisdkRoutes.setRealname("face-user", 30);

            game.js("unisdkExtendFun", call(new JSONObject().put("methodId", "aiDetect4Login")
                    .put("token", "t-3").put("timestamp", 1700000000L)));
            // The request goes over the network on a worker thread, so the looper is run until the
            // event arrives, for up to 5 s.
            Game.waitFor(() -> game.event("extendFuncResult") != null);
            assertEquals("ntLogin", game.event("extendFuncResult").getString("stage"));
            JSONObject refresh = null;
            // The last processResult log wins, and only its first line is parsed as JSON. If no
            // such log exists, refresh stays null and the next assertion fails with an exception.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SdkAiDetect")) {
                if (item.msg.startsWith("processResult: ")) {
                    refresh = new JSONObject(item.msg.substring("processResult: ".length()).split("\n")[0]);
                }
            }
            assertEquals(200, refresh.getInt("code"));
            assertEquals("11", refresh.getString("rm"));
        } finally {
            server.stop();
        }
    }
}
