/*
 * Drives a login the way the account channel would and checks two things: the game receives
 * loginResult only after the guide dialog is confirmed, and a user the stub server reports as
 * realnamed logs in with no new dialog. login() sets UID and a base64 login JSON carrying
 * need_query_realname_guide on the SdkMgr instance, then calls loginDone(0). NtunisdkRoutes is
 * installed before Game.start, and the page's test call runs before the first login.
 */
package com.netease.xyfz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.widget.Button;

import com.netease.ntunisdk.base.ConstProp;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;

import stubserver.NtunisdkRoutes;
import stubserver.StubServer;

/** A login runs the realname guide (a login plugin) before the game gets the login result. */
@RunWith(RobolectricTestRunner.class)
public class RealnameGuideTest {

    /** What the account channel does on a login whose login JSON asks for the guide: its props, then loginDone. */
    private static void login(String uid) {
        SdkBase main = (SdkBase) SdkMgr.getInst();
        main.setPropStr(ConstProp.UID, uid);
        String login = "{\"extra\":{\"need_query_realname_guide\":1}}";
        main.setPropStr(ConstProp.UNISDK_LOGIN_JSON,
                Base64.encodeToString(login.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        main.loginDone(0);
    }

    @Test
    public void userWithoutRealnameIsGuidedBeforeTheGameGetsTheLogin() throws Exception {
        StubServer server = StubServer.start();
        try {
            NtunisdkRoutes.install(server);
            Game game = Game.start();
            game.js("test", "[]");

            login("guide-user");
            // The dialog is awaited by polling rather than asserted right after loginDone, so the
            // test does not depend on it being shown synchronously.
            Game.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("温馨提示", shadowOf(guide).getTitle().toString());
            assertTrue(shadowOf(guide).getMessage().toString().contains("实名认证"));
            // Only the positive button is usable, and loginResult is still absent while the dialog
            // is up, so the login result is held back until the user confirms.
            assertEquals(View.GONE, guide.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
            assertNull(game.event("loginResult"));
            Button confirm = guide.getButton(AlertDialog.BUTTON_POSITIVE);
            assertEquals("确定", confirm.getText().toString());
            confirm.performClick();
            // Lets queued main-looper work run so that the held login result reaches the game
            // before it is read.
            Game.idle();
            assertEquals("guide-user", game.event("loginResult").getString("uid"));
            assertEquals(0, game.event("loginResult").getInt("code"));

            NtunisdkRoutes.setRealname("realnamed-user", 30);
            login("realnamed-user");
            // The wait is on the uid, not on the event's presence, because the first login's
            // loginResult is still recorded and would satisfy a plain null check.
            Game.waitFor(() -> "realnamed-user".equals(uidOf(game.event("loginResult"))));
            assertEquals(0, game.event("loginResult").getInt("code"));
            // The latest dialog is still the first guide, which shows that no second guide was
            // raised for the realnamed user.
            assertSame(guide, ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            server.stop();
        }
    }

    /**
     * Null-safe so the polling above can run before any loginResult exists.
     */
    private static String uidOf(JSONObject loginResult) {
        return loginResult == null ? null : loginResult.optString("uid");
    }
}
