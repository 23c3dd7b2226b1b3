/*
 * Checks the change of the safe phone as a user meets it: the entry page lists the checks the
 * server offers, a new phone is confirmed by its SMS code, a frozen account is refused, and the
 * face check leads on to the new-phone page. startModifyPhone sets up the user, platform and
 * session, then launches the SDK; only when that launch reports back does it route "modifyPhone".
 * drive then pumps the main looper and builds each activity the SDK starts. Every ControllerResult
 * the flow sends back collects in results, which the tests read and which also tells drive to
 * stop.
 */
package com.netease.epay.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.face_base.ui.FaceWebViewActivity;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.rephone.R;
import com.netease.epay.sdk.rephone.ui.BindNewPhoneActivity;
import com.netease.epay.sdk.rephone.ui.ChangePhoneActivity;
import com.netease.epay.sdk.rephone.ui.VerifyPhoneActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.EpayCardRoutes;
import stubserver.EpayRoutes;
import stubserver.EpayWalletRoutes;
import stubserver.StubServer;

/**
 * Change of the safe phone ("modifyPhone"), routed after the device registration as the SDK's
 * own entries route their flows.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyPhoneTest {
    private StubServer server;
    /**
     * Filled only by the inner callback of the "modifyPhone" route, so an empty list means the
     * flow has not ended yet; drive stops early as soon as it holds anything.
     */
    private final List<ControllerResult> results = new ArrayList<>();
    /**
     * A plain FragmentActivity, built and resumed, that plays the host app the SDK is launched
     * from.
     */
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        EpayRoutes.install(server);
        EpayWalletRoutes.install(server);
        // A static field, so it is reset before each test to keep one test's value from carrying
        // into the next run in the same JVM.
        CoreData.lastActionTime = 0;
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        EpayRoutes.reset();
        EpayWalletRoutes.reset();
        // The card routes are installed only by the face test, but their static state is cleared
        // after every test so a later test never sees its identity.
        EpayCardRoutes.resetCards();
    }

    private void startModifyPhone(String accountId) {
        EpayHelper.initUser(UserCredentials.initWithAccountId(accountId));
        EpayHelper.initPlatform("plat_01", "1700000000000", "sign_01");
        EpayHelper.initSession("sess_01", "1700000000000");
        // The callback runs once the launch step has ended, and it uses the activity that launch
        // hands back as the parent for the "modifyPhone" route; routing before this point would
        // start the flow without a launched SDK.
        Epay.launchSdk(host, null, Epay.checkClientArgus(host), BizType.BIZ_MODIFY_PHONE, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                JSONObject json = new JSONObject();
                // An empty JSON object is enough here: the flow takes what it needs from the
                // session set up above and from the server's answers.
                ControllerRouter.route("modifyPhone", result.activity, json, new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        results.add(result);
                    }
                });
            }
        }, true, false);
    }

    /** Runs the main looper, starting each activity the SDK starts, until one of the class shows. */
    private <A extends Activity> A drive(Class<A> until) throws Exception {
        // At most 300 rounds. A round that starts an activity loops again at once without
        // sleeping, so a chain of pages is walked quickly. The loop also ends when the flow has
        // returned a result, which is how drive(Activity.class) waits for an outcome that opens no
        // page.
        for (int i = 0; i < 300 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                // setup() takes the new activity through create, start and resume with the SDK's
                // own intent, so its extras reach it just as they would on a device.
                Activity top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                if (until.isInstance(top)) {
                    // Activities that do not match are left running; their work goes on in later
                    // rounds and may start the next page.
                    return until.cast(top);
                }
                continue;
            }
            // Nothing was started this round, so the thread waits 20 ms to give the server's
            // replies time to arrive; 300 such waits come to about 6 s before drive gives up.
            Thread.sleep(20);
        }
        // A final idle delivers anything posted while the loop was ending, such as a toast or a
        // result, before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return null;
    }

    @Test
    public void entranceShowsTheChecksTheServerOffers() throws Exception {
        startModifyPhone("acct_m1");
        ChangePhoneActivity page = drive(ChangePhoneActivity.class);
        assertNotNull(page);
        // Both lines come from the server's list of checks, so the page shows two options here and
        // their texts in this order.
        assertEquals("通过支付密码和短信验证", ((TextView) page.findViewById(R.id.epaysdk_line_1)).getText().toString());
        assertEquals("通过刷脸验证", ((TextView) page.findViewById(R.id.epaysdk_line_2)).getText().toString());
    }

    @Test
    public void newPhoneIsVerifiedByItsCodeAndReturnedMasked() throws Exception {
        startModifyPhone("acct_m2");
        ChangePhoneActivity page = drive(ChangePhoneActivity.class);
        // The checks themselves (password + SMS, face) are the verifyPwd/verifySms/face flows;
        // their success opens the new-phone page with the business id.
        BindNewPhoneActivity.start(page, "biz_1");
        BindNewPhoneActivity bind = drive(BindNewPhoneActivity.class);
        ((TextView) bind.findViewById(R.id.epaysdk_etPhone)).setText("139 1234 5678");
        // The phone is typed with spaces, yet its code is looked up below under the eleven digits
        // alone, so the flow is expected to strip the spaces before sending the number.
        bind.findViewById(R.id.epaysdk_btnOk).performClick();
        VerifyPhoneActivity verify = drive(VerifyPhoneActivity.class);
        assertNotNull(verify);

        ((TextView) verify.findViewById(R.id.et_input_sms)).setText("000000".equals(EpayWalletRoutes.lastPhoneCode("acct_m2", "13912345678")) ? "111111" : "000000");
        // The code typed above is always wrong: if the last code issued is "000000" the test types
        // "111111", and otherwise it types "000000". The flow has to stay open and show the error
        // toast without returning any result.
        verify.findViewById(R.id.btn_done).performClick();
        drive(Activity.class);
        assertTrue(results.isEmpty());
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());

        ((TextView) verify.findViewById(R.id.et_input_sms)).setText(EpayWalletRoutes.lastPhoneCode("acct_m2", "13912345678"));
        verify.findViewById(R.id.btn_done).performClick();
        // Nothing new starts after a correct code, so drive runs until the flow's result arrives
        // and then stops.
        drive(Activity.class);
        assertEquals(1, results.size());
        assertTrue(results.get(0).isSuccess);
        // The server now holds the new number masked as "139****5678", which shows that the eleven
        // digits reached it.
        assertEquals("139****5678", EpayWalletRoutes.maskedPhone("acct_m2"));
        assertNotNull(results.get(0).obj);
    }

    @Test
    public void refusedPreCheckEndsTheFlowWithTheServerCode() throws Exception {
        // Freezing the account before launch makes the server refuse the pre-check, so the
        // change-of-phone page never shows.
        EpayWalletRoutes.freeze("acct_m3");
        startModifyPhone("acct_m3");
        assertNull(drive(ChangePhoneActivity.class));
        assertEquals(1, results.size());
        // The flow ends with exactly one result carrying the server's own code, passed back
        // without any change.
        assertEquals("090072", results.get(0).code);
    }

    @Test
    public void theFacePagesEndFetchesTheCheckThenAsksTheNewPhone() throws Exception {
        // Only this test needs the card routes, which answer the identity request made by the face
        // check for the name set below.
        EpayCardRoutes.install(server);
        EpayCardRoutes.setIdentity("acct_m4", "张三");
        startModifyPhone("acct_m4");
        drive(ChangePhoneActivity.class).findViewById(R.id.epaysdk_line_2).performClick();
        FaceWebViewActivity face = drive(FaceWebViewActivity.class);
        // The provider's page as the user finishes it: its link, then the page closes itself.
        String page = face.getIntent().getStringExtra("url");
        assertTrue(read(page).contains("完成核验"));
        // The extra parameter asks for the page's finishing link, so the server records the check
        // as done before the page closes.
        read(page + "&done=1");
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = face.findViewById(R.id.webview);
        // Calling the chrome client's onCloseWindow by hand acts as the page closing itself; the
        // activity then reads the check's outcome and opens the new-phone page.
        shadowOf(web).getWebChromeClient().onCloseWindow(web);
        assertNotNull(drive(BindNewPhoneActivity.class));
    }

    private static String read(String url) throws Exception {
        // try-with-resources closes the stream even when reading fails; the whole body is read and
        // decoded as UTF-8 so the Chinese text on the page can be matched.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
