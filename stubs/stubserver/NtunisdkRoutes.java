/*
 * Stand-in anti-addiction server for the UniSDK anti-addiction channel (channel_aas): entry check, role
 * enter, timing and quit under /aas. Answers are computed from the request and the accounts kept here: a
 * player is realnamed only when a test says so (setRealname) or mpay's realname submit records one; minors
 * get a daily play-time limit that the timing reports use up. The same realname state answers the AI
 * identify's realname status refresh (/aas/refresh_realname_status) and the realname guide after a login
 * (/api/users/query_realname_guide): a player without a realname is guided to set one.
 */
package stubserver;

import com.netease.ntunisdk.aas.AntiAddiction;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NtunisdkRoutes {
    /** Daily play time of a minor, in seconds. */
    public static final int MINOR_DAILY_LIMIT = 3600;
    /** Seconds between timing reports the server asks for. */
    static final int NEXT_TIMING = 300;

    /** Realnamed players: sdkuid -> age. */
    private static final Map<String, Integer> REALNAMES = new ConcurrentHashMap<>();
    /** Seconds played today: sdkuid -> seconds. */
    private static final Map<String, Integer> PLAYED = new ConcurrentHashMap<>();

    private NtunisdkRoutes() {
    }

    /**
     * Registers the /aas paths and points the anti-addiction channel at them: the prop UNISDK_JF_GAS3_URL
     * (read by SdkChannelAAS at init and before each role event) and the engine's main host. Call it after
     * the SDK manager is initialised. The realname guide's server is the config value REALNAME_GUIDE_URL,
     * a prop of the channels the SDK manager creates from then on.
     */
    public static void install(StubServer server) {
        server.route("/aas/check_enter", NtunisdkRoutes::checkEnter);
        server.route("/aas/client_enter", NtunisdkRoutes::enterOrTiming);
        server.route("/aas/client_timing", NtunisdkRoutes::enterOrTiming);
        server.route("/aas/client_quit", NtunisdkRoutes::quit);
        server.route("/aas/refresh_realname_status", NtunisdkRoutes::refreshRealnameStatus);
        server.route("/api/users/query_realname_guide", NtunisdkRoutes::realnameGuide);
        SdkMgr.setConfigValue("REALNAME_GUIDE_URL", server.url());
        String host = server.url() + "/aas";
        if (SdkMgr.getInst() != null) {
            SdkMgr.getInst().setPropStr("UNISDK_JF_GAS3_URL", host);
        }
        AntiAddiction.getInstance().updateMainHost(host);
    }

    /** Test call: the player filled in a realname with this age. */
    public static void setRealname(String sdkUid, int age) {
        REALNAMES.put(sdkUid, age);
    }

    /** Test call: the player has already played this many seconds today. */
    public static void setPlayed(String sdkUid, int seconds) {
        PLAYED.put(sdkUid, seconds);
    }

    private static JSONObject body(StubServer.Request request) throws Exception {
        if (request.headers.getOrDefault("x-client-sign", "").isEmpty()) {
            throw new SecurityException("unsigned");
        }
        return new JSONObject(request.bodyText());
    }

    private static StubServer.Reply checkEnter(StubServer.Request request) throws Exception {
        JSONObject in;
        try {
            in = body(request);
        } catch (SecurityException e) {
            return StubServer.Reply.status(401, "missing X-Client-Sign");
        }
        String sdkUid = in.optString("sdkuid");
        JSONObject out = new JSONObject();
        Integer age = REALNAMES.get(sdkUid);
        if (age == null) {
            out.put("code", 1);
            out.put("rm", "0");
            out.put("msg", "根据国家规定，游戏用户需要进行实名认证，请先完成实名认证。<ntsdk action=\"outlink\" href=\"http://"
                    + request.headers.getOrDefault("host", "127.0.0.1") + "/aas/rules\">防沉迷规则</ntsdk>");
        } else {
            out.put("code", 0);
            out.put("rm", "11");
        }
        out.put("server_now", System.currentTimeMillis() / 1000);
        return StubServer.Reply.json(out);
    }

    private static StubServer.Reply enterOrTiming(StubServer.Request request) throws Exception {
        JSONObject in;
        try {
            in = body(request);
        } catch (SecurityException e) {
            return StubServer.Reply.status(401, "missing X-Client-Sign");
        }
        String sdkUid = in.optString("sdkuid");
        JSONObject out = new JSONObject();
        out.put("server_now", System.currentTimeMillis() / 1000);
        out.put("role_enter_sn", roleEnterSn(sdkUid, in.optString("roleid"), in.optString("client_login_sn")));
        Integer age = REALNAMES.get(sdkUid);
        if (age == null) {
            out.put("code", 1);
            out.put("rm", "0");
            out.put("msg", "根据国家规定，游戏用户需要进行实名认证，请先完成实名认证。");
            return StubServer.Reply.json(out);
        }
        out.put("rm", "11");
        out.put("code", 0);
        if (age >= 18) {
            out.put("online_time_limit", 0);
            return StubServer.Reply.json(out);
        }
        int played = PLAYED.getOrDefault(sdkUid, 0) + in.optInt("online_time", 0);
        PLAYED.put(sdkUid, played);
        int left = Math.max(0, MINOR_DAILY_LIMIT - played);
        out.put("online_time_limit", MINOR_DAILY_LIMIT);
        out.put("online_time_sum", played);
        out.put("online_time_left", left);
        out.put("next_timing_time", NEXT_TIMING);
        if (left == 0) {
            out.put("msg", "您今日的游戏时间已用完，请合理安排游戏时间。");
        } else if (request.path.endsWith("/client_enter")) {
            out.put("msg_tip", "您是未成年人，今日还可游戏" + (left + 59) / 60 + "分钟。");
        }
        return StubServer.Reply.json(out);
    }

    private static StubServer.Reply quit(StubServer.Request request) throws Exception {
        try {
            body(request);
        } catch (SecurityException e) {
            return StubServer.Reply.status(401, "missing X-Client-Sign");
        }
        return StubServer.Reply.json(new JSONObject().put("code", 0));
    }

    /** The realname status the server keeps for the player (rm "0": none, "11": realnamed). */
    private static StubServer.Reply refreshRealnameStatus(StubServer.Request request) throws Exception {
        JSONObject in;
        try {
            in = body(request);
        } catch (SecurityException e) {
            return StubServer.Reply.status(401, "missing X-Client-Sign");
        }
        String sdkUid = in.optString("sdkuid");
        if (sdkUid.isEmpty()) {
            return StubServer.Reply.json(new JSONObject().put("code", 400).put("msg", "sdkuid missing"));
        }
        String rm = REALNAMES.containsKey(sdkUid) ? "11" : "0";
        return StubServer.Reply.json(new JSONObject().put("code", 200).put("rm", rm));
    }

    /** Whether the user of a login is guided to set a realname: only one without a realname is. */
    private static StubServer.Reply realnameGuide(StubServer.Request request) throws Exception {
        String userId = request.query.getOrDefault("user_id", "");
        if (userId.isEmpty()) {
            return StubServer.Reply.json(new JSONObject().put("code", 400).put("msg", "user_id missing"));
        }
        JSONObject out = new JSONObject().put("code", 0);
        if (REALNAMES.containsKey(userId)) {
            return StubServer.Reply.json(out.put("need_guide", 0));
        }
        return StubServer.Reply.json(out.put("need_guide", 1).put("realname_guide_msg",
                "根据国家规定，游戏用户需要进行实名认证。请在用户中心完成实名认证，以免影响游戏体验。"));
    }

    private static String roleEnterSn(String sdkUid, String roleId, String loginSn) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest((sdkUid + "|" + roleId + "|" + loginSn).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            hex.append(String.format("%02x", digest[i]));
        }
        return hex.toString();
    }
}
