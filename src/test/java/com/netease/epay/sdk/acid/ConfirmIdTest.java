/*
 * Tests the host's ID-check entry under Robolectric against the general and wallet stub routes.
 * After credentials are set, startVerifyIdLast4 opens a guide page. The test waits for its start
 * button to be enabled, clicks it, and arrives at the confirm-ID form. The form refuses an empty
 * name with a toast. Once filled, it shows the SMS fragment, and the wallet stub records a code
 * for the account and phone. drive consumes the queue of started intents and returns only the
 * activity type asked for.
 */
package com.netease.epay.sdk.acid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.acid.ui.ConfirmIDActivity;
import com.netease.epay.sdk.acid.ui.ConfirmIdSmsFragment;
import com.netease.epay.sdk.acid.ui.PrepareActivity;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.core.EpayLauncher;
import com.netease.epay.sdk.core.UserCredentials;
import com.netease.epay.sdk.psw.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.EpayRoutes;
import stubserver.EpayWalletRoutes;
import stubserver.StubServer;

/**
 * The host's ID check (EpayLauncher.startVerifyIdLast4, route "confirmID"): the guide page, the
 * confirm-ID form refusing an empty name, and a filled form sending the code to the given phone.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmIdTest {
    /**
     * Started fresh for each test and stopped in tearDown. The route tables are reset with it so
     * no state leaks into the next test.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        EpayRoutes.install(server);
        EpayWalletRoutes.install(server);
        CoreData.lastActionTime = 0;
    }

    @After
    public void tearDown() {
        server.stop();
        EpayRoutes.reset();
        EpayWalletRoutes.reset();
    }

    /**
     * Builds every started activity in turn and returns the first one of the wanted type.
     * Activities started before it are set up but not returned. After 300 rounds with no match it
     * returns null, which the assertNotNull calls then catch.
     */
    private <A extends Activity> A drive(Class<A> until) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                Activity top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                if (until.isInstance(top)) {
                    return until.cast(top);
                }
                continue;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void confirmIdFormSendsTheCode() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // This test logs in with a token and key rather than an account id alone.
        EpayHelper.initUser(UserCredentials.initWithToken("acct_i1", "tok_i1", "key_i1"));
        EpayHelper.initPlatform("plat_01", "1700000000000", "sign_01");
        EpayHelper.initSession("sess_01", "1700000000000");
        // Events from this flow are ignored; the test checks the pages and the stub's records
        // instead.
        EpayLauncher.startVerifyIdLast4(host, event -> { }, "1234");
        PrepareActivity prepare = drive(PrepareActivity.class);
        assertNotNull(prepare);
        // Clicking a disabled view does nothing, so the loop waits up to 300 rounds (about 6 s)
        // for btnStart to be enabled.
        for (int i = 0; i < 300 && !prepare.findViewById(R.id.btnStart).isEnabled(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        prepare.findViewById(R.id.btnStart).performClick();
        ConfirmIDActivity form = drive(ConfirmIDActivity.class);
        assertNotNull(form);

        // The empty-name check happens right in the click, with no idle, so the toast is readable
        // at once.
        form.findViewById(R.id.btnNext).performClick();
        assertEquals("请填写本人姓名", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.etName)).setText("张三");
        ((EditText) form.findViewById(R.id.etIdentity)).setText("110101199001011234");
        ((EditText) form.findViewById(R.id.etPhone)).setText("13912345678");
        form.findViewById(R.id.btnNext).performClick();
        ConfirmIdSmsFragment sms = null;
        // A fragment can be in the manager before its view exists. Requiring a non-null view means
        // the fragment has really been shown.
        for (int i = 0; i < 300 && sms == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : form.getSupportFragmentManager().getFragments()) {
                if (f instanceof ConfirmIdSmsFragment && f.getView() != null) {
                    sms = (ConfirmIdSmsFragment) f;
                }
            }
            Thread.sleep(20);
        }
        assertNotNull(sms);
        // The wallet stub keys sent codes by both account and phone, so this proves the code went
        // to the number typed.
        assertNotNull(EpayWalletRoutes.lastPhoneCode("acct_i1", "13912345678"));
    }
}
