/*
 * Stand-in for the wallet pay SDK's add-card server paths: the banks it signs, the card's bank
 * told from its number (a small BIN table), whether a new card pays as it is bound, the signing
 * code sent for a card and its check, which binds the card into the account's card book
 * (EpayRoutes keeps it, with the balance and orders, for all the Epay*Routes); and the face check's
 * config and identity upload, which gives the check an order number and the address of the
 * provider's page (on this server). install() registers the paths under EpayRoutes.BASE, the
 * address EpayRoutes.install already gave the SDK (SdkConfig.setUrl).
 */
package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class EpayCardRoutes {
    public static void install(StubServer server) {
        installCard(server, EpayRoutes.BASE);
    }

    /** Places an order of the given amount, as the merchant's server would (tests). */
    public static void putOrder(String orderId, String amount) {
        EpayRoutes.placeOrder(orderId, amount);
    }

    private static StubServer.Reply withSession(StubServer.Request request, JSONObject result) throws Exception {
        return EpayRoutes.session(request) == null ? EpayRoutes.fail("010003", "会话已失效，请重新进入") : EpayRoutes.ok(result);
    }

    // ---- adding a card ----

    /** Card number prefixes the stand-in knows: prefix, bank id, bank name, card type. */
    private static final String[][] BINS = {
            {"622202", "ICBC", "工商银行", "debit"},
            {"621700", "CCB", "建设银行", "debit"},
            {"625807", "CMB", "招商银行", "credit"},
    };
    /** Real names of identified accounts: account -> name. */
    private static final Map<String, String> identities = new ConcurrentHashMap<>();
    /** Signing codes on the way: quickPayId -> code. */
    private static final Map<String, String> signCodes = new ConcurrentHashMap<>();
    /** The last signing code sent to each account's phone. */
    private static final Map<String, String> lastSignCode = new ConcurrentHashMap<>();
    /** Cards waiting for their signing code: quickPayId -> bank id, bank name, card type, number's tail. */
    private static final Map<String, String[]> pendingCards = new ConcurrentHashMap<>();

    /** Marks an account identified under a real name (tests). */
    public static void setIdentity(String accountId, String realName) {
        identities.put(accountId, realName);
    }

    /** The signing code last sent for the account's new card, as the user reads it (tests). */
    public static String lastSignCode(String accountId) {
        return lastSignCode.get(accountId);
    }

    /** The cards the account bound (tests). */
    public static java.util.List<String> boundCards(String accountId) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        org.json.JSONArray book = EpayRoutes.cards.getOrDefault(accountId, new org.json.JSONArray());
        for (int i = 0; i < book.length(); i++) {
            ids.add(book.optJSONObject(i).optString("bankQuickPayId"));
        }
        return ids;
    }

    public static void resetCards() {
        faceOrders.clear();
        facesDone.clear();
        identities.clear();
        signCodes.clear();
        lastSignCode.clear();
        pendingCards.clear();
    }

    private static void installCard(StubServer server, String base) {
        server.route(base + "query_retention_info.htm", request -> withSession(request, new JSONObject()));
        server.route(base + "query_identity_info.htm", request -> withSession(request, new JSONObject()));
        server.route(base + "get_prefill_mobile_phone.htm", request -> withSession(request, new JSONObject()));
        server.route(base + "get_identity_info.htm", EpayCardRoutes::identity);
        server.route(base + "query_all_sign_bank_list.htm", EpayCardRoutes::bankList);
        server.route(base + "query_card_info_by_prefix.htm", request -> cardInfo(request, true));
        server.route(base + "query_card_info.htm", request -> cardInfo(request, false));
        server.route(base + "get_payGate_info_by_bank.htm", EpayCardRoutes::payGate);
        server.route(base + "get_deduction_by_bank.htm", request -> withSession(request, new JSONObject()));
        server.route(base + "is_support_bind_pay.htm", request -> withSession(request, new JSONObject()
                .put("isSupport", bankOf(new JSONObject(request.bodyText()).optString("bankId")) != null)));
        server.route(base + "send_sign_authcode.htm", EpayCardRoutes::sendSignCode);
        server.route(base + "sign_card.htm", request -> checkSignCode(request, true));
        server.route(base + "check_sign_authcode.htm", request -> checkSignCode(request, false));
        server.route(base + "faceDetect_main_config.data", request -> withSession(request,
                new JSONObject().put("suggestChannel", "WEBANK")));
        server.route(base + "upload_identity.data", EpayCardRoutes::uploadIdentity);
        server.route(base + "face_page.htm", EpayCardRoutes::facePage);
        server.route(base + "fetch_face_result.data", EpayCardRoutes::faceResult);
        faceBase = server.url() + base;
    }

    // ---- face check on the provider's H5 page ----

    private static String faceBase;
    /** Face checks under way: orderNo -> account. */
    private static final Map<String, String> faceOrders = new ConcurrentHashMap<>();
    /** Face checks the user finished on the provider's page. */
    private static final java.util.Set<String> facesDone = ConcurrentHashMap.newKeySet();

    /**
     * The provider's page of a check: its button finishes the check (done=1), whose page closes
     * itself, which ends the check in the SDK.
     */
    private static StubServer.Reply facePage(StubServer.Request request) throws Exception {
        String orderNo = request.query.getOrDefault("orderNo", "");
        if (!faceOrders.containsKey(orderNo)) {
            return StubServer.Reply.status(404, "no face check " + orderNo);
        }
        String html;
        if ("1".equals(request.query.get("done"))) {
            facesDone.add(orderNo);
            html = "<html><body><p>核验完成</p><script>window.close();</script></body></html>";
        } else {
            html = "<html><head><title>人脸核验</title></head><body><p>请正对屏幕完成人脸核验</p>"
                    + "<a href=\"face_page.htm?orderNo=" + orderNo + "&done=1\">完成核验</a></body></html>";
        }
        return new StubServer.Reply(200, "text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The result of a check of the session's account: passed once its page finished it. */
    private static StubServer.Reply faceResult(StubServer.Request request) throws Exception {
        EpayRoutes.Session s = EpayRoutes.session(request);
        if (s == null) {
            return EpayRoutes.fail("010003", "会话已失效，请重新进入");
        }
        String orderNo = new JSONObject(request.bodyText()).optString("orderNo");
        if (!s.accountId.equals(faceOrders.get(orderNo))) {
            return EpayRoutes.fail("FC0105", "人脸核验记录不存在");
        }
        if (!facesDone.contains(orderNo)) {
            return EpayRoutes.fail("FC0103", "人脸核验未完成");
        }
        return EpayRoutes.ok(new JSONObject().put("orderNo", orderNo));
    }

    private static StubServer.Reply uploadIdentity(StubServer.Request request) throws Exception {
        EpayRoutes.Session s = EpayRoutes.session(request);
        if (s == null) {
            return EpayRoutes.fail("010003", "会话已失效，请重新进入");
        }
        if (!identities.containsKey(s.accountId)) {
            return EpayRoutes.fail("FC0104", "您尚未实名认证，请先添加本人银行卡完成实名");
        }
        String orderNo = "face_" + EpayRoutes.md5(s.sessionId + System.nanoTime()).substring(0, 12);
        faceOrders.put(orderNo, s.accountId);
        return EpayRoutes.ok(new JSONObject().put("orderNo", orderNo).put("faceUrl", faceBase + "face_page.htm?orderNo=" + orderNo));
    }


    public static StubServer.Reply identity(StubServer.Request request) throws Exception {
        EpayRoutes.Session s = EpayRoutes.session(request);
        if (s == null) {
            return EpayRoutes.fail("010003", "会话已失效，请重新进入");
        }
        String name = identities.get(s.accountId);
        JSONObject info = new JSONObject().put("identified", name != null);
        if (name != null) {
            info.put("trueName", name).put("trueNameMask", "*" + name.substring(1));
        }
        return EpayRoutes.ok(new JSONObject().put("identityInfo", info));
    }

    private static StubServer.Reply bankList(StubServer.Request request) throws Exception {
        if (EpayRoutes.session(request) == null) {
            return EpayRoutes.fail("010003", "会话已失效，请重新进入");
        }
        org.json.JSONArray banks = new org.json.JSONArray();
        for (String[] bin : BINS) {
            banks.put(new JSONObject().put("bankStyleId", bin[1]).put("bankName", bin[2]).put("index", bin[1].substring(0, 1))
                    .put("bankCardList", new org.json.JSONArray().put(new JSONObject().put("bankId", bin[1]).put("cardType", bin[3]))));
        }
        return EpayRoutes.ok(new JSONObject().put("supportBanks", banks));
    }

    /** The card number a request carries: decrypted with the session's key unless marked not encrypted. */
    private static String cardNumber(EpayRoutes.Session s, JSONObject body) {
        String cardNo = body.optString("cardNo");
        if (!body.optBoolean("encrypted", true)) {
            return cardNo;
        }
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(
                    EpayRoutes.aesKey(s).getBytes(java.nio.charset.StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(cardNo)), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static String[] binOf(String cardNumber) {
        for (String[] bin : BINS) {
            if (cardNumber.startsWith(bin[0])) {
                return bin;
            }
        }
        return null;
    }

    /** By prefix: the banks the number may belong to; in full: the card's bank, or not supported. */
    private static StubServer.Reply cardInfo(StubServer.Request request, boolean prefix) throws Exception {
        EpayRoutes.Session s = EpayRoutes.session(request);
        if (s == null) {
            return EpayRoutes.fail("010003", "会话已失效，请重新进入");
        }
        String number = cardNumber(s, new JSONObject(request.bodyText()));
        String[] bin = binOf(number);
        if (prefix) {
            org.json.JSONArray banks = new org.json.JSONArray();
            if (bin != null) {
                banks.put(new JSONObject().put("bankId", bin[1]).put("bankName", bin[2]).put("cardType", bin[3]));
            }
            return EpayRoutes.ok(new JSONObject().put("supportBanks", banks));
        }
        if (bin == null || number.length() < 16) {
            return EpayRoutes.ok(new JSONObject().put("status", "NOTSUPPORT"));
        }
        JSONObject result = new JSONObject().put("status", "SUPPORT").put("bankId", bin[1]).put("bankName", bin[2])
                .put("cardType", bin[3]);
        String name = identities.get(s.accountId);
        if (name != null) {
            result.put("accountName", name);
        }
        return EpayRoutes.ok(result);
    }

    private static String[] bankOf(String bankId) {
        for (String[] bin : BINS) {
            if (bin[1].equals(bankId)) {
                return bin;
            }
        }
        return null;
    }

    private static StubServer.Reply payGate(StubServer.Request request) throws Exception {
        if (EpayRoutes.session(request) == null) {
            return EpayRoutes.fail("010003", "会话已失效，请重新进入");
        }
        JSONObject gate = new JSONObject(request.bodyText()).optJSONObject("payGateInfo");
        String bankId = gate == null ? "" : gate.optString("bankId");
        String[] bin = bankOf(bankId);
        if (bin == null) {
            return EpayRoutes.fail("016003", "暂不支持该银行");
        }
        boolean credit = "credit".equals(bin[3]);
        return EpayRoutes.ok(new JSONObject().put("bankId", bankId).put("bankName", bin[2]).put("cardType", bin[3])
                .put("isSupport", true).put("signAgreementInfos", new org.json.JSONArray())
                .put("payGateInfo", new JSONObject().put("isNeedCvv2", credit).put("showPeriod", credit)));
    }

    /**
     * Sends a signing code for the card to the phone given: a new card (its number) waits under a
     * quickPayId; a card of the account's book (its quickPayId) is only checked.
     */
    private static StubServer.Reply sendSignCode(StubServer.Request request) throws Exception {
        EpayRoutes.Session s = EpayRoutes.session(request);
        if (s == null) {
            return EpayRoutes.fail("010003", "会话已失效，请重新进入");
        }
        JSONObject body = new JSONObject(request.bodyText());
        String quickPayId = body.optString("quickPayId");
        String[] bin = null;
        String number = null;
        if (EpayRoutes.cardOf(s.accountId, quickPayId) == null) {
            number = cardNumber(s, body);
            bin = binOf(number);
            if (bin == null) {
                return EpayRoutes.fail("016003", "暂不支持该银行卡");
            }
        }
        String phone = body.optString("mobilePhone").replace(" ", "");
        if (!phone.matches("1\\d{10}")) {
            return EpayRoutes.fail("016010", "手机号格式有误，请重新输入");
        }
        if (bin != null) {
            quickPayId = "qp_" + EpayRoutes.md5(s.accountId + ":" + number).substring(0, 12);
            pendingCards.put(quickPayId, new String[]{bin[1], bin[2], bin[3], number.substring(number.length() - 4)});
        }
        String code = (EpayRoutes.md5(quickPayId + System.nanoTime()).replaceAll("[^0-9]", "") + "000000").substring(0, 6);
        signCodes.put(quickPayId, code);
        lastSignCode.put(s.accountId, code);
        return EpayRoutes.ok(new JSONObject().put("quickPayId", quickPayId).put("attach", "sign_" + quickPayId)
                .put("chargeId", "charge_" + quickPayId));
    }

    /** The code sent for a card: binds the card (signing) or only passes (a password reset's check). */
    private static StubServer.Reply checkSignCode(StubServer.Request request, boolean bind) throws Exception {
        EpayRoutes.Session s = EpayRoutes.session(request);
        if (s == null) {
            return EpayRoutes.fail("010003", "会话已失效，请重新进入");
        }
        JSONObject body = new JSONObject(request.bodyText());
        String quickPayId = body.optString("quickPayId");
        String sent = signCodes.get(quickPayId);
        if (sent == null || !sent.equals(body.optString("authCode"))) {
            return EpayRoutes.fail("050101", "验证码错误，请重新输入");
        }
        if (!bind) {
            signCodes.remove(quickPayId);
            EpayRoutes.checked.add(s.sessionId);
            return EpayRoutes.ok(new JSONObject());
        }
        sign(s, quickPayId, sent);
        return EpayRoutes.ok(new JSONObject().put("cardInfo", new JSONObject().put("bankQuickPayId", quickPayId)
                .put("useable", "USEABLE")));
    }

    /** Binds the card waiting under the quickPayId into the account's book when the code is the one sent for it. */
    static boolean sign(EpayRoutes.Session s, String quickPayId, String code) {
        String sent = signCodes.get(quickPayId);
        String[] card = pendingCards.get(quickPayId);
        if (sent == null || card == null || !sent.equals(code)) {
            return false;
        }
        signCodes.remove(quickPayId);
        pendingCards.remove(quickPayId);
        EpayRoutes.addCard(s.accountId, quickPayId, card[0], card[1], card[2], card[3]);
        return true;
    }
}
