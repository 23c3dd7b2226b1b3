/*
 * Tests two layers of the SDK's network code against a stub server. The first is the JSON body
 * that JsonBuilder assembles from the statics the EpayHelper init calls set. The second is how
 * HttpClient.startRequest routes a failed request to a NetCallback. Each callback built by
 * callback(selfParse) records its calls in order into calls, as success, self:code or
 * unhandled:code, and await pumps the main looper until the expected number of calls is reached.
 * The recorded sequences show that parseFailureBySelf is asked first and that onUnhandledFail
 * follows only when it returns false.
 */
package com.netease.epay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.core.UserCredentials;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.EpayRoutes;
import stubserver.StubServer;

/**
 * The request body every SDK request carries, and how a request's failures reach its callback.
 */
@RunWith(RobolectricTestRunner.class)
public class NetCallbackTest {
    private StubServer server;
    private FragmentActivity activity;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        EpayRoutes.install(server);
        // Two extra routes let each failure kind be produced on demand: broken.htm answers HTTP
        // 500, and refused.htm answers a JSON body with operationResp 070201.
        server.route("/epay/broken.htm", request -> StubServer.Reply.status(500, "down"));
        server.route("/epay/refused.htm", request -> StubServer.Reply.json("{\"operationResp\":\"070201\",\"detailMsg\":\"订单已关闭\"}"));
        CoreData.lastActionTime = 0;
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * selfParse is what parseFailureBySelf returns, and it decides whether onUnhandledFail is
     * called afterwards.
     */
    private NetCallback<Object> callback(boolean selfParse) {
        return new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object o) {
                calls.add("success");
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                calls.add("self:" + response.retcode);
                return selfParse;
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                calls.add("unhandled:" + response.retcode);
            }
        };
    }

    /**
     * Idles the looper every 20 ms for up to 250 rounds (about 5 s of sleep) until count calls are
     * recorded. On timeout it returns quietly and leaves the failure to the assertion.
     */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 250 && calls.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void requestBodyCarriesPlatformUserAndSession() throws Exception {
        EpayHelper.initUser(UserCredentials.initWithToken("urs_1", "tok", "key"));
        EpayHelper.initPlatform("plat_9", "1700000000001", "sign_9");
        EpayHelper.initSession("", "1700000000001");
        // The bus sessionId is set after initSession, so the body below reads s1 from the bus.
        BaseData.getBus().sessionId = "s1";
        CoreData.biz = BizType.BIZ_Epay;

        // addBizType takes CoreData.biz and writes it as getEpayNetReqVal(false).
        JSONObject body = new JsonBuilder().addBizType().build();
        assertEquals("plat_9", body.getString("platformId"));
        assertEquals("sign_9", body.getString("platformSign"));
        assertEquals("s1", body.getString("sessionId"));
        assertEquals("TOKEN", body.getJSONObject("userCredentials").getString("loginType"));
        assertEquals("urs_1", body.getJSONObject("userCredentials").getString("loginId"));
        assertEquals(BizType.BIZ_Epay.getEpayNetReqVal(false), body.getString("bizType"));

        // addNoSession builds the common body without sessionId and, as asserted, without bizType.
        JSONObject noSession = new JsonBuilder().addNoSession().build();
        assertFalse(noSession.has("sessionId"));
        assertFalse(noSession.has("bizType"));
    }

    @Test
    public void failuresGoToUnhandledUnlessParsedBySelf() throws Exception {
        HttpClient.startRequest("broken.htm", new JSONObject(), false, activity, callback(false), false);
        await(2);
        // The 500 reply reaches both callbacks as the SDK code FC0003, not as the HTTP status.
        assertEquals("[self:FC0003, unhandled:FC0003]", calls.toString());

        calls.clear();
        HttpClient.startRequest("refused.htm", new JSONObject(), false, activity, callback(false), false);
        await(2);
        // A JSON refusal passes its operationResp through unchanged as retcode.
        assertEquals("[self:070201, unhandled:070201]", calls.toString());

        calls.clear();
        HttpClient.startRequest("refused.htm", new JSONObject(), false, activity, callback(true), false);
        // Only one call is expected here, so the test sleeps and idles once more to let any stray
        // unhandled call appear before the check.
        await(1);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[self:070201]", calls.toString());
    }

    @Test
    public void unreachableServerIsANetworkFailure() throws Exception {
        // With the server stopped the connection itself fails, which is reported as FC0002 rather
        // than the FC0003 used for a bad reply.
        server.stop();
        HttpClient.startRequest("refused.htm", new JSONObject(), false, activity, callback(false), false);
        await(2);
        assertEquals("[self:FC0002, unhandled:FC0002]", calls.toString());
    }
}
