/*
 * Tests the QR code login way with the QR offer enabled in the game's settings. openQrCodePage
 * runs loginRequest, builds the login screen, and builds the QR page the screen starts for a
 * result. post plays the second device by calling the scan and confirm routes, while poll advances
 * the main looper so the page's state queries run. Results are handed back to the screen by hand.
 * tearDown clears the game settings and the SDK state so that later tests don't inherit the QR
 * offer.
 */
package com.netease.xyfz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.R;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.login.activity.MpayLoginActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.MpayAccountRoutes;
import stubserver.MpayRoutes;
import stubserver.StubServer;

/**
 * The QR code way: a game whose settings offer the QR code login shows it on the login screen
 * the game's loginRequest opens; the code's page asks the service for its state until another
 * device has scanned and confirmed it (the game is logged in), the code has expired (refresh makes
 * a new one), or the player asks for the screen's other ways.
 */
@RunWith(RobolectricTestRunner.class)
public class MpayQrLoginTest {
    private StubServer server;
    private Game game;

    @Before
    public void setUp() throws Exception {
        server = Start.serve();
        // Must come before Game.start, so the settings loginRequest loads already offer the QR
        // login.
        MpayAccountRoutes.offerQrLogin("g123");
        game = Game.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        MpayAccountRoutes.forgetGameSettings();
        Game.forgetSdkState();
    }

    /** JS loginRequest, the login screen it opens, and the QR code page the screen opens. */
    private Activity[] openQrCodePage() throws Exception {
        game.js("loginRequest", "[]");
        // A one-slot array, so the waitFor lambda can store the intent it took.
        Intent[] started = {null};
        Game.waitFor(() -> (started[0] = shadowOf(game.client).getNextStartedActivity()) != null);
        assertNotNull("login screen not opened", started[0]);
        Activity screen = Robolectric.buildActivity(MpayLoginActivity.class, started[0]).setup().get();
        // The screen starts the QR page by itself, for a result; it is peeked to read the intent
        // and then taken off the queue.
        Game.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent qr = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals(ActivityLauncher.ActivityName.QrCodeLoginActivity, IntentData.getActivityClass(qr));
        // Clears the queue, so that a later null from getNextStartedActivity means nothing new was
        // started.
        shadowOf(screen).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(MpayLoginActivity.class, qr).setup().get();
        Game.waitFor(() -> page.findViewById(R.id.netease_mpay__qr_code_tips) != null);
        return new Activity[]{screen, page};
    }

    /** What a second device does: POSTs a form to the service and reads its answer. */
    private JSONObject post(String path, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes());
        // An error status is read from the error stream; either body is parsed as JSON.
        try (java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes()));
        }
    }

    /** The page asks for the code's state every query interval: the clock moves on while waiting. */
    private static void poll(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Up to 250 rounds of 500 ms on the main looper, which is 125 s of page time, each with a
        // 20 ms real sleep so the requests made off the main thread can answer.
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Thread.sleep(20);
        }
    }

    private static String shownCode() {
        List<MpayAccountRoutes.LoginQrCode> codes = MpayAccountRoutes.loginQrCodes();
        // The latest recorded code is the one on screen, because refresh adds a new one at the
        // end.
        return codes.get(codes.size() - 1).uuid;
    }

    @Test
    public void qrCodeConfirmedOnAnotherDeviceLogsTheGameIn() throws Exception {
        Activity[] pages = openQrCodePage();
        Activity screen = pages[0];
        Activity page = pages[1];
        assertNotNull("no QR code image", ((android.widget.ImageView) page.findViewById(R.id.netease_mpay__img_qr_code)).getDrawable());
        assertEquals("Scan with a signed-in device", ((android.widget.TextView) page.findViewById(R.id.netease_mpay__qr_code_tips)).getText().toString());

        // another device, where a mobile user is signed in, scans the code and confirms
        MpayRoutes.Device other = MpayRoutes.registerDevice("g123", "udid-other-device");
        MpayRoutes.Account user = MpayRoutes.account("g123", 7, "13800005555");
        // Scanning the shown uuid returns the code used to confirm; the page must then ask for
        // confirmation on the mobile device.
        String scanned = post("/mpay/api/qrcode/scan", "uuid=" + shownCode()).getJSONObject("qrcode").getString("code");
        poll(() -> MpayAccountTest.texts(page.getWindow().getDecorView()).contains(page.getString(R.string.netease_mpay__confirm_on_mobile)));
        assertTrue(MpayAccountTest.texts(page.getWindow().getDecorView()).contains(page.getString(R.string.netease_mpay__confirm_on_mobile)));
        // Confirms with a token issued to the user for the other device, which logs the game in as
        // that user.
        post("/mpay/api/qrcode/confirm_login", "code=" + scanned + "&account=" + MpayRoutes.issueToken(user.userId, other.id));

        poll(page::isFinishing);
        assertTrue("QR page not ended", page.isFinishing());
        // The page's result is handed to the screen by hand, which then reports the login to JS.
        shadowOf(screen).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        Game.waitFor(() -> game.event("loginResult") != null);
        JSONObject login = game.event("loginResult");
        assertNotNull("no login result in JS", login);
        assertEquals(0, login.getInt("code"));
        assertEquals(user.userId, login.getString("uid"));
    }

    @Test
    public void expiredQrCodeShowsExpiredAndRefreshMakesANewOne() throws Exception {
        Activity page = openQrCodePage()[1];
        String first = shownCode();
        // a code nobody confirmed is gone at the service (as after its time)
        MpayAccountRoutes.expireLoginQrCode(first);
        String expired = page.getString(R.string.netease_mpay__scan_qrcode_expired);
        poll(() -> MpayAccountTest.texts(page.getWindow().getDecorView()).contains(expired));
        assertTrue(MpayAccountTest.texts(page.getWindow().getDecorView()).contains(expired));
        assertFalse(page.isFinishing());

        MpayAccountTest.click(page, page.getString(R.string.netease_mpay__refresh));
        Game.waitFor(() -> page.findViewById(R.id.netease_mpay__qr_code_tips) != null);
        // Refresh must fetch a different code from the first.
        assertFalse(first.equals(shownCode()));
    }

    @Test
    public void otherAccountsLeavesTheQrCodeForTheScreensOtherWays() throws Exception {
        Activity[] pages = openQrCodePage();
        Activity screen = pages[0];
        Activity page = pages[1];
        android.view.View mobile = screen.findViewById(R.id.netease_mpay__mobile_input);
        // While the QR page is open, the screen's mobile input is absent or hidden.
        assertTrue("the screen shows another way than the QR code", mobile == null || !mobile.isShown());
        MpayAccountTest.click(page, page.getString(R.string.netease_mpay__login_qr_code_login_other_accounts));
        assertTrue(page.isFinishing());
        shadowOf(screen).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        Game.settle(2);
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.netease_mpay__mobile_input).isShown());
        // Coming back from the QR page, the screen shows its other ways and starts no new page.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }
}
