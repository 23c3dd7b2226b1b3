/*
 * Stand-in for the mpay account service paths of the account features: realname submit (verify,
 * update), the face token of a realname face check, the realname confirmation text, and login by
 * QR code (a device shows a code, another device scans it and confirms the login with its signed-in
 * account; the showing device's poll then gets a login code; a scanned web-pay code signs in), and the user center (its entries for
 * the account, the mailbox with read marks, the account's security state before a top-up). Users and tokens are MpayRoutes'
 * (shared in memory); answers are computed from the request: a mainland ID number must be 18
 * characters with a valid check digit, the age comes from its birth date.
 * Errors are answered as the client reads them: a 4xx status with {"code", "reason"} and, for a
 * refused field, "invalid_field".
 * The rule pages (service rules, privacy policy) the web-link path points to open without a login.
 */
package stubserver;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

public class MpayAccountRoutes {
    public static final int ERR_REALNAME_INVALID = 1010;
    public static final int ERR_ID_NUM_INVALID = 1011;

    /** Realname of a user as submitted: name and age. */
    public static class Realname {
        public final String name;
        public final int age;

        Realname(String name, int age) {
            this.name = name;
            this.age = age;
        }
    }

    private static final Map<String, Realname> REALNAMES = new LinkedHashMap<>();
    private static final Map<String, String> FACE_TOKENS = new LinkedHashMap<>();

    /** A login QR code: 0 shown, 1 scanned, 2 confirmed (login code issued). */
    public static class LoginQrCode {
        public final String uuid;
        public final String gameId;
        public final String scanCode;
        public volatile int status;
        public volatile String userId;
        public volatile String loginCode;

        LoginQrCode(String uuid, String gameId, String scanCode) {
            this.uuid = uuid;
            this.gameId = gameId;
            this.scanCode = scanCode;
        }
    }

    private static final Map<String, LoginQrCode> QR_CODES = new LinkedHashMap<>();
    private static int qrCodeCount;
    /** realname ticket -> userId */
    private static final Map<String, String> REALNAME_TICKETS = new LinkedHashMap<>();
    /** whether a login asks a user without realname to set one (a test's own setting) */
    private static boolean realnameRequired;
    /** games whose settings ask the SDK to run its application setup (need_app_init; a test's own setting) */
    private static final java.util.Set<String> APP_INIT_GAMES = new java.util.HashSet<>();
    /** games whose settings offer the QR code login on a single-line login screen (a test's own setting) */
    private static final java.util.Set<String> QR_LOGIN_GAMES = new java.util.HashSet<>();

    public static void install(StubServer server) {
        forgetGameSettings();
        server.route("/mpay/api/user/realname/ticket", MpayAccountRoutes::realnameTicket);
        server.route("/mpay/api/web_links", MpayAccountRoutes::webLink);
        server.route("/mpay/web/set_realname", MpayAccountRoutes::realnameForm);
        server.route("/mpay/web/rule/", MpayAccountRoutes::rulePage);
        server.route("/mpay/api/users/realname/verify", MpayAccountRoutes::submitRealname);
        server.route("/mpay/api/users/realname/update_by_token", MpayAccountRoutes::submitRealname);
        server.route("/mpay/api/users/realname/get_face_token", MpayAccountRoutes::faceToken);
        server.route("/mpay/api/users/realname/confirm_realname", MpayAccountRoutes::confirmRealname);
        server.route("/mpay/api/qrcode/create_login", MpayAccountRoutes::createLoginQrCode);
        server.route("/mpay/api/qrcode/query", MpayAccountRoutes::queryLoginQrCode);
        server.route("/mpay/api/qrcode/scan", MpayAccountRoutes::scanQrCode);
        server.route("/mpay/api/qrcode/confirm_login", MpayAccountRoutes::confirmQrLogin);
        server.route("/mpay/api/qrcode/web_login", MpayAccountRoutes::webPayLogin);
        server.route("/mpay/api/qrcode/image", MpayAccountRoutes::loginQrCodeImage);
        server.route("/mpay/api/qrcode/png", MpayAccountRoutes::png);
        server.route("/mpay/api/users/login/qrcode/exchange_token", MpayAccountRoutes::exchangeQrLoginCode);
        server.route("/mpay/api/users/center/options", MpayAccountRoutes::userCenterOptions);
        server.route("/mpay/api/users/messages", MpayAccountRoutes::messages);
        server.route("/mpay/api/users/security_state", MpayAccountRoutes::securityState);
    }

