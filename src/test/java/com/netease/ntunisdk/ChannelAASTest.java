package com.netease.ntunisdk;

import android.app.Dialog;
import android.util.Base64;
import android.widget.Button;
import android.widget.TextView;

import com.netease.ntunisdk.base.ConstProp;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.NtunisdkRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J21: a role entering the game is checked by the anti-addiction server; the play time left and its end reach the game. */
@RunWith(RobolectricTestRunner.class)
public class ChannelAASTest {
    private StubServer server;
    private NtunisdkTestSupport sdk;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        sdk = new NtunisdkTestSupport();
        SdkMgr.getInst().setPropStr("JF_LOG_KEY", "test-log-key");
        SdkMgr.getInst().setPropStr("JF_LOGIN_AAS_VERSION", "v3");
        SdkMgr.getInst().setPropStr("CLIENT_LOGIN_SN", "sn-1");
        SdkMgr.getInst().setPropStr("USERINFO_UID", "role-1");
        SdkMgr.getInst().setPropInt("USERINFO_HOSTID", 3);
        NtunisdkRoutes.install(server);
        sdk.ntInit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void loginAs(String sdkUid) {
        String login = "{\"aid\":\"42\",\"sdkuid\":\"" + sdkUid + "\",\"username\":\"" + sdkUid + "@example\"}";
        SdkMgr.getInst().setPropStr("UNISDK_LOGIN_JSON",
                Base64.encodeToString(login.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    @Test
    public void minorGetsPlayTimeLeft() throws Exception {
        loginAs("minor-1");
        NtunisdkRoutes.setRealname("minor-1", 12);
        NtunisdkRoutes.setPlayed("minor-1", 600);

        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"roleEnter\"}");
        NtunisdkTestSupport.await(() -> sdk.result("aasLeftTime") != null);

        JSONObject left = new JSONObject(sdk.result("aasLeftTime"));
        assertEquals(1, left.getInt("needAAS"));
        assertEquals(NtunisdkRoutes.MINOR_DAILY_LIMIT - 600, left.getLong("leftTimeSeconds"));
        // the server's tip comes with the countdown of the time left
        TextView tip = ShadowDialog.getLatestDialog().findViewById(com.netease.ntunisdk.aas.R.id.noah_game__aas_alert_message);
        assertTrue(tip.getText().toString().contains("今日还可游戏50分钟"));
        TextView time = ShadowDialog.getLatestDialog().findViewById(com.netease.ntunisdk.aas.R.id.noah_game__aas_left_time);
        assertTrue(time.getText().toString().contains("50"));
        // the game asks again: the engine answers from what the server said
        sdk.extendResults.clear();
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"queryAASLeftTime\"}");
        NtunisdkTestSupport.idle();
        JSONObject query = new JSONObject(new JSONObject(sdk.result("queryAASLeftTime")).getString("result"));
        assertEquals(1, query.getInt("need_aas"));
        assertTrue(query.getLong("left_time") > 0);
    }

    @Test
    public void adultIsNotLimited() throws Exception {
        loginAs("adult-1");
        NtunisdkRoutes.setRealname("adult-1", 30);

        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"roleEnter\"}");
        NtunisdkTestSupport.await(() -> sdk.result("aasLeftTime") != null);

        assertEquals(0, new JSONObject(sdk.result("aasLeftTime")).getInt("needAAS"));
        assertEquals(null, sdk.result("didReachAasTimeout"));
    }

    @Test
    public void playerWithoutRealnameIsRefusedAtTheCheck() throws Exception {
        loginAs("nobody-1");

        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"checkRealnameWithSn\",\"sdkUid\":\"nobody-1\",\"aid\":42,"
                + "\"clientLoginSn\":\"sn-1\",\"roleId\":\"role-1\",\"hostId\":3}");
        NtunisdkTestSupport.await(() -> ShadowDialog.getLatestDialog() != null);

        TextView message = ShadowDialog.getLatestDialog().findViewById(com.netease.ntunisdk.aas.R.id.noah_game__aas_alert_message);
        assertTrue(message.getText().toString().contains("实名认证"));
    }

    @Test
    public void usedUpTimeEndsTheGameAndLogsOut() throws Exception {
        loginAs("minor-2");
        NtunisdkRoutes.setRealname("minor-2", 15);
        NtunisdkRoutes.setPlayed("minor-2", NtunisdkRoutes.MINOR_DAILY_LIMIT);
        AtomicInteger logout = new AtomicInteger(-1);
        SdkMgr.getInst().setLogoutListener(logout::set, ConstProp.LISTENER_CB_UI);

        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"roleEnter\"}");
        NtunisdkTestSupport.await(() -> sdk.result("didReachAasTimeout") != null);

        assertEquals(0, new JSONObject(sdk.result("aasLeftTime")).getLong("leftTimeSeconds"));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertNotNull(alert);
        TextView message = alert.findViewById(com.netease.ntunisdk.aas.R.id.noah_game__aas_alert_message);
        assertTrue(message.getText().toString().contains("游戏时间已用完"));
        Button confirm = alert.findViewById(com.netease.ntunisdk.aas.R.id.noah_game__aas_confirm);
        confirm.performClick();
        NtunisdkTestSupport.idle();

        assertEquals(0, logout.get());
        assertNotNull(sdk.result("onAasExitGame"));
    }
}
