/*
 * Runs the voice chain against a local StubServer whose SdkLibsRoutes act as the voice server.
 * setUp resets the routes' static state and NgVoiceManager before starting a Game. tearDown clears
 * them again and restores the static NgVoiceSettings values the tests change. Uploads and playback
 * finish on other threads or after time passes, so results are polled: each loop sleeps, then runs
 * the main looper, until the result appears or 400 tries pass.
 */
package com.netease.xyfz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.netease.unisdk.ngvoice2.NgVoiceManager;
import com.netease.unisdk.ngvoice2.NgVoiceSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.SdkLibsRoutes;
import stubserver.StubServer;

/** The game's voice commands record, upload, translate, download and play; results come back to JS. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    private StubServer server;
    private Game game;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        SdkLibsRoutes.install(server);
        SdkLibsRoutes.reset();
        NgVoiceManager.clear();
        game = Game.start();
    }

    @After
    public void tearDown() {
        NgVoiceManager.clear();
        NgVoiceSettings.url = null;
        // The too-short check needs minDuration high enough that an end sent right after start is
        // refused. The first test lowers it to 200 through setVoiceProp.
        NgVoiceSettings.minDuration = 1000;
        server.stop();
    }

    private JSONObject await(String event) throws Exception {
        // At most 400 rounds of a 10 ms sleep plus Game.idle(), roughly 4 s. After that the
        // assertion fails and prints everything sent to JS.
        for (int i = 0; i < 400 && game.event(event) == null; i++) {
            Thread.sleep(10);
            Game.idle();
        }
        JSONObject found = game.event(event);
        assertNotNull("no " + event + " in " + game.sent(), found);
        return found;
    }

    @Test
    public void recordedVoiceIsSentTranslatedAndPlayedBack() throws Exception {
        game.js("setVoiceInit", "[{\"uid\":\"r-1\",\"url\":\"" + server.url() + "/ngvoice\"}]");
        game.js("setVoiceProp", "[{\"SERVER_PATH\":\"" + server.url() + "/ngvoice\",\"SERVER_HOST\":\"s1\","
                + "\"MAX_DURATION\":\"60\",\"MIN_DURATION\":\"0.2\"}]");
        // MIN_DURATION is given in seconds and stored in milliseconds: 0.2 s × 1000 = 200.
        assertEquals(200, NgVoiceSettings.minDuration);

        // the first press asks for the microphone; the player allows it
        game.js("sendRecordCmd", "[\"start\"]");
        // Without the permission, start only asks for RECORD_AUDIO. The grant is then delivered
        // through onRequestPermissionsResult with the manager's request code.
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(game.client).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(game.client.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        game.client.onRequestPermissionsResult(NgVoiceManager.REQUEST_RECORD_PERMISSION,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        Game.idle();

        game.js("sendRecordCmd", "[\"start\"]");
        File[] files = new File(game.client.getExternalFilesDir(null), "ngvoice").listFiles();
        assertEquals(1, files.length);
        // the microphone's part: an AMR header and 25 frames of 20 ms
        Thread.sleep(300);
        try (FileOutputStream out = new FileOutputStream(files[0])) {
            out.write(new byte[6 + 25 * 32]);
        }
        game.js("sendRecordCmd", "[\"end\"]");
        JSONObject voice = await("sendVoice");
        // 0.5 is 25 frames × 20 ms = 500 ms. The key is prefixed with the SERVER_HOST s1.
        assertEquals("语音消息 0.5 秒", voice.getString("text"));
        assertTrue(voice.getDouble("duration") >= 0.3);
        assertTrue(voice.getString("key").startsWith("s1_"));
        assertTrue(game.sent().contains("getRecordCmdResult {\"result\":true,\"desc\":\"\",\"step\":\"onRecordFinish\"}"));
        assertTrue(game.sent().contains("getRecordCmdResult {\"result\":true,\"step\":\"onUploadFinish\"}"));

        // Every source reports a 500 ms length and no preparation delay, so Robolectric's player
        // can play to the end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        game.js("sendVoiceCmd", "[\"play\",\"" + voice.getString("key") + "\"]");
        // idleFor moves the main looper's clock 100 ms per round. The 500 ms playback needs about
        // five rounds before voicePlayFinish is sent.
        for (int i = 0; i < 400 && game.event("voicePlayFinish") == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotNull(game.event("voicePlayFinish"));
    }

    @Test
    public void failedRecordingAndUploadTellTheGame() throws Exception {
        // No setVoiceProp follows, so minDuration is not lowered. An end right after start is
        // therefore refused as too short.
        shadowOf(game.client.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        game.js("setVoiceInit", "[{\"uid\":\"r-1\",\"url\":\"" + server.url() + "/ngvoice\"}]");
        game.client.onRequestPermissionsResult(NgVoiceManager.REQUEST_RECORD_PERMISSION,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        game.js("sendRecordCmd", "[\"start\"]");
        game.js("sendRecordCmd", "[\"end\"]");
        assertEquals("录音时间太短", game.event("getRecordCmdResult").getString("desc"));

        // a recording the microphone wrote nothing into: the server refuses the empty file
        NgVoiceSettings.minDuration = 0;
        game.js("sendRecordCmd", "[\"start\"]");
        game.js("sendRecordCmd", "[\"end\"]");
        // game.event("getRecordCmdResult") would already answer from the too-short attempt, so the
        // loop waits for onUploadFinish in the sent text instead.
        for (int i = 0; i < 400 && !game.sent().toString().contains("onUploadFinish"); i++) {
            Thread.sleep(10);
            Game.idle();
        }
        assertTrue(game.sent().contains("getRecordCmdResult {\"result\":false,\"step\":\"onUploadFinish\"}"));
        assertNull(game.event("sendVoice"));
    }
}
