/*
 * Stand-in for the wallet pay SDK's server: device registration (sessions), remote configs, the
 * cashier and its pay request. install() points the SDK at it through its server setting
 * (SdkConfig.setUrl). Sessions, accounts and orders are kept in memory: each account has one
 * balance and one card book, which all the Epay*Routes share; a pay takes the order's amount off
 * the balance or pays it with a card of the book (markPaid marks an order paid as elsewhere).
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
    /** Orders the merchant placed: order id -> amount (yuan). */
    private static final Map<String, String> orders = new ConcurrentHashMap<>();
    /** Wallet balances of accounts (yuan). */
    static final Map<String, String> balances = new ConcurrentHashMap<>();
    /** The card book: account -> its bound cards. */
    static final Map<String, JSONArray> cards = new ConcurrentHashMap<>();
    /** Sessions that proved the account (its password or a card's code), so may set a new password. */
    static final java.util.Set<String> checked = ConcurrentHashMap.newKeySet();
    /** Sessions whose payment password passed the cashier's verification, per order. */
    private static final Map<String, String> verified = new ConcurrentHashMap<>();
    /** The last code sent to each account's safe phone. */
    private static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Accounts that opened password-free pay: account -> chosen limit id. */
    private static final Map<String, String> passwdFree = new ConcurrentHashMap<>();
    /** Scenes whose flows an account's register answer sends to this server's H5 pages: account -> scenes. */
    private static final Map<String, java.util.Set<String>> h5Hits = new ConcurrentHashMap<>();
    private static String h5Base;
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
        server.route(BASE + "open_passwd_free_pay_check_with_info.htm", EpayRoutes::passwdFreeInfo);
        server.route(BASE + "open_passwd_free_pay.htm", EpayRoutes::openPasswdFree);
        server.route(BASE + "reject_free_pay.htm", request -> session(request) == null ? fail("010003", "会话已失效") : ok(new JSONObject()));
        server.route(BASE + "passwd_free_pay.htm", EpayRoutes::passwdFreePay);
        server.route(BASE + "get_passwd_free_pay.htm", EpayRoutes::passwdFreeSetting);
        server.route(BASE + "update_passwd_free_pay.htm", EpayRoutes::updatePasswdFree);
        server.route(BASE + "get_account_info.htm", EpayRoutes::accountInfo);
        server.route(BASE + "risk_challenge.htm", EpayRoutes::riskChallenge);
        server.route(BASE + "set_short_pay_pwd.htm", EpayRoutes::setShortPwd);
        server.route(BASE + "send_auth_code.htm", EpayRoutes::sendAuthCode);
        server.route(BASE + "security_validate.htm", EpayRoutes::securityValidate);
        server.route(BASE + "get_pay_method.htm", EpayRoutes::payMethods);
        server.route(BASE + "get_pay_amount.htm", EpayRoutes::payAmount);
        server.route(BASE + "check_to_bind_mobile_info.htm", request -> session(request) == null
                ? fail("010003", "会话已失效，请重新进入") : ok(new JSONObject().put("needAuth", false)));
        server.route(BASE + "base_verify.htm", EpayRoutes::baseVerify);
        server.route(BASE + "pay.htm", EpayRoutes::pay);
        server.route(BASE + "query_order_info.htm", EpayRoutes::orderInfo);
        server.route(BASE + "query_switch_account_permit.htm", request -> session(request) == null
                ? fail("010003", "会话已失效，请重新进入")
                : ok(new JSONObject().put("switchable", false).put("smsUseable", false)));
        server.route(BASE + "get_market_position.htm", request -> ok(new JSONObject()));
        server.route(BASE + "upload_risk_info.htm", request -> ok(new JSONObject()));
        server.route(BASE + "data_collect.htm", request -> ok(new JSONObject()));
        server.route(BASE + "h5/", request -> new StubServer.Reply(200, "text/html; charset=utf-8",
                ("<html><head><title>" + request.path.substring((BASE + "h5/").length()) + "</title></head><body></body></html>")
                        .getBytes(StandardCharsets.UTF_8)));
        h5Base = server.url() + BASE + "h5/";
        SdkConfig.setUrl(server.url() + BASE);
    }

    /** Sets the payment password of an account (tests). */
    public static void setPayPassword(String accountId, String password) {
        passwordMd5.put(accountId, md5(password));
    }

    /** An order the merchant placed, as its server would (tests). */
    public static void placeOrder(String orderId, String amount) {
        orders.put(orderId, amount);
    }

    /** Sets the wallet balance of an account (tests). */
    public static void setBalance(String accountId, String amount) {
        balances.put(accountId, amount);
    }

    /** Opens password-free pay for an account with a limit id, as done on the open page before (tests). */
    public static void openPasswdFree(String accountId, String limitId) {
        passwdFree.put(accountId, limitId);
    }

    /** Adds a card to the account's card book. */
    static void addCard(String accountId, String quickPayId, String bankId, String bankName, String cardType, String cardNoTail) {
        try {
            cards.computeIfAbsent(accountId, k -> new JSONArray()).put(new JSONObject()
                    .put("bankQuickPayId", quickPayId).put("bankId", bankId).put("bankName", bankName).put("cardType", cardType)
                    .put("cardNoTail", cardNoTail).put("isCardInfoAndUserInfoFit", true));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The account's card in the book with the quickPayId, or null. */
    static JSONObject cardOf(String accountId, String quickPayId) {
        JSONArray book = cards.getOrDefault(accountId, new JSONArray());
        for (int i = 0; i < book.length(); i++) {
            if (quickPayId.equals(book.optJSONObject(i).optString("bankQuickPayId"))) {
                return book.optJSONObject(i);
            }
        }
        return null;
    }

    /** Sends the account's flow of an H5 scene (e.g. "card.add") to this server's page for it (tests). */
    public static void routeToH5(String accountId, String scene) {
        h5Hits.computeIfAbsent(accountId, k -> ConcurrentHashMap.newKeySet()).add(scene);
    }

    /** The H5 routes of a register answer: this server's page of each scene the SDK knows, hit as a test routed it. */
    private static JSONArray h5cRoutes(String accountId) throws Exception {
        JSONArray routes = new JSONArray();
        for (java.util.Iterator<String> it = new JSONObject(com.netease.epay.sdk.h5c.H5cRouteUtil.DEFAULT_H5C_ROUTES).keys(); it.hasNext(); ) {
            String scene = it.next();
            routes.put(new JSONObject().put("scene", scene).put("h5Url", h5Base + scene)
                    .put("hitResult", h5Hits.getOrDefault(accountId, java.util.Collections.emptySet()).contains(scene) ? 1 : 0));
        }
        return routes;
    }

    /** Marks an order paid, as the bank would confirm it (tests). */
    public static void markPaid(String orderId) {
        paidOrders.put(orderId, true);
    }

    /** Whether a test marked the order paid. */
    static boolean isPaid(String orderId) {
        return orderId != null && paidOrders.containsKey(orderId);
    }

    public static void reset() {
        sessions.clear();
        passwordMd5.clear();
        paidOrders.clear();
        orders.clear();
        balances.clear();
        cards.clear();
        checked.clear();
        verified.clear();
        passwdFree.clear();
        smsCodes.clear();
        h5Hits.clear();
    }

    /** The code last sent to the account's phone, as the user reads it (tests). */
    public static String lastSmsCode(String accountId) {
        return smsCodes.get(accountId);
    }

    /** The masked safe phone of an account: one made from its id. */
    static String phoneOf(String accountId) {
        String digits = String.valueOf(Math.abs((long) accountId.hashCode()) % 10000);
        return "138****" + "0000".substring(digits.length()) + digits;
    }

    /** The key of the session's password encryption, cut as the SDK cuts it (its slices of the session id). */
    static String aesKey(Session s) {
        String id = s.sessionId;
        String seed = id.substring(s.wordStart, s.wordEnd) + id.substring(s.mStart, s.mEnd) + id.substring(s.nStart, s.nEnd);
        return md5(seed).substring(0, 16);
    }

    /** Whether an encrypted payment password (the SDK's form: AES of its MD5) is the account's. */
    static boolean payPasswordMatches(Session s, String encrypted) {
        String expected = passwordMd5.get(s.accountId);
        return expected != null && expected.equals(passwordMd5Of(s, encrypted));
    }

    /** The MD5 in an encrypted payment password, or null when it is none. */
    static String passwordMd5Of(Session s, String encrypted) {
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE,
                    new javax.crypto.spec.SecretKeySpec(aesKey(s).getBytes(StandardCharsets.UTF_8), "AES"));
            String md5 = new String(cipher.doFinal(java.util.Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
            return md5.matches("[0-9a-f]{32}") ? md5 : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether the account's payment password is this one (tests). */
    public static boolean hasPayPassword(String accountId, String password) {
        return md5(password).equals(passwordMd5.get(accountId));
    }

    /** Sets the short payment password: a first one, or a new one once the session proved the account. */
    private static StubServer.Reply setShortPwd(StubServer.Request request) throws Exception {
        Session s = session(request);
        if (s == null) {
            return fail("010003", "会话已失效，请重新进入");
        }
        if (passwordMd5.containsKey(s.accountId) && !checked.remove(s.sessionId)) {
            return fail("050003", "请先完成身份验证");
        }
        String md5 = passwordMd5Of(s, new JSONObject(request.bodyText()).optString("shortPayPwd"));
        if (md5 == null) {
            return fail("050104", "支付密码格式有误");
        }
        passwordMd5.put(s.accountId, md5);
        return ok(new JSONObject());
    }

    private static StubServer.Reply riskChallenge(StubServer.Request request) throws Exception {
        Session s = session(request);
        if (s == null) {
            return fail("010003", "会话已失效，请重新进入");
        }
        JSONObject info = new JSONObject(request.bodyText()).optJSONObject("challengeInfo");
        if (info == null) {
            return fail("050003", "验证信息缺失");
        }
        if (info.has("payShortPassword") || info.has("payPassword")) {
            String pwd = info.has("payShortPassword") ? info.optString("payShortPassword") : info.optString("payPassword");
            return payPasswordMatches(s, pwd) ? ok(new JSONObject()) : fail("050103", "支付密码错误，请重新输入");
        }
        return fail("050003", "暂不支持该验证方式");
    }

    private static StubServer.Reply accountInfo(StubServer.Request request) throws Exception {
        Session s = session(request);
        if (s == null) {
            return fail("010003", "会话已失效，请重新进入");
        }
        return ok(new JSONObject().put("accountInfo", new JSONObject().put("maskMobile", phoneOf(s.accountId))
                .put("hasShortPwd", passwordMd5.containsKey(s.accountId))));
    }

    private static StubServer.Reply sendAuthCode(StubServer.Request request) throws Exception {
        Session s = session(request);
        if (s == null) {
            return fail("010003", "会话已失效，请重新进入");
        }
        String code = md5(s.sessionId + counter.incrementAndGet()).replaceAll("[^0-9]", "");
        code = (code + "000000").substring(0, 6);
        smsCodes.put(s.accountId, code);
        return ok(new JSONObject().put("attach", "sms_" + counter.get()));
    }

    private static StubServer.Reply securityValidate(StubServer.Request request) throws Exception {
        Session s = session(request);
        if (s == null) {
            return fail("010003", "会话已失效，请重新进入");
        }
        JSONObject body = new JSONObject(request.bodyText());
        JSONObject pwd = body.optJSONObject("shortPwdValidItem");
        if (pwd != null) {
            if (!payPasswordMatches(s, pwd.optString("validContent"))) {
                return fail("050103", "支付密码错误，请重新输入");
            }
            checked.add(s.sessionId);
            return ok(new JSONObject());
        }
        pwd = body.optJSONObject("pwdValidItem");
        if (pwd != null) {
            String expected = passwordMd5.get(s.accountId);
            return expected != null && expected.equals(pwd.optString("validContent"))
                    ? ok(new JSONObject()) : fail("050103", "支付密码错误，请重新输入");
        }
        JSONObject item = body.optJSONObject("protectSmsValidItem");
        String sent = smsCodes.get(s.accountId);
        if (item == null || sent == null || !sent.equals(item.optString("validContent"))) {
            return fail("050101", "验证码错误，请重新输入");
        }
        smsCodes.remove(s.accountId);
        return ok(new JSONObject());
    }

    /** The limit id the account opened password-free pay with, or null when it has not. */
    public static String passwdFreeLimit(String accountId) {
        return passwdFree.get(accountId);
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
                .put("shortPwdEncodeFactor", factor).put("h5cRoute", h5cRoutes(account)));
    }

    /** The session a request runs in, or null when it names none this server registered. */
    static Session session(StubServer.Request request) throws Exception {
        String id = new JSONObject(request.bodyText()).optString("sessionId");
        return id.isEmpty() ? null : sessions.get(id);
    }

    private static final String[][] LIMITS = {{"200", "单笔200元以内免密"}, {"500", "单笔500元以内免密"}};

    private static StubServer.Reply passwdFreeInfo(StubServer.Request request) throws Exception {
        Session s = session(request);
        if (s == null) {
            return fail("010003", "会话已失效，请重新进入");
        }
        if (passwdFree.containsKey(s.accountId)) {
            return fail("069044", "免密支付已开通");
        }
        if (!passwordMd5.containsKey(s.accountId)) {
            return fail("069045", "请先设置支付密码");
        }
        JSONArray limits = new JSONArray();
        for (int i = 0; i < LIMITS.length; i++) {
            limits.put(new JSONObject().put("id", LIMITS[i][0]).put("limitTips", LIMITS[i][1]).put("isChoose", i == 0));
        }
        JSONObject info = new JSONObject().put("passwdFreePayId", "pfp_" + s.accountId)
                .put("serviceContent", "免密支付").put("platformAccountId", s.accountId)
                .put("defaultPaySequenceList", new JSONArray().put(new JSONObject().put("id", "balance").put("name", "账户余额")));
        return ok(new JSONObject().put("passwdFreePayInfo", info).put("payLimitInfos", limits).put("needPopGuide", false));
    }

    private static StubServer.Reply openPasswdFree(StubServer.Request request) throws Exception {
        Session s = session(request);
        if (s == null) {
            return fail("010003", "会话已失效，请重新进入");
        }
        JSONObject body = new JSONObject(request.bodyText());
        if (body.has("payPwdAes") && !payPasswordMatches(s, body.optString("payPwdAes"))) {
            return fail("050103", "支付密码错误，请重新输入");
        }
        String quota = body.optString("quotaCode");
        boolean known = false;
        for (String[] limit : LIMITS) {
            known |= limit[0].equals(quota);
        }
        if (!known) {
            return fail("069046", "请选择免密限额");
        }
        passwdFree.put(s.accountId, quota);
        return ok(new JSONObject().put("passwdFreePayId", "pfp_" + s.accountId).put("passwdFreePayStatus", "open"));
    }

    private static StubServer.Reply passwdFreePay(StubServer.Request request) throws Exception {
        Session s = session(request);
        if (s == null) {
            return fail("010003", "会话已失效，请重新进入");
        }
        String orderId = new JSONObject(request.bodyText()).optString("orderId");
        if (!passwdFree.containsKey(s.accountId)) {
            return StubServer.Reply.json(new JSONObject().put("operationResp", "069047").put("detailMsg", "未开通免密支付")
                    .put("routeToDefaultCashier", true));
        }
        String amount = orders.get(orderId);
        if (amount != null && new java.math.BigDecimal(amount).compareTo(new java.math.BigDecimal(passwdFree.get(s.accountId))) > 0) {
            return StubServer.Reply.json(new JSONObject().put("operationResp", "069049").put("detailMsg", "订单金额超出免密限额")
                    .put("routeToDefaultCashier", true));
        }
        if (orderId.isEmpty() || !paidOrders.containsKey(orderId)) {
            return fail("070301", "订单支付未完成");
        }
        return ok(new JSONObject().put("orderId", orderId));
    }

    /**
     * The account's agreement with its limits (the current one chosen); for an order above the
     * current limit it offers the lowest limit that covers the order.
     */
    private static StubServer.Reply passwdFreeSetting(StubServer.Request request) throws Exception {
        Session s = session(request);
        if (s == null) {
            return fail("010003", "会话已失效，请重新进入");
        }
        JSONObject body = new JSONObject(request.bodyText());
        String current = passwdFree.get(s.accountId);
        String id = body.optString("passwdFreePayId");
        if (current == null || (!id.isEmpty() && !id.equals("pfp_" + s.accountId))) {
            return fail("069047", "未开通免密支付");
        }
        String amount = orders.get(body.optString("orderId"));
        JSONArray limits = new JSONArray();
        JSONArray display = new JSONArray();
        String offer = null;
        for (String[] limit : LIMITS) {
            limits.put(new JSONObject().put("id", limit[0]).put("limitTips", limit[1]).put("isChoose", limit[0].equals(current)));
            java.math.BigDecimal value = new java.math.BigDecimal(limit[0]);
            if (offer == null && amount != null && new java.math.BigDecimal(amount).compareTo(new java.math.BigDecimal(current)) > 0
                    && value.compareTo(new java.math.BigDecimal(amount)) >= 0) {
                offer = limit[0];
                display.put(new JSONObject().put("msg", limit[1]));
            }
        }
        JSONObject info = new JSONObject().put("passwdFreePayId", "pfp_" + s.accountId)
                .put("serviceContent", "免密支付").put("platformAccountId", s.accountId)
                .put("defaultPaySequenceList", new JSONArray().put(new JSONObject().put("id", "balance").put("name", "账户余额")));
        return ok(new JSONObject().put("passwdFreePayInfo", info).put("payLimitInfos", limits)
                .put("canIncreasePasswdFreeQuota", offer != null)
                .put("inviteQuotaTitle", offer == null ? "" : "本单" + amount + "元，提升免密额度至" + offer + "元即可免密支付")
                .put("passwdFreePayDisplayInfoList", display));
    }

    /** Changes the account's limit (QUOTA) or accepts its pay order (SEQUENCE). */
    private static StubServer.Reply updatePasswdFree(StubServer.Request request) throws Exception {
        Session s = session(request);
        if (s == null) {
            return fail("010003", "会话已失效，请重新进入");
        }
        JSONObject body = new JSONObject(request.bodyText());
        if (!passwdFree.containsKey(s.accountId) || !body.optString("passwdFreePayId").equals("pfp_" + s.accountId)) {
            return fail("069047", "未开通免密支付");
        }
        String type = body.optString("updateType");
        if ("SEQUENCE".equals(type)) {
            return ok(new JSONObject());
        }
        String quota = body.optString("quotaCode");
        for (String[] limit : LIMITS) {
            if ("QUOTA".equals(type) && limit[0].equals(quota)) {
                passwdFree.put(s.accountId, quota);
                return ok(new JSONObject());
            }
        }
        return fail("069046", "请选择免密限额");
    }

    /** The cashier's home data: the order's amount, the account's balance and its bound cards as pay methods. */
    private static StubServer.Reply payMethods(StubServer.Request request) throws Exception {
        Session s = session(request);
        if (s == null) {
            return fail("010003", "会话已失效，请重新进入");
        }
        String amount = orders.get(new JSONObject(request.bodyText()).optString("orderId"));
        if (amount == null) {
            return fail("070101", "订单不存在");
        }
        String balance = balances.getOrDefault(s.accountId, "0.00");
        boolean enough = new java.math.BigDecimal(balance).compareTo(new java.math.BigDecimal(amount)) >= 0;
        JSONObject balanceInfo = new JSONObject().put("amount", balance).put("useable", enough ? "USEABLE" : "UNUSEABLE")
                .put("msg", enough ? "" : "余额不足");
        JSONArray policy = new JSONArray();
        if (passwordMd5.containsKey(s.accountId)) {
            policy.put(new JSONObject().put("baseVerifyItem", "SHORT_PAY_PASSWORD"));
            balanceInfo.put("baseVerifyPolicy", policy);
        }
        JSONArray cardInfos = new JSONArray();
        JSONArray book = cards.getOrDefault(s.accountId, new JSONArray());
        for (int i = 0; i < book.length(); i++) {
            cardInfos.put(new JSONObject(book.getJSONObject(i).toString()).put("useable", "USEABLE").put("baseVerifyPolicy", policy));
        }
        return ok(new JSONObject().put("orderAmount", amount).put("accountShowName", phoneOf(s.accountId))
                .put("balanceInfo", balanceInfo).put("cardInfos", cardInfos));
    }

    /** The amount a pay method pays for the order: the order's amount (no discounts here). */
    private static StubServer.Reply payAmount(StubServer.Request request) throws Exception {
        String amount = orders.get(new JSONObject(request.bodyText()).optString("orderId"));
        if (session(request) == null) {
            return fail("010003", "会话已失效，请重新进入");
        }
        return amount == null ? fail("070101", "订单不存在") : ok(new JSONObject().put("orderAmount", amount).put("payAmount", amount));
    }

    private static StubServer.Reply orderInfo(StubServer.Request request) throws Exception {
        String orderId = new JSONObject(request.bodyText()).optString("orderId");
        String amount = orders.get(orderId);
        if (session(request) == null) {
            return fail("010003", "会话已失效，请重新进入");
        }
        return amount == null ? fail("070101", "订单不存在") : ok(new JSONObject().put("order", new JSONObject()
                .put("orderId", orderId).put("orderAmount", amount).put("handFee", "0.00")
                .put("orderStatusDesc", isPaid(orderId) ? "已支付" : "待支付")));
    }

    /** The cashier's verification of the payer (its payment password) before the pay request. */
    private static StubServer.Reply baseVerify(StubServer.Request request) throws Exception {
        Session s = session(request);
        if (s == null) {
            return fail("010003", "会话已失效，请重新进入");
        }
        JSONObject body = new JSONObject(request.bodyText());
        String type = body.optString("challengeType");
        if (!"SHORT_PAY_PASSWORD".equals(type) && !"PAY_PASSWORD".equals(type)) {
            return fail("050003", "暂不支持该验证方式");
        }
        if (!payPasswordMatches(s, body.optString("payPwd"))) {
            return fail("050103", "支付密码错误，请重新输入");
        }
        verified.put(s.sessionId, body.optString("orderId"));
        return ok(new JSONObject());
    }

    /**
     * Pays an order verified in the session (or a new card with its signing code, which binds it): off the
     * balance when it covers the amount, else with a card of the account's book.
     */
    private static StubServer.Reply pay(StubServer.Request request) throws Exception {
        Session s = session(request);
        if (s == null) {
            return fail("010003", "会话已失效，请重新进入");
        }
        JSONObject body = new JSONObject(request.bodyText());
        String orderId = body.optString("orderId");
        String amount = orders.get(orderId);
        if (amount == null) {
            return fail("070101", "订单不存在");
        }
        if ("sms".equals(body.optString("challengeType"))) {
            if (!EpayCardRoutes.sign(s, body.optString("quickPayId"), body.optString("authcode"))) {
                return fail("050101", "验证码错误，请重新输入");
            }
        } else if (!orderId.equals(verified.get(s.sessionId))) {
            return fail("050003", "请先完成支付验证");
        }
        if ("balance".equals(body.optString("payMethod"))) {
            java.math.BigDecimal rest = new java.math.BigDecimal(balances.getOrDefault(s.accountId, "0.00"))
                    .subtract(new java.math.BigDecimal(amount));
            if (rest.signum() < 0) {
                return fail("070302", "余额不足");
            }
            balances.put(s.accountId, rest.toPlainString());
        } else if (cardOf(s.accountId, body.optString("quickPayId")) == null) {
            return fail("060002", "银行卡不存在");
        }
        paidOrders.put(orderId, true);
        return ok(new JSONObject().put("orderId", orderId).put("payAmount", amount).put("payMethod", body.optString("payMethod")));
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
