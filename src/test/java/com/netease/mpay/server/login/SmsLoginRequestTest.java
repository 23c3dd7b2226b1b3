/*
 * Runs the SMS login against a local StubServer: SendVerifySmsRequest asks for a code, and the
 * stub exposes the code it sent through smsCodeSentTo. SmsLoginRequest is then executed three
 * times with the same device and number. The wrong try must fail with ERR_SMS_CODE and the stub's
 * message, the right one returns a LoginResp for the number's account, and a repeat with the same
 * code fails with ERR_SMS_NOT_SENT.
 */
package com.netease.mpay.server.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.netease.mpay.server.ServerCall;
import com.netease.mpay.server.ServerException;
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
 * The mobile + SMS code login the login pages run: the code is sent, a wrong code is refused with
 * the service's message, the right one logs the number's user in (the answer read by
 * AccountBindings), and a code logs in once.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginRequestTest {
    private static final String MOBILE = "13800000001";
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
    public void wrongCodeRefusedRightCodeLogsInOnce() throws Exception {
        MpayRoutes.Device device = MpayRoutes.registerDevice("g1", "udid-sms");
        new ServerCall<Void>(context, "g1", "key").execute(new SendVerifySmsRequest(device.id, MOBILE, 1));
        String code = MpayLoginRoutes.smsCodeSentTo(MOBILE);
        assertNotNull(code);

        try {
            // The wrong code is built so it can never equal the real one: if the stub sent 000000
            // the test sends 111111, otherwise 000000.
            new ServerCall<LoginResp>(context, "g1", "key").execute(new SmsLoginRequest(device.id, MOBILE, code.equals("000000") ? "111111" : "000000"));
            fail("wrong SMS code accepted");
        } catch (ServerException e) {
            assertEquals(MpayLoginRoutes.ERR_SMS_CODE, e.getCode());
            assertEquals("wrong SMS code", e.getErrorMessage());
        }

        // The expected user is the account MpayRoutes holds for game g1, type 7 and this number,
        // so a successful login must land on exactly that account.
        LoginResp resp = new ServerCall<LoginResp>(context, "g1", "key").execute(new SmsLoginRequest(device.id, MOBILE, code));
        assertEquals(MpayRoutes.account("g1", 7, MOBILE).userId, resp.userId);
        assertEquals(7, resp.loginType);
        assertEquals(MOBILE, resp.mobile);
        // accountId in the answer is a token: the stub maps it back to the same user that logged
        // in.
        assertEquals(resp.userId, MpayRoutes.userOfToken(resp.accountId).userId);

        try {
            // After a successful login the code is spent, so the stub answers as if no code had
            // been sent to the number.
            new ServerCall<LoginResp>(context, "g1", "key").execute(new SmsLoginRequest(device.id, MOBILE, code));
            fail("SMS code used twice");
        } catch (ServerException e) {
            assertEquals(MpayLoginRoutes.ERR_SMS_NOT_SENT, e.getCode());
        }
    }
}
