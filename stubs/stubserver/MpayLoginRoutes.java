/*
 * Stand-in for the mpay login paths (mobile number + SMS code, mobile check, set password, SMS
 * verify, mobile + password login, one-click verify, binding a guest to a mobile number or logging a number (or an e-mail
 * account linked to it) in by a bind ticket, a saved account's login by its kept
 * token, an e-mail account's login by its password, the WeChat QR login's sign info): answers computed from the request,
 * with the users, devices and tokens
 * of MpayRoutes. An SMS code is "sent" by keeping it here and printing it with its number, as a
 * phone would show it; a test (or the start's "@sms") reads it with smsCodeSentTo, as
 * the user would read the SMS. Errors are answered like MpayRoutes: a 4xx status with
 * {"code", "reason"}.
 */
package stubserver;

import com.netease.mpay.ServerUrls;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class MpayLoginRoutes {
    public static final int ERR_SMS_CODE = 1101;
    public static final int ERR_SMS_NOT_SENT = 1102;
    public static final int ERR_ONE_CLICK = 1103;
    public static final int ERR_NOT_GUEST = 1104;
    public static final int ERR_NO_PASSWORD = 1105;
    public static final int ERR_PASSWORD = 1106;
    public static final int ERR_NO_EMAIL_ACCOUNT = 1107;
    public static final int ERR_NUMBER_TAKEN = 1108;
    public static final int ERR_NOT_LINKED = 1109;

    /** e-mail account -> password digest; the accounts a test registered (the e-mail service's own) */
    private static final Map<String, String> EMAIL_PASSWORDS = new LinkedHashMap<>();
    private static final java.util.regex.Pattern USERS_PATH = java.util.regex.Pattern.compile("^/mpay/games/([^/]+)/devices/([^/]+)/users$");

    /** mobile number -> the last code sent to it */
    private static final Map<String, String> SMS_CODES = new LinkedHashMap<>();
    /** userId -> password digest */
    private static final Map<String, String> PASSWORDS = new LinkedHashMap<>();
    /** bind ticket -> mobile number whose SMS code was checked */
    private static final Map<String, String> BIND_TICKETS = new LinkedHashMap<>();
    /** mobile number -> the e-mail accounts linked to it */
    private static final Map<String, java.util.List<String>> LINKED_EMAILS = new LinkedHashMap<>();
    /** guest userId -> the mobile user it was bound to */
    private static final Map<String, String> BOUND_GUESTS = new LinkedHashMap<>();
    private static int smsCount;
    /** games whose guest entrance asks for the storage permission first */
    private static final java.util.Set<String> GUEST_STORAGE_GAMES = new java.util.HashSet<>();

    public static void install(StubServer server) {
        synchronized (MpayLoginRoutes.class) {
            GUEST_STORAGE_GAMES.clear();
        }
        server.route("/mpay/api/users/login/mobile2/info", MpayLoginRoutes::mobileInfo);
        server.route("/mpay/api/users/login/mobile2/send_verify_sms", MpayLoginRoutes::sendSms);
        server.route("/mpay/api/users/login/mobile2/login_by_sms", MpayLoginRoutes::loginBySms);
        server.route("/mpay/api/users/login/mobile/get_sms2", MpayLoginRoutes::sendUserSms);
        server.route("/mpay/api/users/login/mobile/set_pwd", MpayLoginRoutes::setPassword);
        server.route("/mpay/api/users/login/mobile/login_by_pwd", MpayLoginRoutes::loginByPassword);
        server.route("/mpay/api/users/login/mobile/verify_one_click", MpayLoginRoutes::verifyOneClick);
        server.route("/mpay/api/users/login/mobile/related_accounts", MpayLoginRoutes::relatedAccounts);
        server.route("/mpay/api/users/login/mobile/bind", MpayLoginRoutes::bindGuest);
        server.route("/mpay/api/users/login/token", MpayLoginRoutes::loginByToken);
        server.route("/mpay/api/users/login/mobile/login_by_verify", MpayLoginRoutes::loginByVerify);
        server.route("/mpay/api/games/", MpayLoginRoutes::loginTypes);
        server.route("/mpay/api/users/login/weixinqr/get_sign_info", MpayLoginRoutes::weixinSignInfo);
        ServerUrls.setServiceUrl(server.url());
    }

    /** An e-mail account with its password, as registered at the e-mail service; a test's own setting. */
    public static synchronized void addEmailAccount(String email, String password) {
        EMAIL_PASSWORDS.put(email, MpayRoutes.hash("email/" + email + "/" + password));
    }

    /** Links a registered e-mail account to a mobile number (as its owner did at the e-mail service); a test's own setting. */
    public static synchronized void linkEmailAccount(String mobile, String email) {
        LINKED_EMAILS.computeIfAbsent(mobile, k -> new java.util.ArrayList<>()).add(email);
    }

    /** Unlinks an e-mail account from the number (its owner did so at the e-mail service); a test's own setting. */
    public static synchronized void unlinkEmailAccount(String mobile, String email) {
        LINKED_EMAILS.getOrDefault(mobile, new java.util.ArrayList<>()).remove(email);
    }

    /** The answer to a path under /mpay/games/ that is a login way of this class, or null (MpayRoutes answers it). */
    static StubServer.Reply answer(StubServer.Request request) throws Exception {
        java.util.regex.Matcher m = USERS_PATH.matcher(request.path);
        if (m.matches() && "POST".equals(request.method)) {
            return emailLogin(m.group(1), m.group(2), request);
        }
        return null;
    }

    /** The code last sent to this mobile number, or null. */
    public static synchronized String smsCodeSentTo(String mobile) {
        return SMS_CODES.get(mobile);
    }

    /** The code last sent to this number as typed, whichever zone it went with ("zone-number"), or null. */
    public static synchronized String smsCodeSentToNumber(String number) {
        String code = SMS_CODES.get(number);
        for (Map.Entry<String, String> sent : SMS_CODES.entrySet()) {
            if (sent.getKey().endsWith("-" + number)) {
                code = sent.getValue();
            }
        }
        return code;
    }

    /** Whether the user has set a password (mobile login). */
    public static synchronized boolean hasPassword(String userId) {
        return PASSWORDS.containsKey(userId);
    }

    /** The mobile user a guest was bound to, or null. */
    public static synchronized String boundUserOf(String guestUserId) {
        return BOUND_GUESTS.get(guestUserId);
    }

    /** The game's guest entrance asks for the storage permission (request_sd_permission); a test's own setting. */
    public static synchronized void askStorageAtGuestLogin(String gameId) {
        GUEST_STORAGE_GAMES.add(gameId);
    }

    // ---- helpers ----

    /** Checks and uses up the code sent to the number; null when it is right, else the error reply. */
    private static synchronized StubServer.Reply useSmsCode(String mobile, String code) throws Exception {
        String sent = SMS_CODES.get(mobile);
        if (sent == null) {
            return MpayRoutes.error(400, ERR_SMS_NOT_SENT, "no SMS code was sent to this number");
        }
        if (!sent.equals(code)) {
            return MpayRoutes.error(400, ERR_SMS_CODE, "wrong SMS code");
        }
        SMS_CODES.remove(mobile);
        return null;
    }

    private static boolean validMobile(String mobile) {
        if (mobile == null) {
            return false;
        }
        String number = mobile.contains("-") ? mobile.substring(mobile.indexOf('-') + 1) : mobile;
        return !number.isEmpty() && number.chars().allMatch(Character::isDigit)
                && (mobile.contains("-") || number.length() == 11);
    }

    private static String mobileUserId(String gameId, String mobile) {
        return "u" + MpayRoutes.hash(gameId + "/" + 7 + "/" + mobile).substring(0, 16);
    }

    /** The registered e-mail accounts linked to the number (call under the class lock). */
    private static java.util.List<String> linkedEmails(String mobile) {
        java.util.List<String> emails = new java.util.ArrayList<>();
        for (String email : LINKED_EMAILS.getOrDefault(mobile, java.util.Collections.emptyList())) {
            if (EMAIL_PASSWORDS.containsKey(email)) {
                emails.add(email);
            }
        }
        return emails;
    }

    private static String emailUserId(String gameId, String email) {
        return "u" + MpayRoutes.hash(gameId + "/" + 1 + "/" + email).substring(0, 16);
    }

    private static synchronized String newSmsCode(String mobile, String deviceId) {
        String digest = MpayRoutes.hash("sms/" + mobile + "/" + deviceId + "/" + (smsCount++));
        String code = String.valueOf(100000 + Long.parseLong(digest.substring(0, 8), 16) % 900000);
        SMS_CODES.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return code;
    }

    private static JSONObject mobileUser(MpayRoutes.Account account, String deviceId, String mobile) throws Exception {
        JSONObject json = MpayRoutes.userJson(account, MpayRoutes.issueToken(account.userId, deviceId));
        json.getJSONObject("user").put("mobile", mobile);
        return json;
    }

    // ---- paths ----

    /**
     * Login types a game offers: mobile (its number prefetched for one-pass), mobile2, account and
     * guest everywhere, then the region's third-party ways; the screen's first group ends with
     * "more" (10001), which opens the second.
     */
    private static StubServer.Reply loginTypes(StubServer.Request request) throws Exception {
        String[] parts = request.path.split("/");
        if (parts.length != 6 || !"login_types".equals(parts[5])) {
            return MpayRoutes.error(404, MpayRoutes.ERR_BAD_PARAM, "no such path");
        }
        Map<String, String> p = request.params();
        boolean cn = !"overseas".equals(p.get("region"));
        int[] types = cn ? new int[]{7, 14, 1, 2, 9, 10, 3} : new int[]{7, 1, 2, 5, 4};
        JSONArray loginTypes = new JSONArray();
        JSONArray first = new JSONArray();
        JSONArray second = new JSONArray();
        for (int type : types) {
            JSONObject t = new JSONObject().put("type", type).put("enabled", true).put("visible", true);
            if (type == 2 && GUEST_STORAGE_GAMES.contains(parts[4])) {
                t.put("request_sd_permission", true);
            }
            if (type == 7 || type == 14) {
                t.put("zones", new JSONArray().put(new JSONObject().put("name", cn ? "China" : "Other").put("code", cn ? "86" : "1")));
                t.put("relogin_by_mobile", true);
            }
            if (type == 7) {
                t.put("prefetch", true);
            }
            loginTypes.put(t);
            (type == 7 || type == 14 || type == 1 ? first : second).put(new JSONObject().put("type", type).put("selected", true));
        }
        first.put(new JSONObject().put("type", 10001).put("selected", true));
        String sdkData = p.get("sdk_data");
        JSONObject json = new JSONObject()
                .put("expire_time", 600)
                .put("login_types", loginTypes)
                .put("entrances", new JSONArray().put(first).put(second))
                .put("one_pass", new JSONObject().put("enabled", false)).put("single_line", MpayAccountRoutes.qrLoginOf(parts[4]))
                .put("sdk_data", sdkData != null ? sdkData : parts[4] + ":" + p.get("device_id"));
        return StubServer.Reply.json(json);
    }

    private static StubServer.Reply mobileInfo(StubServer.Request request) throws Exception {
        Map<String, String> p = request.params();
        MpayRoutes.Device device = MpayRoutes.findDevice(p.get("device_id"));
        if (device == null) {
            return MpayRoutes.error(404, MpayRoutes.ERR_NO_DEVICE, "unknown device");
        }
        String mobile = p.get("mobile_num");
        if (!validMobile(mobile)) {
            return MpayRoutes.error(400, MpayRoutes.ERR_BAD_PARAM, "invalid mobile number");
        }
        String userId = mobileUserId(device.gameId, mobile);
        boolean registered = MpayRoutes.findAccount(userId) != null;
        JSONArray methods = new JSONArray().put(1);
        synchronized (MpayLoginRoutes.class) {
            if (PASSWORDS.containsKey(userId)) {
                methods.put(2);
            }
        }
        JSONObject json = new JSONObject()
                .put("registered", registered)
                .put("reg_agreement", ServerUrls.getServiceUrl() + "/rules/service")
                .put("privacy_agreement", ServerUrls.getServiceUrl() + "/rules/privacy")
                .put("allow_methods", methods);
        return StubServer.Reply.json(json);
    }

    /** The WeChat QR login's sign info for the device and the game's WeChat app id: a fresh nonce and time, signed with them. */
    private static StubServer.Reply weixinSignInfo(StubServer.Request request) throws Exception {
        Map<String, String> p = request.params();
        MpayRoutes.Device device = MpayRoutes.findDevice(p.get("device_id"));
        if (device == null) {
            return MpayRoutes.error(404, MpayRoutes.ERR_NO_DEVICE, "unknown device");
        }
        String appId = p.get("login_appid");
        if (appId == null || appId.isEmpty()) {
            return MpayRoutes.error(400, MpayRoutes.ERR_BAD_PARAM, "login_appid required");
        }
        String nonce = MpayRoutes.hash(device.id + "/" + System.nanoTime()).substring(0, 16);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = MpayRoutes.hash("appid=" + appId + "&noncestr=" + nonce + "&timestamp=" + timestamp);
        return StubServer.Reply.json(new JSONObject().put("sign", sign).put("nonce_str", nonce).put("timestamp", timestamp));
    }

    private static StubServer.Reply sendSms(StubServer.Request request) throws Exception {
        Map<String, String> p = request.params();
        MpayRoutes.Device device = MpayRoutes.findDevice(p.get("device_id"));
        if (device == null) {
            return MpayRoutes.error(404, MpayRoutes.ERR_NO_DEVICE, "unknown device");
        }
        String mobile = p.get("mobile_num");
        if (!validMobile(mobile)) {
            return MpayRoutes.error(400, MpayRoutes.ERR_BAD_PARAM, "invalid mobile number");
        }
        newSmsCode(mobile, device.id);
        return StubServer.Reply.json(new JSONObject());
    }

    private static StubServer.Reply loginBySms(StubServer.Request request) throws Exception {
        Map<String, String> p = request.params();
        MpayRoutes.Device device = MpayRoutes.findDevice(p.get("device_id"));
        if (device == null) {
            return MpayRoutes.error(404, MpayRoutes.ERR_NO_DEVICE, "unknown device");
        }
        String mobile = p.get("mobile_num");
        StubServer.Reply refused = useSmsCode(mobile, p.get("sms_code"));
        if (refused != null) {
            return refused;
        }
        MpayRoutes.Account account = MpayRoutes.account(device.gameId, 7, mobile);
        return StubServer.Reply.json(mobileUser(account, device.id, mobile));
    }

    private static StubServer.Reply sendUserSms(StubServer.Request request) throws Exception {
        Map<String, String> p = request.params();
        MpayRoutes.Device device = MpayRoutes.findDevice(p.get("device_id"));
        MpayRoutes.Account account = MpayRoutes.userOfToken(p.get("token"));
        if (device == null || account == null || !account.userId.equals(p.get("user_id"))) {
            return MpayRoutes.error(401, MpayRoutes.ERR_LOGIN_EXPIRED, "login expired");
        }
        newSmsCode(account.name, device.id);
        return StubServer.Reply.json(new JSONObject());
    }

    private static StubServer.Reply setPassword(StubServer.Request request) throws Exception {
        Map<String, String> p = request.params();
        MpayRoutes.Account account = MpayRoutes.userOfToken(p.get("token"));
        if (account == null) {
            return MpayRoutes.error(401, MpayRoutes.ERR_LOGIN_EXPIRED, "login expired");
        }
        String password = p.get("password");
        if (password == null || password.length() < 6) {
            return MpayRoutes.error(400, MpayRoutes.ERR_BAD_PARAM, "password too short");
        }
        synchronized (MpayLoginRoutes.class) {
            PASSWORDS.put(account.userId, MpayRoutes.hash("pwd/" + account.userId + "/" + password));
        }
        return StubServer.Reply.json(new JSONObject());
    }

    /** A mobile user logs in with the password set for it (sent Base64-encoded). */
    private static StubServer.Reply loginByPassword(StubServer.Request request) throws Exception {
        Map<String, String> p = request.params();
        MpayRoutes.Device device = MpayRoutes.findDevice(p.get("device_id"));
        if (device == null) {
            return MpayRoutes.error(404, MpayRoutes.ERR_NO_DEVICE, "unknown device");
        }
        String mobile = p.get("mobile_num");
        MpayRoutes.Account account = MpayRoutes.findAccount(mobileUserId(device.gameId, mobile));
        String password = new String(java.util.Base64.getUrlDecoder().decode(p.get("password")), "UTF-8");
        synchronized (MpayLoginRoutes.class) {
            if (account == null || !PASSWORDS.containsKey(account.userId)) {
                return MpayRoutes.error(400, ERR_NO_PASSWORD, "no password is set for this number: log in with an SMS code");
            }
            if (!PASSWORDS.get(account.userId).equals(MpayRoutes.hash("pwd/" + account.userId + "/" + password))) {
                return MpayRoutes.error(400, ERR_PASSWORD, "wrong password");
            }
        }
        return StubServer.Reply.json(mobileUser(account, device.id, mobile));
    }

    /** A carrier one-click token cannot be checked without the carrier: every token is refused. */
    private static StubServer.Reply verifyOneClick(StubServer.Request request) throws Exception {
        if (MpayRoutes.findDevice(request.params().get("device_id")) == null) {
            return MpayRoutes.error(404, MpayRoutes.ERR_NO_DEVICE, "unknown device");
        }
        return MpayRoutes.error(400, ERR_ONE_CLICK, "one-click token not accepted");
    }

    /**
     * Checks the SMS code of a number and gives a ticket proving it; the e-mail accounts linked to
     * the number (linkEmailAccount) are listed for the user to choose one, with their ids in the game.
     */
    private static StubServer.Reply relatedAccounts(StubServer.Request request) throws Exception {
        Map<String, String> p = request.params();
        MpayRoutes.Device device = MpayRoutes.findDevice(p.get("device_id"));
        if (device == null) {
            return MpayRoutes.error(404, MpayRoutes.ERR_NO_DEVICE, "unknown device");
        }
        String mobile = p.get("mobile_num");
        StubServer.Reply refused = useSmsCode(mobile, p.get("sms_code"));
        if (refused != null) {
            return refused;
        }
        String ticket = MpayRoutes.hash("bind/" + mobile + "/" + device.id + "/" + System.nanoTime());
        JSONArray accounts = new JSONArray();
        synchronized (MpayLoginRoutes.class) {
            BIND_TICKETS.put(ticket, mobile);
            for (String email : linkedEmails(mobile)) {
                accounts.put(new JSONObject().put("username", email).put("login_type", 1).put("user_id", emailUserId(device.gameId, email)));
            }
        }
        JSONObject json = new JSONObject().put("account_id", ticket).put("accounts", accounts);
        if (accounts.length() > 0) {
            json.put("ticket", ticket).put("guide", "This number is linked to " + accounts.length()
                    + " e-mail account(s).\nChoose the account to log in with.");
        }
        return StubServer.Reply.json(json);
    }

    /**
     * Binds the guest of the bind fields to the number proven by a bind ticket: the guest's user
     * (its id kept) becomes the number's; a number that has an account is refused. Without bind
     * fields the ticket logs the number in, or the linked e-mail account whose id (user_id) the user chose.
     */
    private static StubServer.Reply bindGuest(StubServer.Request request) throws Exception {
        Map<String, String> p = request.params();
        MpayRoutes.Device device = MpayRoutes.findDevice(p.get("device_id"));
        if (device == null) {
            return MpayRoutes.error(404, MpayRoutes.ERR_NO_DEVICE, "unknown device");
        }
        MpayRoutes.Account guest = p.containsKey("bind_user_id") ? MpayRoutes.userOfToken(p.get("bind_token")) : null;
        if (p.containsKey("bind_user_id") && (guest == null || !guest.userId.equals(p.get("bind_user_id")) || guest.loginType != 2)) {
            return MpayRoutes.error(400, ERR_NOT_GUEST, "only a logged-in guest can be bound");
        }
        String mobile = p.get("mobile_num");
        String chosen = p.get("user_id");
        String email = null;
        synchronized (MpayLoginRoutes.class) {
            if (mobile == null || !mobile.equals(BIND_TICKETS.get(p.get("ticket")))) {
                return MpayRoutes.error(400, MpayRoutes.ERR_BAD_PARAM, "bind ticket invalid");
            }
            for (String linked : linkedEmails(mobile)) {
                email = emailUserId(device.gameId, linked).equals(chosen) ? linked : email;
            }
            if (guest == null && chosen != null && email == null) {
                return MpayRoutes.error(400, ERR_NOT_LINKED, "this account is not linked to the number");
            }
            BIND_TICKETS.remove(p.get("ticket"));
        }
        if (guest == null) {
            return StubServer.Reply.json(email != null
                    ? MpayRoutes.userJson(MpayRoutes.account(device.gameId, 1, email), MpayRoutes.issueToken(emailUserId(device.gameId, email), device.id))
                    : mobileUser(MpayRoutes.account(device.gameId, 7, mobile), device.id, mobile));
        }
        if (MpayRoutes.findAccount(mobileUserId(device.gameId, mobile)) != null) {
            return MpayRoutes.error(400, ERR_NUMBER_TAKEN, "this number already has an account");
        }
        MpayRoutes.Account account = MpayRoutes.bindGuest(guest, device.gameId, 7, mobile);
        synchronized (MpayLoginRoutes.class) {
            BOUND_GUESTS.put(guest.userId, account.userId);
        }
        MpayRoutes.revokeTokens(guest.userId, device.id);
        JSONObject json = mobileUser(account, device.id, mobile);
        json.getJSONObject("user").put("is_first_login", true);
        return StubServer.Reply.json(json);
    }

    /** A saved account logs in again with the token it keeps: a token still valid for that user. */
    private static StubServer.Reply loginByToken(StubServer.Request request) throws Exception {
        Map<String, String> p = request.params();
        MpayRoutes.Account account = MpayRoutes.userOfToken(p.get("token"));
        if (account == null || !account.userId.equals(p.get("user_id"))) {
            return MpayRoutes.error(401, MpayRoutes.ERR_LOGIN_EXPIRED, "login expired");
        }
        String deviceId = p.get("device_id");
        MpayRoutes.Device device = deviceId != null ? MpayRoutes.findDevice(deviceId) : null;
        if (deviceId != null && device == null) {
            return MpayRoutes.error(404, MpayRoutes.ERR_NO_DEVICE, "unknown device");
        }
        JSONObject json = MpayRoutes.userJson(account, MpayRoutes.issueToken(account.userId, device != null ? device.id : "udid/" + p.get("urs_udid")));
        if (account.loginType == 7) {
            json.getJSONObject("user").put("mobile", account.name);
        }
        return StubServer.Reply.json(json);
    }

    /** A login held for SMS verification: the account's token and the code sent to its number. */
    private static StubServer.Reply loginByVerify(StubServer.Request request) throws Exception {
        Map<String, String> p = request.params();
        MpayRoutes.Device device = MpayRoutes.findDevice(p.get("device_id"));
        MpayRoutes.Account account = MpayRoutes.userOfToken(p.get("token"));
        if (device == null || account == null || !account.userId.equals(p.get("user_id"))) {
            return MpayRoutes.error(401, MpayRoutes.ERR_LOGIN_EXPIRED, "login expired");
        }
        StubServer.Reply refused = useSmsCode(account.name, p.get("sms_code"));
        if (refused != null) {
            return refused;
        }
        JSONObject json = MpayRoutes.userJson(account, MpayRoutes.issueToken(account.userId, device.id));
        json.getJSONObject("user").put("mobile", account.name);
        return StubServer.Reply.json(json);
    }

    /**
     * An e-mail account logs in with its password: the fields come sealed with the device's key
     * ({"username", "password", ...}); with a guest's bind fields, the guest's user becomes the
     * account's (as a bound mobile number does).
     */
    private static StubServer.Reply emailLogin(String gameId, String deviceId, StubServer.Request request) throws Exception {
        MpayRoutes.Device device = MpayRoutes.findDevice(deviceId);
        if (device == null || !device.gameId.equals(gameId)) {
            return MpayRoutes.error(404, MpayRoutes.ERR_NO_DEVICE, "unknown device");
        }
        String sealed = request.params().get("params");
        byte[] key = device.key.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        byte[] plain = sealed != null ? com.netease.mpay.widget.CipherUtil2.decrypt(com.netease.mpay.widget.Base64Util.decode(sealed), key) : null;
        if (plain == null) {
            return MpayRoutes.error(400, MpayRoutes.ERR_BAD_PARAM, "params not sealed with the device key");
        }
        JSONObject fields = new JSONObject(new String(plain, java.nio.charset.StandardCharsets.UTF_8));
        String email = fields.optString("username");
        String digest = MpayRoutes.hash("email/" + email + "/" + fields.optString("password"));
        synchronized (MpayLoginRoutes.class) {
            if (!EMAIL_PASSWORDS.containsKey(email)) {
                return MpayRoutes.error(400, ERR_NO_EMAIL_ACCOUNT, "no such e-mail account");
            }
            if (!EMAIL_PASSWORDS.get(email).equals(digest)) {
                return MpayRoutes.error(400, ERR_PASSWORD, "wrong password");
            }
        }
        MpayRoutes.Account guest = null;
        if (fields.has("bind_user_id")) {
            guest = MpayRoutes.userOfToken(fields.optString("bind_token"));
            if (guest == null || !guest.userId.equals(fields.optString("bind_user_id")) || guest.loginType != 2) {
                return MpayRoutes.error(400, ERR_NOT_GUEST, "only a logged-in guest can be bound");
            }
            if (MpayRoutes.findAccount(emailUserId(gameId, email)) != null) {
                return MpayRoutes.error(400, ERR_NUMBER_TAKEN, "this account already has a user in the game");
            }
        }
        MpayRoutes.Account account = guest != null ? MpayRoutes.bindGuest(guest, gameId, 1, email) : MpayRoutes.account(gameId, 1, email);
        if (guest != null) {
            synchronized (MpayLoginRoutes.class) {
                BOUND_GUESTS.put(guest.userId, account.userId);
            }
            MpayRoutes.revokeTokens(guest.userId, device.id);
        }
        return StubServer.Reply.json(MpayRoutes.userJson(account, MpayRoutes.issueToken(account.userId, device.id)));
    }
}
