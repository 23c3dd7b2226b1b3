/*
 * Drives a guest-to-mobile bind end to end against a local StubServer that has the mpay and login
 * routes installed, with a Robolectric application as the Context each ServerCall needs. The test
 * first creates the guest's device, account and token on the stub. It then gets an SMS code for
 * the number and exchanges it through RelatedAccountsRequest for a ticket, read from the answer's
 * accountId field. That one ticket goes into two BindRequests: one whose credentials carry a token
 * the guest was never issued, which must fail with ERR_NOT_GUEST, and one with the guest's issued
 * token, which must succeed.
 */
package com.netease.mpay.server.api.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.netease.mpay.server.ServerCall;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.server.login.SendVerifySmsRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.server.response.RelatedAccounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.MpayLoginRoutes;
import stubserver.MpayRoutes;
import stubserver.StubServer;

/**
 * Binding a guest to a mobile number: the bind request carries the guest's credentials as
 * the login tasks set them (setBindCredentials); with another user's the bind is refused, with
 * them and the ticket of the number's SMS-code check the guest becomes the number's user.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestBindRequestTest {
    private static final String MOBILE = "13900000002";
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The stub is started and both route sets are installed before any request runs; tearDown
        // stops the stub after each test.
        server = StubServer.start();
        MpayRoutes.install(server);
        MpayLoginRoutes.install(server);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void guestBoundOnlyWithItsCredentialsAndTheCode() throws Exception {
        MpayRoutes.Device device = MpayRoutes.registerDevice("g2", "udid-guest");
        MpayRoutes.Account guest = MpayRoutes.account("g2", 2, "udid-guest");
        String guestToken = MpayRoutes.issueToken(guest.userId, device.id);
        new ServerCall<Void>(context, "g2", "key").execute(new SendVerifySmsRequest(device.id, MOBILE, 1));
        String code = MpayLoginRoutes.smsCodeSentTo(MOBILE);
        // The ticket the bind needs comes from the code check: RelatedAccountsRequest gets the
        // code just sent, and the accountId of its answer is used as the ticket.
        String ticket = new ServerCall<RelatedAccounts>(context, "g2", "key").execute(
                new RelatedAccountsRequest(null, device.id, "g2", MOBILE, code, null, "udid-guest", true)).accountId;

        try {
            // Same device, number and ticket as the real bind below; only the token in the
            // credentials differs, so the refusal can come only from the credentials check.
            BindRequest other = new BindRequest(device.id, "g2", MOBILE, ticket, null, "udid-guest");
            other.setBindCredentials(new AccountBindings.BindCredentials(guest.userId, "not-its-token"));
            new ServerCall<LoginResp>(context, "g2", "key").execute(other);
            fail("bind without the guest's credentials accepted");
        } catch (ServerException e) {
            // The refusal must be the not-guest code rather than an SMS or ticket error, and the
            // ticket stays usable, since the next bind succeeds with it.
            assertEquals(MpayLoginRoutes.ERR_NOT_GUEST, e.getCode());
        }

        BindRequest bind = new BindRequest(device.id, "g2", MOBILE, ticket, null, "udid-guest");
        bind.setBindCredentials(new AccountBindings.BindCredentials(guest.userId, guestToken));
        LoginResp resp = new ServerCall<LoginResp>(context, "g2", "key").execute(bind);

        // The guest ends up as the number's account (game g2, type 7, the mobile), the stub
        // records that binding for the guest's user id, and the answer is flagged as a first
        // login.
        assertEquals(MpayRoutes.account("g2", 7, MOBILE).userId, resp.userId);
        assertEquals(resp.userId, MpayLoginRoutes.boundUserOf(guest.userId));
        assertTrue(resp.isFirstLogin);
    }
}
