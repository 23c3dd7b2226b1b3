/*
 * Calls the game's JS commands through Game and checks their direct return values, the events they
 * send back, and their side effects: SDK props, native push alarms, push token, permission
 * requests and files written. The battery test alone bypasses the bridge and calls Utils directly.
 */
package com.netease.xyfz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.push.utils.PushConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;


/** JS commands and replies, local push and push info, permissions. */
@RunWith(RobolectricTestRunner.class)
public class JsCommandsTest {

    @Test
    public void appInfoKvAndMemoryReplies() throws Exception {
        Game game = Game.start();
        // The argument is the engine version, which the SDK then holds as ENGINE_VERSION.
        game.js("getAppInfo", "[\"5.3.1\"]");
        JSONObject appInfo = game.event("setAppInfo");
        assertEquals(SdkMgr.getInst().getUdid(), appInfo.getString("udid"));
        assertEquals("1.0.0", appInfo.getString("app_ver"));
        assertEquals(Build.MODEL, appInfo.getString("device_model"));
        JSONObject channel = game.event("setAppChannel");
        assertEquals("netease", channel.getString("appChannel"));
        // isFirstLogin is true because each test starts with fresh app data.
        assertTrue(channel.getBoolean("isFirstLogin"));
        assertTrue(game.event("setAndroidInfo").getInt("cpuCount") > 0);
        assertEquals("5.3.1", SdkMgr.getInst().getPropStr("ENGINE_VERSION"));

        game.js("setKV", "[\"name\",\"hero\"]");
        game.js("setKV", "[\"level\",12]");
        // getKV's second argument is the default value, and its reply is a JSON object holding key
        // and value.
        assertEquals("{\"key\":\"name\",\"value\":\"hero\"}", game.js("getKV", "[\"name\",\"\"]"));
        assertEquals(12, new JSONObject(game.js("getKV", "[\"level\",0]")).getLong("value"));
        // An unset key answers with its default, here 7.
        assertEquals(7, new JSONObject(game.js("getKV", "[\"missing\",7]")).getLong("value"));

        game.js("getMemoryInfo", "[]");
        assertTrue(game.event("updateMemoryInfo").has("mem_usage"));
    }

    /** The profile's battery part (getPrfileInfo's own memory part needs a device: Robolectric gives no process memory). */
    @Test
    public void profileBatteryFillsTheCallersObject() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        JSONObject battery = new JSONObject();
        Utils.getBatteryData(app, battery);
        assertEquals(80, battery.getInt("capacity"));
    }

    @Test
    public void unisdkPropsRoundTrip() throws Exception {
        Game game = Game.start();
        // The first argument picks the prop's kind: 0 for a string, as with SERVER_NAME, and 1 for
        // an integer, as with LEVEL.
        game.js("unisdkSetProp", "[0,\"SERVER_NAME\",\"s1\"]");
        game.js("unisdkGetProp", "[0,\"SERVER_NAME\"]");
        assertEquals("s1", game.event("getPropCallback").getString("value"));
        game.js("unisdkSetProp", "[1,\"LEVEL\",3]");
        game.js("unisdkGetProp", "[1,\"LEVEL\"]");
        assertEquals(3, game.event("getPropCallback").getInt("value"));
    }

    @Test
    public void localPushAlarmsAndPushInfo() throws Exception {
        Game game = Game.start();
        game.js("createNativePush", "[\"daily\",\"t\",\"m\",\"e\",1,60]");
        // This push, with the longer argument list, is not kept: only daily is listed afterwards.
        game.js("createNativePush", "[\"bad\",\"t\",\"m\",\"e\",2,25,0,0,\"\",2]");
        game.js("getAllNativePush", "[]");
        // get(0) is the first event sent after the call, which holds the list.
        assertEquals("[\"daily\"]", game.sent().get(0).substring("onNativePushList ".length()));
        game.js("removeNativePush", "[1,\"daily\"]");
        game.js("getAllNativePush", "[]");
        assertEquals(new JSONArray().toString(), game.sent().get(0).substring("onNativePushList ".length()));

        game.js("getNgPushInfo", "[]");
        // No token has been received yet, so the token is empty.
        assertEquals("", game.event("setNgPushInfo").getString("token"));
        // The broadcast is limited to the app's package; idling delivers it before the next query.
        Intent token = new Intent(PushConstants.ACTION_NEW_TOKEN).setPackage(game.client.getPackageName())
                .putExtra(PushConstants.EXTRA_TOKEN, "tok-1");
        game.client.sendBroadcast(token);
        Game.idle();
        game.js("getNgPushInfo", "[]");
        assertEquals("tok-1", game.event("setNgPushInfo").getString("token"));
    }

    @Test
    public void permissionQueryAndRequest() throws Exception {
        Game game = Game.start();
        // hasPermission answers {"v":0} or {"v":1} directly, without sending an event.
        assertEquals("{\"v\":0}", game.js("hasPermission", "[\"" + Manifest.permission.RECORD_AUDIO + "\"]"));
        shadowOf(game.client.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals("{\"v\":1}", game.js("hasPermission", "[\"" + Manifest.permission.RECORD_AUDIO + "\"]"));

        game.js("reqPermission", "[\"" + Manifest.permission.CAMERA + "\"]");
        ShadowActivity.PermissionsRequest req = shadowOf(game.client).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, req.requestedPermissions[0]);
        // Each request is counted in the Dhh5PrefsFile preferences under the permission's name, so
        // the count is 1 after the first request.
        assertEquals(1, game.client.getSharedPreferences("Dhh5PrefsFile", 0).getLong(Manifest.permission.CAMERA, 0));
        // The denial is fed to the activity by hand, and it reaches the game as an
        // onRequestPermissionsResult event.
        game.client.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        JSONObject result = game.event("onRequestPermissionsResult");
        assertEquals(Manifest.permission.CAMERA, result.getString("permission"));
        assertEquals(PackageManager.PERMISSION_DENIED, result.getInt("grantResult"));
    }

    @Test
    public void saveToFileStaysInTheProfileDir() throws Exception {
        Game game = Game.start();
        java.io.File dir = game.client.getExternalFilesDir("profile");
        game.js("saveToFile", "[\"frame data\",\"p1.txt\"]");
        assertEquals("frame data", new String(java.nio.file.Files.readAllBytes(new java.io.File(dir, "p1.txt").toPath())));
        // A name leading out of the profile directory does not produce a file in its parent.
        game.js("saveToFile", "[\"x\",\"../escape.txt\"]");
        assertTrue(!new java.io.File(dir.getParentFile(), "escape.txt").exists());
    }
}
