/*
 * setUp starts a stub server with the core and account routes, registers a device and an account
 * for game "g1", and issues a token. Every realname request carries that token with the device and
 * user ids. The test sends RealnameVerifyRequest through ServerClient three times: first a number
 * the stub refuses, then one it takes as a minor, then one it takes as an adult. It checks how the
 * refusal surfaces and the needAas flag on each accepted reply.
 */
package com.netease.mpay.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.realname.RealnameVerifyRequest;
import com.netease.mpay.server.response.RealnameResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.MpayAccountRoutes;
import stubserver.MpayRoutes;
import stubserver.StubServer;

/**
 * Realname submit as the realname form's request sends it: the service's refusal of a bad
 * ID number comes back as a ServerException carrying the reason to show and the refused field; a
 * minor's valid ID is taken with anti-addiction on, an adult's without.
 */
@RunWith(RobolectricTestRunner.class)
public class RealnameSubmitTest {
    /**
     * A new server per test, stopped in tearDown.
     */
    private StubServer server;
    private Context context;
    private MpayRoutes.Device device;
    private MpayRoutes.Account account;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        MpayRoutes.install(server);
        MpayAccountRoutes.install(server);
        context = RuntimeEnvironment.getApplication();
        device = MpayRoutes.registerDevice("g1", "udid-rn");
        account = MpayRoutes.account("g1", 7, "13800000000");
        token = MpayRoutes.issueToken(account.userId, device.id);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void badIdNumberIsRefusedWithReasonAndMinorIsTakenWithAntiAddiction() throws Exception {
        try {
            // This number and the next differ only in their last digit; the stub refuses this one,
            // and the fail message calls that digit the check digit.
            new ServerClient<RealnameResponse>(context, "g1", "key").send(
                    new RealnameVerifyRequest(device.id, account.userId, token, "Zhang San", "1", "110101201501011234"));
            fail("bad check digit accepted");
        } catch (ServerException e) {
            // Code and message come from the stub's error reply; getJsonBody gives the full reply,
            // so the refused field name can be read from it.
            assertEquals(MpayAccountRoutes.ERR_ID_NUM_INVALID, e.getCode());
            assertEquals("The ID number is not valid", e.getErrorMessage());
            assertEquals("id_num", e.getJsonBody().optString("invalid_field"));
        }

        RealnameResponse minor = new ServerClient<RealnameResponse>(context, "g1", "key").send(
                new RealnameVerifyRequest(device.id, account.userId, token, "Zhang San", "1", "110101201501011233"));
        // needAas set on the reply, and the age the stub stored is under 18, so the route treated
        // the holder as a minor.
        assertTrue(minor.needAas);
        assertTrue(MpayAccountRoutes.realnameOf(account.userId).age < 18);

        // The same account submits again with another name and number; the reply comes back
        // without anti-addiction.
        RealnameResponse adult = new ServerClient<RealnameResponse>(context, "g1", "key").send(
                new RealnameVerifyRequest(device.id, account.userId, token, "Li Si", "1", "110101198001011232"));
        assertFalse(adult.needAas);
    }
}
