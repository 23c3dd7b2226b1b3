/*
 * Stand-in for the mpay account service (devices, users, login tokens, tickets): the paths the SDK
 * core and its entry call. Answers are computed from the request and kept in memory; the other
 * mpay routes classes (login ways, pay) share this state through the public static methods below.
 * Errors are answered as the client reads them: a 4xx status with {"code", "reason"}.
 */
package stubserver;

import com.netease.mpay.ServerUrls;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.CipherUtil2;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MpayRoutes {
    /** Service error codes the stand-in gives. */
    public static final int ERR_LOGIN_EXPIRED = -2;
    public static final int ERR_NO_DEVICE = 1001;
    public static final int ERR_NO_USER = 1002;
    public static final int ERR_BAD_PARAM = 1003;

    /** A registered device of a game. */
    public static class Device {
        public final String gameId;
        public final String id;
        public final String key;
        public final String udid;

        Device(String gameId, String id, String key, String udid) {
            this.gameId = gameId;
            this.id = id;
            this.key = key;
            this.udid = udid;
        }
    }

    /** A user of the service: login type 1 e-mail account, 2 guest, 7 mobile. */
    public static class Account {
        public final String userId;
        public final int loginType;
        public final String name;
        public String nickname;

        Account(String userId, int loginType, String name) {
            this.userId = userId;
            this.loginType = loginType;
            this.name = name;
            this.nickname = name;
        }
    }

    private static final Map<String, Device> DEVICES = new LinkedHashMap<>();
    private static final Map<String, Account> ACCOUNTS = new LinkedHashMap<>();
    /** token -> "userId deviceId" */
    private static final Map<String, String[]> TOKENS = new LinkedHashMap<>();
    private static final Map<String, String> TICKETS = new LinkedHashMap<>();
    /** userId -> the role infos uploaded, in order */
    private static final Map<String, List<JSONObject>> ROLES = new LinkedHashMap<>();

    private static final Pattern DEVICES_PATH = Pattern.compile("^/mpay/games/([^/]+)/devices$");
    private static final Pattern GUEST_PATH = Pattern.compile("^/mpay/games/([^/]+)/devices/([^/]+)/users/by_guest$");
    private static final Pattern LOGOUT_PATH = Pattern.compile("^/mpay/games/([^/]+)/devices/([^/]+)/users/([^/]+)/logout$");

    public static void install(StubServer server) {
        server.route("/mpay/games/", MpayRoutes::games);
        server.route("/mpay/api/users/create_ticket", MpayRoutes::createTicket);
        server.route("/mpay/api/users/login/ticket", MpayRoutes::loginByTicket);
        server.route("/mpay/api/settings/", MpayRoutes::settings);
        server.route("/mpay/api/common_config", MpayRoutes::commonConfig);
        server.route("/mpay/api/data/upload", MpayRoutes::uploadData);
        server.route("/mpay/api/devices/sync", MpayRoutes::syncDevice);
        ServerUrls.setServiceUrl(server.url());
    }

    // ---- shared state ----

    static String hash(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device of this game and udid, registered on first use. */
    public static synchronized Device registerDevice(String gameId, String udid) {
        String id = "d" + hash(gameId + "/" + udid).substring(0, 16);
        Device device = DEVICES.get(id);
        if (device == null) {
            device = new Device(gameId, id, hash("key/" + id).substring(0, 32), udid);
            DEVICES.put(id, device);
        }
        return device;
    }

    public static synchronized Device findDevice(String deviceId) {
        return DEVICES.get(deviceId);
    }

    /** The user of a login name (a guest's udid, a mobile number) and type, created on first use. */
    public static synchronized Account account(String gameId, int loginType, String name) {
        String userId = "u" + hash(gameId + "/" + loginType + "/" + name).substring(0, 16);
        Account account = ACCOUNTS.get(userId);
        if (account == null) {
            account = new Account(userId, loginType, name);
            ACCOUNTS.put(userId, account);
        }
        return account;
    }

    /** A guest bound to a login name: the same user (its id kept), found under that name from now on. */
    public static synchronized Account bindGuest(Account guest, String gameId, int loginType, String name) {
        Account bound = new Account(guest.userId, loginType, name);
        ACCOUNTS.put(guest.userId, bound);
        ACCOUNTS.put("u" + hash(gameId + "/" + loginType + "/" + name).substring(0, 16), bound);
        return bound;
    }

    public static synchronized Account findAccount(String userId) {
        return ACCOUNTS.get(userId);
    }

    /** A new login token of the user on the device. */
    public static synchronized String issueToken(String userId, String deviceId) {
        String token = hash(userId + "/" + deviceId + "/" + TOKENS.size());
        TOKENS.put(token, new String[]{userId, deviceId});
        return token;
    }

    /** The user a valid token belongs to, or null. */
    public static synchronized Account userOfToken(String token) {
        String[] entry = token != null ? TOKENS.get(token) : null;
        return entry != null ? ACCOUNTS.get(entry[0]) : null;
    }

    /** The role infos the user's game uploaded, oldest first. */
    public static synchronized List<JSONObject> rolesUploadedBy(String userId) {
        return new ArrayList<>(ROLES.getOrDefault(userId, new ArrayList<>()));
    }

    public static synchronized void revokeTokens(String userId, String deviceId) {
        TOKENS.values().removeIf(e -> e[0].equals(userId) && e[1].equals(deviceId));
    }

    /** The user's login answer as the client reads it. */
    public static JSONObject userJson(Account account, String token) throws Exception {
        JSONObject user = new JSONObject();
        user.put("id", account.userId);
        user.put("token", token);
        user.put("login_type", account.loginType);
        user.put("account", account.name);
        user.put("nickname", account.nickname);
        if (account.loginType == 7) {
            user.put("mobile", account.name);
        }
        JSONObject reply = new JSONObject().put("user", user);
        MpayAccountRoutes.addRealnameState(account, reply);
        return reply;
    }

    public static StubServer.Reply error(int status, int code, String reason) throws Exception {
        JSONObject body = new JSONObject().put("code", code).put("reason", reason);
        return new StubServer.Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- paths ----

    private static StubServer.Reply games(StubServer.Request request) throws Exception {
        Matcher m = DEVICES_PATH.matcher(request.path);
        if (m.matches() && "POST".equals(request.method)) {
            String udid = request.params().get("udid");
            if (udid == null || udid.isEmpty()) {
                return error(400, ERR_BAD_PARAM, "udid required");
            }
            Device device = registerDevice(m.group(1), udid);
            JSONObject json = new JSONObject().put("id", device.id).put("key", device.key).put("urs_device_id", "urs-" + device.id);
            return StubServer.Reply.json(new JSONObject().put("device", json));
        }
        m = GUEST_PATH.matcher(request.path);
        if (m.matches()) {
            return guestLogin(m.group(1), m.group(2), request);
        }
        m = LOGOUT_PATH.matcher(request.path);
        if (m.matches()) {
            if (findDevice(m.group(2)) == null) {
                return error(404, ERR_NO_DEVICE, "unknown device");
            }
            revokeTokens(m.group(3), m.group(2));
            return StubServer.Reply.json(new JSONObject());
        }
        StubServer.Reply login = MpayLoginRoutes.answer(request);
        if (login != null) {
            return login;
        }
        StubServer.Reply pay = MpayPayRoutes.answer(request);
        if (pay != null) {
            return pay;
        }
        return StubServer.Reply.status(404, "no route " + request.path);
    }

    /**
     * A guest's login: the fields come sealed with the device's key; a guest user id the device
     * kept (its "udid" field) logs that guest in again, else the device's own guest is used
     * (made on its first login).
     */
    private static StubServer.Reply guestLogin(String gameId, String deviceId, StubServer.Request request) throws Exception {
        Device device = findDevice(deviceId);
        if (device == null || !device.gameId.equals(gameId)) {
            return error(404, ERR_NO_DEVICE, "unknown device");
        }
        String sealed = request.params().get("params");
        byte[] plain = sealed != null ? CipherUtil2.decrypt(Base64Util.decode(sealed), device.key.getBytes(StandardCharsets.UTF_8)) : null;
        if (plain == null) {
            return error(400, ERR_BAD_PARAM, "params not sealed with the device key");
        }
        JSONObject fields = new JSONObject(new String(plain, StandardCharsets.UTF_8));
        Account kept = findAccount(fields.optString("udid", ""));
        Account account = kept != null && kept.loginType == 2 ? kept : account(gameId, 2, device.udid);
        return StubServer.Reply.json(userJson(account, issueToken(account.userId, device.id)));
    }

    /** A game's settings at init: valid ten minutes, versioned and stamped per game; no tip, no push. */
    private static StubServer.Reply settings(StubServer.Request request) throws Exception {
        String gameId = request.path.substring("/mpay/api/settings/".length());
        if (gameId.isEmpty() || gameId.contains("/")) {
            return error(404, ERR_BAD_PARAM, "no such game");
        }
        String version = hash("settings/" + gameId).substring(0, 8);
        JSONObject json = new JSONObject()
                .put("expire_time", System.currentTimeMillis() + 600000L)
                .put("update_time", Long.parseLong(version.substring(0, 6), 16))
                .put("config_version", version)
                .put("retry_count", 3)
                .put("ng_push_enabled", false)
                .put("tip_enabled", false)
                .put("tip_version", 0)
                .put("multi_pay_channel", MpayPayRoutes.checkstandOf(gameId) == 2)
                .put("pay_channel_style", MpayPayRoutes.checkstandOf(gameId) == 3 ? 1 : 0)
                .put("role_upload", true)
                .put("need_app_init", MpayAccountRoutes.appInitOf(gameId))
                .put("qr_login_enabled", MpayAccountRoutes.qrLoginOf(gameId));
        return StubServer.Reply.json(json);
    }

    /** The common settings, the same for all games: kept ten minutes, three retries. */
    private static StubServer.Reply commonConfig(StubServer.Request request) throws Exception {
        // the top-up offers e-cards (flag) and the amounts 6 to 30 yuan by 6 (in tenths)
        return StubServer.Reply.json(new JSONObject().put("ttl", 600).put("retry_count", 3)
                .put("flag", 1).put("min_amount", 60).put("max_amount", 300).put("step", 60));
    }

    private static StubServer.Reply createTicket(StubServer.Request request) throws Exception {
        Map<String, String> p = request.params();
        Account account = userOfToken(p.get("token"));
        if (account == null || !account.userId.equals(p.get("user_id"))) {
            return error(401, ERR_LOGIN_EXPIRED, "login expired");
        }
        String ticket = hash("ticket/" + p.get("token") + "/" + TICKETS.size());
        synchronized (MpayRoutes.class) {
            TICKETS.put(ticket, account.userId);
        }
        return StubServer.Reply.json(new JSONObject().put("ticket", ticket));
    }

    private static StubServer.Reply loginByTicket(StubServer.Request request) throws Exception {
        Map<String, String> p = request.params();
        String userId;
        synchronized (MpayRoutes.class) {
            userId = TICKETS.remove(p.get("ticket"));
        }
        Device device = findDevice(p.get("device_id"));
        if (device == null) {
            return error(404, ERR_NO_DEVICE, "unknown device");
        }
        Account account = userId != null ? findAccount(userId) : null;
        if (account == null) {
            return error(401, ERR_NO_USER, "ticket invalid");
        }
        return StubServer.Reply.json(userJson(account, issueToken(account.userId, device.id)));
    }

    /**
     * Data the game's client uploads for a logged-in user (the role it entered): sealed with the
     * device's key as {"type", type: {...}}; kept per user and answered sealed the same way.
     */
    private static StubServer.Reply uploadData(StubServer.Request request) throws Exception {
        Map<String, String> p = request.params();
        Device device = findDevice(p.get("device_id"));
        if (device == null) {
            return error(404, ERR_NO_DEVICE, "unknown device");
        }
        Account account = userOfToken(p.get("token"));
        if (account == null || !account.userId.equals(p.get("user_id"))) {
            return error(401, ERR_LOGIN_EXPIRED, "login expired");
        }
        byte[] key = device.key.getBytes(StandardCharsets.UTF_8);
        String sealed = p.get("params");
        byte[] plain = sealed != null ? CipherUtil2.decrypt(Base64Util.decode(sealed), key) : null;
        if (plain == null) {
            return error(400, ERR_BAD_PARAM, "params not sealed with the device key");
        }
        JSONObject data = new JSONObject(new String(plain, StandardCharsets.UTF_8));
        JSONObject info = data.optJSONObject(data.optString("type"));
        if (info == null) {
            return error(400, ERR_BAD_PARAM, "no data of its type");
        }
        synchronized (MpayRoutes.class) {
            ROLES.computeIfAbsent(account.userId, k -> new ArrayList<>()).add(info);
        }
        JSONObject result = new JSONObject().put(data.getString("type"), info);
        String answer = Base64Util.encode(CipherUtil2.encrypt(result.toString().getBytes(StandardCharsets.UTF_8), key));
        return StubServer.Reply.json(new JSONObject().put("result", answer));
    }

    /** A registered device's record synced: answered with the time of the sync. */
    private static StubServer.Reply syncDevice(StubServer.Request request) throws Exception {
        Device device = findDevice(request.params().get("device_id"));
        if (device == null) {
            return error(404, ERR_NO_DEVICE, "unknown device");
        }
        return StubServer.Reply.json(new JSONObject().put("server_time", System.currentTimeMillis()));
    }
}
