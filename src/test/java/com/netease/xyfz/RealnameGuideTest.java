package com.netease.xyfz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.netease.ntunisdk.base.ConstProp;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;

/** J25: a login runs the realname guide (a login plugin) before the game gets the login result. */
@RunWith(RobolectricTestRunner.class)
public class RealnameGuideTest {

    @Test
    public void loginResultReachesTheGameAfterTheGuidesQuery() throws Exception {
        Game game = Game.start();
        SdkBase main = (SdkBase) SdkMgr.getInst();
        // What the account channel sets on a login whose account the guide must look up.
        main.setPropStr(ConstProp.UID, "guide-user");
        String login = "{\"extra\":{\"need_query_realname_guide\":1}}";
        main.setPropStr(ConstProp.UNISDK_LOGIN_JSON,
                Base64.encodeToString(login.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        game.js("test", "[]");

        // The guide holds the result while its query runs (it fails here: no network), then hands it on.
        main.loginDone(0);
        JSONObject result = null;
        for (int i = 0; i < 400 && result == null; i++) {
            Thread.sleep(25);
            Game.idle();
            result = game.event("loginResult");
        }
        assertEquals(0, result.getInt("code"));
        assertEquals("guide-user", result.getString("uid"));
        boolean queried = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UniSDK HTTPQueue")) {
            queried |= item.msg.contains("/api/users/query_realname_guide");
        }
        assertTrue(queried);
    }
}
