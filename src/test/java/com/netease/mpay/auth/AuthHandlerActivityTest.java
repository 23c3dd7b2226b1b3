/*
 * wechatAnswer makes the OpenSDK's MMessageActV2 build the real launch intent for a WeChat auth
 * response. Robolectric records that intent instead of starting anything, and the test creates
 * WXPayEntryActivity from it. listen collects local broadcasts for the auth actions the login page
 * waits on, and the main looper is idled before checking them. A valid answer is broadcast once
 * with its error code and code and the entry finishes; empty intents finish both entries with
 * nothing broadcast.
 */
package com.netease.mpay.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.RuntimeEnvironment;

import com.netease.xyfz.wxapi.WXPayEntryActivity;
import com.netease.xyfz.yxapi.YXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The WeChat and Yixin apps call the app's entry activities back; the auth answer goes to the waiting login page. */
@RunWith(RobolectricTestRunner.class)
public class AuthHandlerActivityTest {

    /**
     * Returns the live list the receiver fills; the receiver is never unregistered, so it keeps
     * collecting for the rest of the test.
     */
    private static List<Intent> listen(Context context, String action) {
        final List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }

    /** The Intent WeChat sends to the app for an auth answer, built by the OpenSDK's own channel. */
    private static Intent wechatAnswer(Application app, int errCode, String code) {
        // Error code and code come from the arguments; state is fixed.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "st";
        Bundle bundle = new Bundle();
        // Writes the response into the bundle the OpenSDK reads it back from on the receiving
        // side.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // Targets WXPayEntryActivity, the entry under test.
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        // Sent as from the WeChat app's package, as WeChat itself sends it.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // Robolectric does not launch the activity; it records the intent, which this returns.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Added to the recorded intent, which the entry activity is then created from unchanged.
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return intent;
    }

    @Test
    public void wechatAuthAnswerReachesLoginPageAndEntryCloses() {
        Application app = RuntimeEnvironment.getApplication();
        // Registered before the entry is created, so the app id is set when the answer is handled.
        WeixinHandlerActivity.registerApp("wx-app");
        List<Intent> received = listen(app, "com.netease.mpay.auth.WeixinAuthBroadCast");

        ActivityController<WXPayEntryActivity> controller =
                Robolectric.buildActivity(WXPayEntryActivity.class, wechatAnswer(app, 0, "code-1")).create();
        // LocalBroadcastManager delivers through the main looper, so it must be idled before
        // received is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        // The default of -1 tells a missing extra apart from the success code 0.
        assertEquals(0, received.get(0).getIntExtra(WeixinHandlerActivity.EXTRA_ERR_CODE, -1));
        assertEquals("code-1", received.get(0).getStringExtra(WeixinHandlerActivity.EXTRA_CODE));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void entriesCloseOnForeignIntents() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> wx = listen(app, "com.netease.mpay.auth.WeixinAuthBroadCast");
        List<Intent> yx = listen(app, "com.netease.mpay.auth.YiXinAuthBroadCast");

        // An empty Intent carries no response from either app.
        WXPayEntryActivity wxEntry = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).create().get();
        YXEntryActivity yxEntry = Robolectric.buildActivity(YXEntryActivity.class, new Intent()).create().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(wxEntry.isFinishing());
        assertTrue(yxEntry.isFinishing());
        // Neither auth action was broadcast.
        assertEquals(0, wx.size() + yx.size());
    }
}
