/*
 * Drives each third-party callback entry activity with the Intent its app would send, and checks
 * where the answer lands: the UniSDK share listener, the game's extendFuncResult event, or a local
 * broadcast that a login page listens on. The answer helper builds a bare Intent addressed to the
 * entry and first proves the manifest resolves it. The wechat helper instead builds the Intent
 * through the WeChat OpenSDK's own sender. The start helper creates the entry, drains the main
 * looper and requires that the entry closed itself. Tests that count share answers start the game
 * first and register the share listener after it.
 */
package com.netease.xyfz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.ntunisdk.base.ConstProp;
import com.netease.ntunisdk.base.OnShareListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.xyfz.douyinapi.DouYinEntryActivity;
import com.netease.xyfz.glapi.GLEntryActivity;
import com.netease.xyfz.wxapi.WXEntryActivity;
import com.netease.xyfz.wxapi.WXPayEntryActivity;
import com.netease.xyfz.yxapi.YXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The other apps call the game's entry activities back; their answers reach the UniSDK and the game. */
@RunWith(RobolectricTestRunner.class)
public class CallbackEntryTest {

    /**
     * Registers a listener on the SdkMgr singleton that appends each onShareFinished flag in
     * arrival order. It is registered with ConstProp.LISTENER_CB_UI, and the returned list is only
     * read after start has idled the main looper.
     */
    private static List<Boolean> shareResults() {
        final List<Boolean> results = new ArrayList<>();
        SdkMgr.getInst().setShareListener(new OnShareListener() {
            @Override
            public void onShareFinished(boolean success) {
                results.add(success);
            }
        }, ConstProp.LISTENER_CB_UI);
        return results;
    }

    /** The Intent another app sends: addressed to the entry class, which the manifest must declare. */
    private static Intent answer(Class<? extends Activity> entry) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClassName(app.getPackageName(), entry.getName());
        // The entry's class name is the assertion message, so a missing manifest declaration names
        // the entry that lacks it.
        assertNotNull(entry.getName(), app.getPackageManager().resolveActivity(intent, 0));
        return intent;
    }

    private static <T extends Activity> T start(Class<T> entry, Intent intent) {
        // create() alone runs onCreate, where the entry reads its Intent. Idling then runs
        // whatever it posted, and isFinishing proves it closed instead of staying over the game.
        T activity = Robolectric.buildActivity(entry, intent).create().get();
        Game.idle();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void douyinShareAndAuthorizeAnswersReachTheGame() throws Exception {
        Game game = Game.start();
        List<Boolean> shared = shareResults();

        // Type 4 with error code 0 is taken as a successful share: the listener gets exactly one
        // true.
        DouYinEntryActivity entry = start(DouYinEntryActivity.class, answer(DouYinEntryActivity.class)
                .putExtra("_bytedance_params_type", 4).putExtra("_bytedance_params_error_code", 0));
        assertEquals(1, shared.size());
        assertTrue(shared.get(0));
        // The game comes back to the front.
        assertEquals(Client.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());

        // The call only clears the events gathered so far, because js clears them. The event
        // lookup below therefore sees only what the authorize answer sends.
        game.js("test", "[]");
        // Type 2 with an auth code is an authorize answer. It reaches the game as extendFuncResult
        // with methodId authorize, the code as authCode, and channel douyinshare.
        start(DouYinEntryActivity.class, answer(DouYinEntryActivity.class)
                .putExtra("_bytedance_params_type", 2).putExtra("_bytedance_params_error_code", 0)
                .putExtra("_bytedance_params_authcode", "auth-7"));
        JSONObject auth = game.event("extendFuncResult");
        assertEquals("authorize", auth.getString("methodId"));
        assertEquals("auth-7", auth.getString("authCode"));
        assertEquals("douyinshare", auth.getString("channel"));
    }

    @Test
    public void godlikeShareAnswerReachesTheSdk() {
        Game.start();
        List<Boolean> shared = shareResults();
        // Error code -2 from the GL entry ends up as one failed share, so the listener records a
        // single false.
        start(GLEntryActivity.class, answer(GLEntryActivity.class).putExtra("_gl_resp_error_code", -2));
        assertEquals(1, shared.size());
        assertEquals(false, shared.get(0));
    }

    /** The WeChat entries close on WeChat's answers; a share or pay answer is no login answer. */
    @Test
    public void wechatShareAndPayAnswersCloseTheEntries() {
        Application app = RuntimeEnvironment.getApplication();
        Game.start();
        List<Boolean> shared = shareResults();
        final List<Intent> logins = new ArrayList<>();
        // Catches what a WeChat login page would receive on the local broadcast manager. Neither
        // the share answer nor the pay answer may produce one.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                logins.add(intent);
            }
        }, new IntentFilter("com.netease.mpay.auth.WeixinAuthBroadCast"));

        // A successful share answer and a cancelled pay answer; both entries must still finish,
        // which start checks.
        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        share.errCode = BaseResp.ErrCode.ERR_OK;
        start(WXEntryActivity.class, wechat(app, WXEntryActivity.class, share));
        PayResp pay = new PayResp();
        pay.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        pay.prepayId = "prepay-1";
        start(WXPayEntryActivity.class, wechat(app, WXPayEntryActivity.class, pay));

        // Summing both counts checks in one assertion that neither the share listener nor the
        // login broadcast heard anything.
        assertEquals(0, shared.size() + logins.size());
    }

    @Test
    public void yixinAuthAnswerReachesTheLoginPage() {
        Application app = RuntimeEnvironment.getApplication();
        final List<Intent> logins = new ArrayList<>();
        // No game is started here; the entry's answer goes straight out as a local broadcast.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                logins.add(intent);
            }
        }, new IntentFilter("com.netease.mpay.auth.YiXinAuthBroadCast"));
        // Error code 0 with a code is a granted authorization, and the code arrives in the
        // broadcast's code extra.
        start(YXEntryActivity.class, answer(YXEntryActivity.class)
                .putExtra("_yxapi_resp_errcode", 0).putExtra("_yxapi_resp_code", "yx-code"));
        assertEquals(1, logins.size());
        assertEquals("yx-code", logins.get(0).getStringExtra("code"));
    }

    /** The Intent WeChat sends with an answer, built by the OpenSDK's own channel as from WeChat's package. */
    private static Intent wechat(Application app, Class<? extends Activity> entry, BaseResp resp) {
        // toBundle writes the answer into the extras that the OpenSDK reads back on the entry
        // side.
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = bundle;
        // The wrapper reports WeChat's package as its own, so the Intent MMessageActV2 builds
        // looks as if WeChat sent it. Robolectric records the started activity instead of
        // launching it.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // getNextStartedActivity takes the recorded Intent off the queue, so each call consumes
        // exactly the one it sent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        return intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }
}
