/*
 * Stand-in for the wallet pay SDK's server: device registration (sessions), remote configs, the
 * cashier and its pay request. install() points the SDK at it through its server setting
 * (SdkConfig.setUrl). Sessions, accounts and orders are kept in memory; an order is paid only when
 * a test marks it so (markPaid).
 */
package stubserver;

import com.netease.epay.sdk.base.core.SdkConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class EpayRoutes {
    public static final String BASE = "/epay/";

    /** A registered session: the account it runs for and the key slices of its encryption. */
    static class Session {
        String sessionId;
        String accountId;
        int wordStart, wordEnd, mStart, mEnd, nStart, nEnd;
    }

    private static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private static final Map<String, String> passwordMd5 = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> paidOrders = new ConcurrentHashMap<>();
    private static final AtomicInteger counter = new AtomicInteger();

    public static void install(StubServer server) {
        server.route(BASE + "get_demote_config.htm", request -> ok(new JSONObject()));
        server.route(BASE + "query_config.data", request -> ok(new JSONObject().put("configInfos", new JSONArray())));
        server.route(BASE + "replace_device_id.htm", request -> {
            JSONObject body = new JSONObject(request.bodyText());
            JSONObject fp = body.optJSONObject("deviceFingerprint");
            String devId = fp == null ? null : fp.optString("deviceId", null);
            if (devId == null) {
                return fail("010002", "设备信息缺失");
            }
            return ok(new JSONObject().put("devId", devId).put("matchDevId", devId));
        });
        server.route(BASE + "register_device.htm", EpayRoutes::register);
        SdkConfig.setUrl(server.url() + BASE);
    }

    /** Sets the payment password of an account (tests). */
    public static void setPayPassword(String accountId, String password) {
        passwordMd5.put(accountId, md5(password));
    }

    /** Marks an order paid, as the bank would confirm it (tests). */
    public static void markPaid(String orderId) {
        paidOrders.put(orderId, true);
    }

    public static void reset() {
        sessions.clear();
        passwordMd5.clear();
        paidOrders.clear();
    }

    private static StubServer.Reply register(StubServer.Request request) throws Exception {
        JSONObject body = new JSONObject(request.bodyText());
        String platformId = body.optString("platformId");
        JSONObject credentials = body.optJSONObject("userCredentials");
        String account = accountOf(credentials);
        if (platformId.isEmpty() || body.optString("platformSign").isEmpty() || account == null) {
            return fail("010001", "商户或用户信息有误，请重新登录");
        }
        Session s = new Session();
        s.accountId = account;
        s.sessionId = md5(platformId + ":" + account + ":" + counter.incrementAndGet());
        s.wordStart = 0;
        s.wordEnd = 4;
        s.mStart = 8;
        s.mEnd = 12;
        s.nStart = 20;
        s.nEnd = 24;
        sessions.put(s.sessionId, s);
        JSONObject factor = new JSONObject().put("wordStart", s.wordStart).put("wordEnd", s.wordEnd)
                .put("mStart", s.mStart).put("mEnd", s.mEnd).put("nStart", s.nStart).put("nEnd", s.nEnd);
        return ok(new JSONObject().put("sessionId", s.sessionId).put("accountId", account)
                .put("coreAccountId", "core_" + account).put("displayAccountId", account)
                .put("shortPwdEncodeFactor", factor));
    }

    /** The account a request's credentials name: the login id of a token, else the outer account id. */
    static String accountOf(JSONObject credentials) {
        if (credentials == null) {
            return null;
        }
        String type = credentials.optString("loginType");
        String id;
        if ("TOKEN".equals(type)) {
            id = credentials.optString("loginToken").isEmpty() ? "" : credentials.optString("loginId");
        } else if ("COOKIE".equals(type)) {
            id = credentials.optString("cookie").isEmpty() ? "" : "cookie_" + md5(credentials.optString("cookie")).substring(0, 8);
        } else {
            id = credentials.optString("outerAccountId");
        }
        return id.isEmpty() ? null : id;
    }

    static StubServer.Reply ok(JSONObject result) throws Exception {
        result.put("operationResp", "000000");
        result.put("detailMsg", "成功");
        return StubServer.Reply.json(result);
    }

    static StubServer.Reply fail(String code, String msg) throws Exception {
        return StubServer.Reply.json(new JSONObject().put("operationResp", code).put("detailMsg", msg));
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
