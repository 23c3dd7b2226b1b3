/*
 * Covers two flows for an account the device already holds a token for, both run against a local
 * StubServer with the mpay and login routes. The first logs in with LoginAccountRequest using the
 * token MpayRoutes issued. It then revokes the user's tokens on that device and expects the same
 * request to fail with ERR_LOGIN_EXPIRED. The second asks MobileSmsCodeRequest for a code to the
 * account's own number, has ExternalLoginRequest refuse a wrong code with ERR_SMS_CODE, and then
 * finishes the login with the right one.
 */
package com.netease.mpay.server.request.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.netease.mpay.server.ServerCall;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.MobileSmsCodeRequest;
import com.netease.mpay.server.response.LoginResp;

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
 * Switching to a saved account logs it in with the token it keeps (LoginAccountRequest); once
 * that token is void (logged out), the login is refused as expired, which sends the login window
 * back to the account's own way in. A login held for SMS verification finishes with the code sent
 * to the account's own number.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedAccountLoginTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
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
    public void savedAccountLogsInWithKeptTokenUntilLoggedOut() throws Exception {
        MpayRoutes.Device device = MpayRoutes.registerDevice("g3", "udid-saved");
        MpayRoutes.Account saved = MpayRoutes.account("g3", 7, "13700000003");
        String kept = MpayRoutes.issueToken(saved.userId, device.id);

        LoginResp resp = new ServerCall<LoginResp>(context, "g3", "key")
                .execute(new LoginAccountRequest("g3", saved.userId, device.id, kept, "key", 0, true));
        assertEquals(saved.userId, resp.userId);
        assertEquals("13700000003", resp.mobile);
        // The login answers with a new token in accountId rather than echoing the kept one.
        assertNotEquals(kept, resp.accountId);

        // Only the stored tokens change here; the request below repeats the exact arguments of the
        // successful one, so expiry is the only difference between the two calls.
        MpayRoutes.revokeTokens(saved.userId, device.id);
        try {
            new ServerCall<LoginResp>(context, "g3", "key")
                    .execute(new LoginAccountRequest("g3", saved.userId, device.id, kept, "key", 0, true));
            fail("token of a logged-out account accepted");
        } catch (ServerException e) {
            assertEquals(MpayRoutes.ERR_LOGIN_EXPIRED, e.getCode());
        }
    }

    @Test
    public void heldLoginFinishesOnlyWithCodeSentToAccountsNumber() throws Exception {
        MpayRoutes.Device device = MpayRoutes.registerDevice("g3", "udid-verify");
        MpayRoutes.Account account = MpayRoutes.account("g3", 7, "13700000004");
        String kept = MpayRoutes.issueToken(account.userId, device.id);
        // The code request names the account by user id and kept token, not by number; the stub
        // must send it to the number the account was created with, which is where smsCodeSentTo
        // looks.
        new ServerCall<Void>(context, "g3", "key").execute(new MobileSmsCodeRequest(device.id, account.userId, kept, "udid-verify"));
        String code = MpayLoginRoutes.smsCodeSentTo("13700000004");

        try {
            // The wrong code is chosen the same way as in the other SMS tests, so it differs from
            // the real code whatever that code is.
            new ServerCall<LoginResp>(context, "g3", "key").execute(new ExternalLoginRequest(device.id, account.userId, kept, null,
                    code.equals("000000") ? "111111" : "000000", "udid-verify", false));
            fail("wrong verification code accepted");
        } catch (ServerException e) {
            assertEquals(MpayLoginRoutes.ERR_SMS_CODE, e.getCode());
        }
        // The refused attempt does not spend the code: the same code still finishes the login, and
        // the answer carries the account's own user id.
        LoginResp resp = new ServerCall<LoginResp>(context, "g3", "key").execute(new ExternalLoginRequest(device.id, account.userId, kept, null,
                code, "udid-verify", false));
        assertEquals(account.userId, resp.userId);
    }
}