    public static synchronized LoginQrCode loginQrCode(String uuid) {
        return QR_CODES.get(uuid);
    }

    public static synchronized Realname realnameOf(String userId) {
        return REALNAMES.get(userId);
    }

    /** The user a face token was issued to, or null. */
    public static synchronized String faceTokenOwner(String token) {
        return FACE_TOKENS.get(token);
    }

    /** From now on a login asks a user without realname to set one (need_realname_verify with a tip). */
    public static synchronized void requireRealname() {
        realnameRequired = true;
    }

    /** The game's settings ask the SDK to run its application setup (pay confirmation, anti-addiction). */
    public static synchronized void askAppInit(String gameId) {
        APP_INIT_GAMES.add(gameId);
    }

    static synchronized boolean appInitOf(String gameId) {
        return APP_INIT_GAMES.contains(gameId);
    }

    /** Drops the tests' own game settings (they outlive a test that does not install these routes). */
    public static synchronized void forgetGameSettings() {
        realnameRequired = false;
        APP_INIT_GAMES.clear();
        QR_LOGIN_GAMES.clear();
    }

    /** The game's settings offer the QR code login, its login screen shows its ways in a single line. */
    public static synchronized void offerQrLogin(String gameId) {
        QR_LOGIN_GAMES.add(gameId);
    }

    static synchronized boolean qrLoginOf(String gameId) {
        return QR_LOGIN_GAMES.contains(gameId);
    }

    /** The login QR code has expired: the service no longer knows it. */
    public static synchronized void expireLoginQrCode(String uuid) {
        QR_CODES.remove(uuid);
    }

    /** The login QR codes created so far, oldest first. */
    public static synchronized java.util.List<LoginQrCode> loginQrCodes() {
        return new java.util.ArrayList<>(QR_CODES.values());
    }

    /** What a login reply says of the user's realname: set or not, and whether it must be set first. */
    static synchronized void addRealnameState(MpayRoutes.Account account, JSONObject reply) throws Exception {
        boolean set = REALNAMES.containsKey(account.userId);
        reply.getJSONObject("user").put("realname_set", set);
        if (realnameRequired && !set) {
            reply.getJSONObject("user").put("realname_tip", "By regulation, please register your realname before playing.");
            reply.put("need_realname_verify", true);
        }
    }

    /** The user of the request's token, when it is the request's user_id. */
    private static MpayRoutes.Account user(Map<String, String> p) {
        MpayRoutes.Account account = MpayRoutes.userOfToken(p.get("token"));
        return account != null && account.userId.equals(p.get("user_id")) ? account : null;
    }

