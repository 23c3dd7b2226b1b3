/*
 * For each third-party way, closeCodeOf starts the way from a fresh game activity with the login's
 * auth data and builds MpayLoginActivity from the recorded launch intent. It then gives that
 * activity window focus. Next it advances the main looper 100 ms at a time, sleeping 20 ms between
 * steps so background work can run, until the host finishes. It returns the result code the host
 * set, and the test expects the close result for every way.
 */
package com.netease.mpay.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.intent.AuthIntentData;
import com.netease.mpay.intent.IntentData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Third-party ways (and the DaShen app login a deep link starts) up to their SDK's answer: each page as the login window's channel switch
 * opens it (the way's ActivityName with the login's auth data) asks its SDK; with the app absent
 * and the user leaving, the SDK answers cancelled and the page closes the way with the close
 * result (1007), so the login window shows again.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyWaysTest {

    private static int closeCodeOf(ActivityLauncher.ActivityName way) throws Exception {
        // A new game activity per call, so getNextStartedActivity returns this way's launch intent
        // and no other.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.launch(game, way,
                new AuthIntentData(new IntentData.CommonData("g-3rd", "uk", null), null, null, false), null, 6);
        Activity host = Robolectric.buildActivity(MpayLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // the window shows: some ways ask their SDK only once it has focus
        host.onWindowFocusChanged(true);
        // At most 250 rounds: 25 seconds of looper time and at least 5 seconds of real time.
        for (int i = 0; i < 250 && !host.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertTrue(way + " still open", host.isFinishing());
        // The result code the host set when it finished.
        return shadowOf(host).getResultCode();
    }

    @Test
    public void cancelledSdkClosesTheWay() throws Exception {
        assertEquals(1007, closeCodeOf(ActivityLauncher.ActivityName.QQLoginActivity));
        assertEquals(1007, closeCodeOf(ActivityLauncher.ActivityName.WeiboSSOLoginActivity));
        assertEquals(1007, closeCodeOf(ActivityLauncher.ActivityName.MoWangLoginActivity));
        assertEquals(1007, closeCodeOf(ActivityLauncher.ActivityName.WxQrCodeLoginActivity));
        assertEquals(1007, closeCodeOf(ActivityLauncher.ActivityName.WeixinLoginActivity));
        assertEquals(1007, closeCodeOf(ActivityLauncher.ActivityName.YiXinLoginActivity));
        assertEquals(1007, closeCodeOf(ActivityLauncher.ActivityName.DaShenLoginActivity));
    }
}
