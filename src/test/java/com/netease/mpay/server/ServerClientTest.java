/*
 * Each test starts a stub server with the core routes and calls the service through the SDK's
 * client layers, ServerClient, ServerCall, ApiCall and RequestExecutor. A registered device and
 * account with an issued token get a ticket, while a token the stub never issued gets its
 * login-expired error with HTTP 401. A route overridden to answer empty JSON gives a DataException
 * with status 200, and the same kind of call with the server stopped gives the network error code.
 */
package com.netease.mpay.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.netease.mpay.server.login.CreateTicketRequest;
import com.netease.mpay.server.login.UrsPreauthTokenRequest;
import com.netease.mpay.server.response.TokenResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.MpayRoutes;
import stubserver.StubServer;

/**
 * The service client as the SDK's tasks use it: a reply is parsed by the request, an error reply
 * becomes a ServerException with the service's code and the HTTP status, a reply the request
 * cannot read is a data error, and no answer is a network error.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerClientTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        MpayRoutes.install(server);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void ticketForValidTokenAndServiceErrorForExpiredOne() throws Exception {
        MpayRoutes.Device device = MpayRoutes.registerDevice("g1", "udid-1");
        // The account is registered with the device's udid as its third argument.
        MpayRoutes.Account account = MpayRoutes.account("g1", 2, "udid-1");
        String token = MpayRoutes.issueToken(account.userId, device.id);

        TokenResp ticket = new ServerClient<TokenResp>(context, "g1", "key").send(new CreateTicketRequest(device.id, account.userId, token));
        assertNotNull(ticket.token);

        try {
            // "stale" was never issued, so the stub answers with its login-expired error.
            new ServerCall<TokenResp>(context, "g1", "key").execute(new CreateTicketRequest(device.id, account.userId, "stale"));
            fail("expired token accepted");
        } catch (ServerException e) {
            assertEquals(MpayRoutes.ERR_LOGIN_EXPIRED, e.getCode());
            assertEquals(401, e.getResponseCode());
            assertEquals("login expired", e.getErrorMessage());
        }
    }

    @Test
    public void replyWithoutRequiredFieldIsDataErrorAndNoServerIsNetworkError() throws Exception {
        // a reply that lacks the field the request requires
        server.route("/mpay/api/users/login/urs_preauth_token", request -> StubServer.Reply.json("{}"));
        try {
            new ApiCall<Object>(context, "g1", "key").request(new UrsPreauthTokenRequest("g1", "d", "u", "p", "n", "v", "r", "m", "i"));
            fail("missing access_token accepted");
        } catch (ServerException e) {
            // DataException is a ServerException subclass: a reply arrived, but the request could
            // not read it.
            assertTrue(e instanceof ServerException.DataException);
            assertEquals(200, e.getResponseCode());
        }

        // Stopped before the call so no connection can be made; the request's arguments never
        // reach a server.
        server.stop();
        try {
            new RequestExecutor<TokenResp>(context, "g1", "key").execute(new CreateTicketRequest("d", "u", "t"), true);
            fail("no server, no error");
        } catch (ServerException e) {
            assertEquals(ServerException.CODE_NETWORK, e.getCode());
        }
    }
}
