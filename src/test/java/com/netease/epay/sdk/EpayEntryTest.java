/*
 * Drives the payment SDK through its static EpayHelper entry calls against a stub server, with a
 * plain FragmentActivity as the host. setUp starts the server with its routes and zeroes
 * CoreData.lastActionTime. initAsMpay fills the orientation, user, platform, session and biz
 * statics, and these must be set before any EpayHelper business call. drive then pumps the main
 * looper and builds each activity the SDK starts until the callback list holds an event, so
 * assertions read what the host would hear. tearDown stops the server and resets the route state.
 */
package com.netease.epay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.core.EpayCallBack;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.core.UserCredentials;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.EpayRoutes;
import stubserver.StubServer;

/**
 * The SDK entered as mpay's EpayPayHandler enters it: init* statics, then one EpayHelper call.
 */
@RunWith(RobolectricTestRunner.class)
public class EpayEntryTest {
    private StubServer server;
    private final List<EpayEvent> events = new ArrayList<>();
    /**
     * Every event the SDK delivers is appended to events, and drive stops as soon as the list is
     * non-empty.
     */
    private final EpayCallBack callBack = events::add;
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        EpayRoutes.install(server);
        // lastActionTime is static, so without this reset a value from an earlier test would carry
        // into the next one.
        CoreData.lastActionTime = 0;
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        EpayRoutes.reset();
    }

    private void initAsMpay(String accountId) {
        // The host's requested orientation is handed to the SDK before any SDK screen opens.
        EpayHelper.configureScreenOrientation(host.getRequestedOrientation());
        EpayHelper.initUser(UserCredentials.initWithAccountId(accountId));
        EpayHelper.initPlatform("plat_01", "1700000000000", "sign_01");
        EpayHelper.initSession("sess_01", "1700000000000");
        EpayHelper.initBizParamInfo("");
    }

    /** Runs the main looper, starting each activity the SDK starts, until the host hears back. */
    private Activity drive() throws Exception {
        Activity top = null;
        // Runs up to 300 rounds. Each round idles the looper, then either builds the next started
        // activity or sleeps 20 ms so background requests can finish, giving at most about 6 s of
        // sleep.
        for (int i = 0; i < 300 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                // The shadow application only records started intents, so building and setting up
                // the activity from its intent is what runs its lifecycle and lets the SDK flow go
                // on.
                top = (Activity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                // Skipping the sleep here lets a chain of activities start without a delay between
                // them.
                continue;
            }
            Thread.sleep(20);
        }
        // One more idle runs any work posted after the event arrived.
        shadowOf(Looper.getMainLooper()).idle();
        return top;
    }

    @Test
    public void platformArgumentsReachTheBusInTheSdkOrder() {
        initAsMpay("acct_a");
        // initPlatform takes id, expire time and sign in that order, so a swapped pair of
        // arguments shows up as a mismatch in these fields.
        assertEquals("plat_01", BaseData.getBus().appPlatformId);
        assertEquals("sign_01", BaseData.getBus().platformSign);
        assertEquals("1700000000000", BaseData.getBus().platformSignExpireTime);
    }

    @Test
    public void routeWithNoControllerEndsWithFC0008() throws Exception {
        initAsMpay("acct_b");
        EpayHelper.uePay(host, "ORDER_UE", null, callBack);
        drive();
        // A set sessionId shows that device registration succeeded before the route itself failed.
        assertNotNull("device registered", BaseData.getBus().sessionId);
        assertEquals(1, events.size());
        EpayEvent event = events.get(0);
        assertFalse(event.isSucc);
        assertEquals("FC0008", event.code);
        assertTrue(event.desp, event.desp.endsWith("(FC0008)"));
    }

    @Test
    public void hostSeesTheMappedCodeWithTheSdkCodeInTheText() throws Exception {
        // The mapping is stored in shared preferences before init. The host then sees the mapped
        // code, while desp still carries the SDK's own code.
        RuntimeEnvironment.getApplication().getSharedPreferences("epaysdk_error_mapping", 0).edit()
                .putString("mapping", "{\"FC0008\":\"E_UNSUPPORTED\"}").commit();
        initAsMpay("acct_c");
        EpayHelper.uePay(host, "ORDER_UE2", null, callBack);
        drive();
        assertEquals("E_UNSUPPORTED", events.get(0).code);
        assertTrue(events.get(0).desp.endsWith("(FC0008)"));
    }

    @Test
    public void registerRefusedByServerReachesTheHost() throws Exception {
        // Credentials come from initWithToken instead of an account id, and no orientation or biz
        // param call is made before the business call.
        EpayHelper.initUser(UserCredentials.initWithToken("", "", ""));
        EpayHelper.initPlatform("plat_01", "1700000000000", "sign_01");
        EpayHelper.initSession("sess_01", "1700000000000");
        new EpayHelper(callBack).passwdFreePay(host, "ORDER_X");
        drive();
        assertEquals(1, events.size());
        assertFalse(events.get(0).isSucc);
    }
}