    private static StubServer.Reply refuse(int code, String reason, String field) throws Exception {
        JSONObject body = new JSONObject().put("code", code).put("reason", reason).put("invalid_field", field);
        return new StubServer.Reply(400, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Age on today's date of an 18-character mainland ID number, or -1 when it is not valid. */
    static int ageOfIdNumber(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return -1;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        char check = "10X98765432".charAt(sum % 11);
        if (Character.toUpperCase(id.charAt(17)) != check) {
            return -1;
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return Period.between(birth, LocalDate.now()).getYears();
        } catch (Exception e) {
            return -1;
        }
    }

    private static StubServer.Reply submitRealname(StubServer.Request request) throws Exception {
        Map<String, String> p = request.params();
        MpayRoutes.Account account = user(p);
        if (account == null) {
            return MpayRoutes.error(401, MpayRoutes.ERR_LOGIN_EXPIRED, "login expired");
        }
        String name = p.getOrDefault("realname", "").trim();
        // In this stub a name passes with two or more characters and no digit, and an ID number
        // passes with a valid check digit and birth date; the name is never matched to the ID
        // number, which a realname service checks against the holder's record.
        if (name.length() < 2 || name.matches(".*\\d.*")) {
            return refuse(ERR_REALNAME_INVALID, "Please enter your real name", "realname");
        }
        int age = ageOfIdNumber(p.get("id_num"));
        if (age < 0) {
            return refuse(ERR_ID_NUM_INVALID, "The ID number is not valid", "id_num");
        }
        synchronized (MpayAccountRoutes.class) {
            REALNAMES.put(account.userId, new Realname(name, age));
        }
        NtunisdkRoutes.setRealname(account.userId, age);
        return StubServer.Reply.json(new JSONObject().put("realname_type", "1").put("need_aas", age < 18));
    }

    /** A one-time ticket for the realname pages of the logged-in user. */
    private static StubServer.Reply realnameTicket(StubServer.Request request) throws Exception {
        Map<String, String> p = request.params();
        MpayRoutes.Account account = user(p);
        if (account == null) {
            return MpayRoutes.error(401, MpayRoutes.ERR_LOGIN_EXPIRED, "login expired");
        }
        String ticket;
        synchronized (MpayAccountRoutes.class) {
            ticket = "rt" + MpayRoutes.hash(account.userId + "/" + p.get("purpose") + "/" + REALNAME_TICKETS.size()).substring(0, 24);
            REALNAME_TICKETS.put(ticket, account.userId);
        }
        return StubServer.Reply.json(new JSONObject().put("ticket", ticket));
    }

    /** The address of a service page (its type) for the user of the token (user_id names the page's login key), on this server; an outside link's own address. */
    private static StubServer.Reply webLink(StubServer.Request request) throws Exception {
        Map<String, String> p = request.params();
        String type = p.getOrDefault("type", "");
        if ("out_link".equals(type) && p.get("url") != null) {
            // an outside link opens as it is, logged in or not
            return StubServer.Reply.json(new JSONObject().put("url", p.get("url")));
        }
        if ("mobile_service_rule".equals(type) || "global_privacy_rule".equals(type)) {
            // the rules are read before any login
            return StubServer.Reply.json(new JSONObject().put("url", "http://" + request.headers.getOrDefault("host", "127.0.0.1")
                    + "/mpay/web/rule/" + type + "?game_id=" + p.get("game_id")));
        }
        MpayRoutes.Account account = MpayRoutes.userOfToken(p.get("token"));
        if (account == null) {
            return MpayRoutes.error(401, MpayRoutes.ERR_LOGIN_EXPIRED, "login expired");
        }
        if (!"set_realname".equals(type)) {
            // the account's other pages (payment management, one-step pay signing) are the pay routes'
            return MpayPayRoutes.answerOrFail(request);
        }
        String host = request.headers.getOrDefault("host", "127.0.0.1");
        String url = "http://" + host + "/mpay/web/set_realname?game_id=" + p.get("game_id") + "&user_id=" + account.userId
                + "&token=" + p.get("token");
        return StubServer.Reply.json(new JSONObject().put("url", url));
    }

    /** A rule page (its type in the path): the service rules or the privacy policy of the game. */
    private static StubServer.Reply rulePage(StubServer.Request request) throws Exception {
        String type = request.path.substring("/mpay/web/rule/".length());
        String title = "mobile_service_rule".equals(type) ? "Service Rules" : "global_privacy_rule".equals(type) ? "Privacy Policy" : null;
        if (title == null) {
            return new StubServer.Reply(404, "text/plain", "no such rule".getBytes(StandardCharsets.UTF_8));
        }
        String html = "<html><body><h1>" + title + "</h1><p>Game " + request.params().getOrDefault("game_id", "") + "</p></body></html>";
        return new StubServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The realname form: name and ID number go to the realname submit (whose refusal the page shows). */
    private static StubServer.Reply realnameForm(StubServer.Request request) throws Exception {
        Map<String, String> p = request.params();
        String html = "<html><body><form method=\"post\" action=\"/mpay/api/users/realname/verify\">"
                + "<input type=\"hidden\" name=\"user_id\" value=\"" + p.getOrDefault("user_id", "") + "\">"
                + "<input type=\"hidden\" name=\"token\" value=\"" + p.getOrDefault("token", "") + "\">"
                + "<input name=\"realname\"><input name=\"id_num\"><button>Submit</button></form></body></html>";
        return new StubServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static StubServer.Reply faceToken(StubServer.Request request) throws Exception {
        Map<String, String> p = request.params();
        MpayRoutes.Account account = user(p);
        if (account == null) {
            return MpayRoutes.error(401, MpayRoutes.ERR_LOGIN_EXPIRED, "login expired");
        }
        String scene = p.getOrDefault("scene", "");
        if (("on_register".equals(scene) || "on_game_custom_verify".equals(scene)) && ageOfIdNumber(p.get("id_num")) < 0) {
            return refuse(ERR_ID_NUM_INVALID, "The ID number is not valid", "id_num");
        }
        String token;
        synchronized (MpayAccountRoutes.class) {
            token = "ft" + MpayRoutes.hash(account.userId + "/" + scene + "/" + FACE_TOKENS.size()).substring(0, 24);
            FACE_TOKENS.put(token, account.userId);
        }
        return StubServer.Reply.json(new JSONObject().put("face_token", token));
    }

    private static StubServer.Reply confirmRealname(StubServer.Request request) throws Exception {
        Map<String, String> p = request.params();
        MpayRoutes.Account account = user(p);
        if (account == null) {
            return MpayRoutes.error(401, MpayRoutes.ERR_LOGIN_EXPIRED, "login expired");
        }
        Realname realname = realnameOf(account.userId);
        String text = realname == null ? "No realname on this account yet."
                : "Realname on this account: " + realname.name.charAt(0) + "*".repeat(realname.name.length() - 1) + ".";
        return StubServer.Reply.json(new JSONObject().put("alert_message", text));
    }

    private static StubServer.Reply createLoginQrCode(StubServer.Request request) throws Exception {
        Map<String, String> p = request.params();
        String gameId = p.getOrDefault("game_id", "");
        LoginQrCode code;
        synchronized (MpayAccountRoutes.class) {
            String uuid = "qr" + MpayRoutes.hash(gameId + "/" + p.get("device_id") + "/" + (qrCodeCount++)).substring(0, 20);
            code = new LoginQrCode(uuid, gameId, MpayRoutes.hash("scan/" + uuid).substring(0, 16));
            QR_CODES.put(uuid, code);
        }
        String base = request.headers.getOrDefault("host", "127.0.0.1");
        return StubServer.Reply.json(new JSONObject().put("uuid", code.uuid)
                .put("qrcode_icon_url", "http://" + base + "/mpay/api/qrcode/png?icon=1")
                .put("query_interval", 2)
                .put("scanner_guide_text", "Scan with a signed-in device"));
    }

    /** The address of a login QR code's image (the body is the address). */
    private static StubServer.Reply loginQrCodeImage(StubServer.Request request) throws Exception {
        LoginQrCode code = loginQrCode(request.params().get("uuid"));
        if (code == null) {
            return MpayRoutes.error(404, 1404, "The code has expired");
        }
        String url = "http://" + request.headers.getOrDefault("host", "127.0.0.1") + "/mpay/api/qrcode/png?uuid=" + code.uuid;
        return new StubServer.Reply(200, "text/plain; charset=utf-8", url.getBytes(StandardCharsets.UTF_8));
    }

    /** A plain dark square (a QR code's image or icon). */
    private static StubServer.Reply png(StubServer.Request request) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.DARK_GRAY);
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return new StubServer.Reply(200, "image/png", out.toByteArray());
    }

    /** A confirmed code's login code, sealed with the device's key, for the login of the user who confirmed it (once). */
    private static StubServer.Reply exchangeQrLoginCode(StubServer.Request request) throws Exception {
        Map<String, String> p = request.params();
        MpayRoutes.Device device = MpayRoutes.findDevice(p.get("device_id"));
        if (device == null || !device.gameId.equals(p.get("game_id"))) {
            return MpayRoutes.error(404, MpayRoutes.ERR_NO_DEVICE, "unknown device");
        }
        String sealed = p.get("encrypt_code");
        byte[] plain = sealed != null ? com.netease.mpay.widget.CipherUtil2.decrypt(com.netease.mpay.widget.Base64Util.decode(sealed),
                device.key.getBytes(StandardCharsets.UTF_8)) : null;
        LoginQrCode found = null;
        synchronized (MpayAccountRoutes.class) {
            for (LoginQrCode code : QR_CODES.values()) {
                if (plain != null && code.status == 2 && code.gameId.equals(device.gameId) && new String(plain, StandardCharsets.UTF_8).equals(code.loginCode)) {
                    found = code;
                }
            }
            if (found != null) {
                found.loginCode = null;
            }
        }
        if (found == null) {
            return MpayRoutes.error(400, 1404, "The code has expired");
        }
        MpayRoutes.Account account = MpayRoutes.findAccount(found.userId);
        return StubServer.Reply.json(MpayRoutes.userJson(account, MpayRoutes.issueToken(account.userId, device.id)));
    }

    private static StubServer.Reply queryLoginQrCode(StubServer.Request request) throws Exception {
        LoginQrCode code = loginQrCode(request.params().get("uuid"));
        if (code == null) {
            return MpayRoutes.error(404, 1404, "The code has expired");
        }
        JSONObject json = new JSONObject().put("qrcode", new JSONObject().put("status", code.status));
        if (code.status == 2) {
            json.put("login_info", new JSONObject().put("code", code.loginCode).put("src_client_type", 1).put("login_channel", "netease"));
        }
        return StubServer.Reply.json(json);
    }

    private static StubServer.Reply scanQrCode(StubServer.Request request) throws Exception {
        LoginQrCode code = loginQrCode(request.params().get("uuid"));
        if (code == null || code.status == 2) {
            return MpayRoutes.error(404, 1404, "The code has expired");
        }
        code.status = 1;
        JSONObject qrcode = new JSONObject().put("type", "login").put("code", code.scanCode).put("game_id", code.gameId)
                .put("game_name", code.gameId).put("app_name", "Game client").put("login_channels", new org.json.JSONArray().put(1).put(7));
        return StubServer.Reply.json(new JSONObject().put("qrcode", qrcode));
    }

    private static StubServer.Reply confirmQrLogin(StubServer.Request request) throws Exception {
        Map<String, String> p = request.params();
        MpayRoutes.Account account = MpayRoutes.userOfToken(p.get("account"));
        if (account == null) {
            return MpayRoutes.error(401, MpayRoutes.ERR_LOGIN_EXPIRED, "login expired");
        }
        LoginQrCode found = null;
        synchronized (MpayAccountRoutes.class) {
            for (LoginQrCode code : QR_CODES.values()) {
                if (code.scanCode.equals(p.get("code")) && code.status == 1) {
                    found = code;
                }
            }
        }
        if (found == null) {
            return MpayRoutes.error(404, 1404, "The code has expired");
        }
        found.userId = account.userId;
        found.loginCode = MpayRoutes.hash("login/" + found.uuid + "/" + account.userId).substring(0, 24);
        found.status = 2;
        return StubServer.Reply.json(new JSONObject().put("redirect_url", ""));
    }

    /** A scanned web-pay code (its user and data id) signed in: known for a user of the service with a data id. */
    private static StubServer.Reply webPayLogin(StubServer.Request request) throws Exception {
        Map<String, String> p = request.params();
        if (MpayRoutes.findAccount(p.get("uid")) == null) {
            return MpayRoutes.error(404, MpayRoutes.ERR_NO_USER, "unknown user");
        }
        if (p.getOrDefault("data_id", "").isEmpty()) {
            return MpayRoutes.error(400, MpayRoutes.ERR_BAD_PARAM, "data_id required");
        }
        return StubServer.Reply.json(new JSONObject().put("uid", p.get("uid")).put("data_id", p.get("data_id")));
    }

    /** A mailbox message: 0 unread, 1 read. */
    public static class Message {
        public final String id;
        public final String title;
        public final long time;
        public volatile int readState;

        Message(String id, String title, long time) {
            this.id = id;
            this.title = title;
            this.time = time;
        }
    }

    private static final Map<String, java.util.List<Message>> MAILBOXES = new LinkedHashMap<>();

    /** A user's mailbox; a new user finds a welcome message in it. */
    public static synchronized java.util.List<Message> mailbox(String userId) {
        return MAILBOXES.computeIfAbsent(userId, id -> new java.util.ArrayList<>(java.util.List.of(
                new Message("m" + MpayRoutes.hash("welcome/" + id).substring(0, 12), "Welcome", System.currentTimeMillis()))));
    }

    /** The user center's entries for the user: a guest is offered binding, others a mobile binding when their login is not by mobile. */
    private static StubServer.Reply userCenterOptions(StubServer.Request request) throws Exception {
        MpayRoutes.Account account = user(request.params());
        if (account == null) {
            return MpayRoutes.error(401, MpayRoutes.ERR_LOGIN_EXPIRED, "login expired");
        }
        org.json.JSONArray options = new org.json.JSONArray();
        if (account.loginType == 2) {
            options.put(new JSONObject().put("key", "guest_bind").put("name", "Bind account"));
        } else if (account.loginType != 7) {
            options.put(new JSONObject().put("key", "bind_mobile").put("name", "Bind mobile"));
        }
        options.put(new JSONObject().put("key", "deposit").put("name", "Top up"));
        options.put(new JSONObject().put("key", "payment_manage").put("name", "Payment management"));
        options.put(new JSONObject().put("key", "mail").put("name", "Mailbox"));
        options.put(new JSONObject().put("key", "logout").put("name", "Log out"));
        org.json.JSONArray newKeys = new org.json.JSONArray();
        for (Message m : mailbox(account.userId)) {
            if (m.readState == 0) {
                newKeys.put("mail");
                break;
            }
        }
        return StubServer.Reply.json(new JSONObject().put("options", options).put("new_keys", newKeys));
    }

    /** The user's mailbox; under /read the listed ids are marked read first. */
    private static StubServer.Reply messages(StubServer.Request request) throws Exception {
        Map<String, String> p = request.params();
        MpayRoutes.Account account = user(p);
        if (account == null) {
            return MpayRoutes.error(401, MpayRoutes.ERR_LOGIN_EXPIRED, "login expired");
        }
        java.util.List<Message> box = mailbox(account.userId);
        if (request.path.endsWith("/read")) {
            java.util.List<String> ids = java.util.Arrays.asList(p.getOrDefault("read_ids", "").split(","));
            for (Message m : box) {
                if (ids.contains(m.id)) {
                    m.readState = 1;
                }
            }
        }
        org.json.JSONArray list = new org.json.JSONArray();
        for (Message m : box) {
            list.put(new JSONObject().put("id", m.id).put("title", m.title).put("summary", m.title + ", " + account.nickname)
                    .put("time", m.time).put("read_state", m.readState).put("state", 0));
        }
        return StubServer.Reply.json(new JSONObject().put("messages", list));
    }

    /** A mobile user is verified once a password is set; other login types need none. */
    private static StubServer.Reply securityState(StubServer.Request request) throws Exception {
        MpayRoutes.Account account = user(request.params());
        if (account == null) {
            return MpayRoutes.error(401, MpayRoutes.ERR_LOGIN_EXPIRED, "login expired");
        }
        boolean verified = account.loginType != 7 || MpayLoginRoutes.hasPassword(account.userId);
        return StubServer.Reply.json(new JSONObject().put("verified", verified));
    }
}
