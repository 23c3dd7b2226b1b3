/*
 * Stand-in for the wallet pay SDK's server, wallet side: the wallet home, bound cards, and the
 * change of the safe phone (pre-checks, codes sent to the new phone, the change itself). Runs on
 * the sessions the register route of EpayRoutes made, at the server setting EpayRoutes.install
 * sets (SdkConfig.setUrl); accounts' phones are kept in memory, their balances and card books in
 * EpayRoutes.
 */
package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class EpayWalletRoutes {
    /** Account -> its safe phone (unmasked), once it was changed here. */
    private static final Map<String, String> phones = new ConcurrentHashMap<>();
    /** "account:phone" -> the last code sent to that phone. */
    private static final Map<String, String> phoneCodes = new ConcurrentHashMap<>();
    /** Accounts that opened fingerprint pay. */
    private static final Map<String, Boolean> fingerprint = new ConcurrentHashMap<>();
    /** Accounts whose account-security changes are frozen. */
    private static final Map<String, Boolean> frozen = new ConcurrentHashMap<>();
    private static final AtomicInteger counter = new AtomicInteger();

    public static void install(StubServer server) {
        String base = EpayRoutes.BASE;
        server.route(base + "query_biz_precheck_list.htm", EpayWalletRoutes::precheckList);
        server.route(base + "validate_allow_operate_business.htm", EpayWalletRoutes::allowOperate);
        server.route(base + "send_phone_auth_code.htm", EpayWalletRoutes::sendPhoneCode);
        server.route(base + "modify_security_phone.htm", EpayWalletRoutes::modifyPhone);
        server.route(base + "main.htm", EpayWalletRoutes::walletHome);
        server.route(base + "get_user_bank_card_list.htm", EpayWalletRoutes::cardList);
        server.route(base + "get_merchant_wallet_balance.htm", EpayWalletRoutes::merchantWallet);
        server.route(base + "open_fingerprint_pay.htm", request -> fingerprintPay(request, true));
        server.route(base + "close_fingerprint_pay.htm", request -> fingerprintPay(request, false));
    }

    public static void reset() {
        phones.clear();
        phoneCodes.clear();
        frozen.clear();
        fingerprint.clear();
    }

    /** Freezes the account's security changes, as risk control would (tests). */
    public static void freeze(String accountId) {
        frozen.put(accountId, true);
    }

    /** Binds a card to an account, as the bank's signing would (tests). */
    public static void bindCard(String accountId, String bankName, String cardType, String cardNoTail) {
        EpayRoutes.addCard(accountId, "qp_" + accountId + "_" + cardNoTail, null, bankName, cardType, cardNoTail);
    }

    /** Sets the account's balance (tests). */
    public static void setBalance(String accountId, String yuan) {
        EpayRoutes.setBalance(accountId, yuan);
    }

    /** The account's bound cards and balance, for the deposit/withdraw routes. */
    static JSONArray cardsOf(String accountId) {
        return EpayRoutes.cards.getOrDefault(accountId, new JSONArray());
    }

    /** The account's balance here (tests). */
    public static String balanceOf(String accountId) {
        return EpayRoutes.balances.get(accountId);
    }

    /** The code last sent to a phone of the account, as the user reads it (tests). */
    public static String lastPhoneCode(String accountId, String phone) {
        return phoneCodes.get(accountId + ":" + phone);
    }

    /** The account's safe phone as the server shows it: masked. */
    public static String maskedPhone(String accountId) {
        String phone = phones.get(accountId);
        return phone == null ? EpayRoutes.phoneOf(accountId) : phone.substring(0, 3) + "****" + phone.substring(7);
    }

    private static StubServer.Reply precheckList(StubServer.Request request) throws Exception {
        EpayRoutes.Session s = EpayRoutes.session(request);
        if (s == null) {
            return EpayRoutes.fail("010003", "会话已失效，请重新进入");
        }
        if (!"modifyProtectPhone".equals(new JSONObject(request.bodyText()).optString("businessType"))) {
            return EpayRoutes.fail("010002", "业务类型有误");
        }
        if (frozen.containsKey(s.accountId)) {
            return EpayRoutes.fail("090072", "账户安全设置已冻结");
        }
        JSONArray list = new JSONArray();
        list.put(new JSONObject().put("checkType", "PAY_PASSWORD&MOBILE_SMS"));
        list.put(new JSONObject().put("checkType", "FACE_RECOGNITION"));
        return EpayRoutes.ok(new JSONObject().put("preCheckList", list));
    }

    private static StubServer.Reply allowOperate(StubServer.Request request) throws Exception {
        EpayRoutes.Session s = EpayRoutes.session(request);
        if (s == null) {
            return EpayRoutes.fail("010003", "会话已失效，请重新进入");
        }
        String phone = new JSONObject(request.bodyText()).optString("phoneNo");
        if (!phone.matches("1\\d{10}")) {
            return EpayRoutes.fail("090071", "请输入正确的手机号");
        }
        return EpayRoutes.ok(new JSONObject());
    }

    private static StubServer.Reply sendPhoneCode(StubServer.Request request) throws Exception {
        EpayRoutes.Session s = EpayRoutes.session(request);
        if (s == null) {
            return EpayRoutes.fail("010003", "会话已失效，请重新进入");
        }
        String phone = new JSONObject(request.bodyText()).optString("phoneNo");
        if (!phone.matches("1\\d{10}")) {
            return EpayRoutes.fail("090071", "请输入正确的手机号");
        }
        // In this stub no SMS goes out: the six-digit code (the digits of an MD5 hex string,
        // padded with zeros when there are too few) is only kept in phoneCodes for lastPhoneCode
        // to read, whereas a real phone verification service texts the code to that phone.
        String code = EpayRoutes.md5(s.sessionId + phone + counter.incrementAndGet()).replaceAll("[^0-9]", "");
        phoneCodes.put(s.accountId + ":" + phone, (code + "000000").substring(0, 6));
        return EpayRoutes.ok(new JSONObject());
    }

    private static StubServer.Reply modifyPhone(StubServer.Request request) throws Exception {
        EpayRoutes.Session s = EpayRoutes.session(request);
        if (s == null) {
            return EpayRoutes.fail("010003", "会话已失效，请重新进入");
        }
        JSONObject body = new JSONObject(request.bodyText());
        String phone = body.optString("phoneNo");
        String sent = phoneCodes.get(s.accountId + ":" + phone);
        if (body.optString("checkUuid").isEmpty()) {
            return EpayRoutes.fail("090087", "验证已过期，请重新验证");
        }
        if (sent == null || !sent.equals(body.optString("phoneAuthCode"))) {
            return EpayRoutes.fail("050101", "验证码错误，请重新输入");
        }
        phoneCodes.remove(s.accountId + ":" + phone);
        phones.put(s.accountId, phone);
        return EpayRoutes.ok(new JSONObject());
    }

    private static StubServer.Reply walletHome(StubServer.Request request) throws Exception {
        EpayRoutes.Session s = EpayRoutes.session(request);
        if (s == null) {
            return EpayRoutes.fail("010003", "会话已失效，请重新进入");
        }
        String balance = EpayRoutes.balances.getOrDefault(s.accountId, "0.00");
        JSONArray list = EpayRoutes.cards.get(s.accountId);
        JSONObject detail = new JSONObject()
                .put("balanceInfo", new JSONObject().put("amount", balance).put("useable", "USEABLE"))
                .put("cardCount", String.valueOf(list == null ? 0 : list.length()))
                .put("hongbaoCount", "0")
                .put("isAllowCharge", true)
                .put("hasShortPwd", true)
                .put("hasProtectPhone", true)
                .put("showProtectPhone", true)
                .put("maskProtectPhone", maskedPhone(s.accountId));
        return EpayRoutes.ok(detail);
    }

    private static StubServer.Reply cardList(StubServer.Request request) throws Exception {
        EpayRoutes.Session s = EpayRoutes.session(request);
        if (s == null) {
            return EpayRoutes.fail("010003", "会话已失效，请重新进入");
        }
        JSONArray list = EpayRoutes.cards.get(s.accountId);
        return EpayRoutes.ok(new JSONObject().put("cardInfos", list == null ? new JSONArray() : list));
    }

    /** The wallet of a channel (CBG_WALLET) or market (MARKET_WALLET) account: its balance, all withdrawable. */
    private static StubServer.Reply merchantWallet(StubServer.Request request) throws Exception {
        EpayRoutes.Session s = EpayRoutes.session(request);
        if (s == null) {
            return EpayRoutes.fail("010003", "会话已失效，请重新进入");
        }
        String type = new JSONObject(request.bodyText()).optString("walletType");
        if (!"CBG_WALLET".equals(type) && !"MARKET_WALLET".equals(type)) {
            return EpayRoutes.fail("010002", "钱包类型有误");
        }
        String balance = EpayRoutes.balances.getOrDefault(s.accountId, "0.00");
        boolean opened = fingerprint.containsKey(s.accountId);
        JSONObject detail = new JSONObject()
                .put("hasShortPwd", true)
                .put("hasProtectPhone", true)
                .put("maskProtectPhone", maskedPhone(s.accountId))
                .put("fingerprintPermissionDto", new JSONObject().put("isCanUseFingerprintPay", true)
                        .put("isCanSetFingerprintPay", true).put("isOpenFingerprintPay", opened));
        if ("CBG_WALLET".equals(type)) {
            detail.put("balanceInfo", new JSONObject().put("walletAmount", balance)
                    .put("withdrawAmount", balance).put("inspectAmount", "0.00"));
        }
        return EpayRoutes.ok(detail);
    }

    private static StubServer.Reply fingerprintPay(StubServer.Request request, boolean open) throws Exception {
        EpayRoutes.Session s = EpayRoutes.session(request);
        if (s == null) {
            return EpayRoutes.fail("010003", "会话已失效，请重新进入");
        }
        if (open) {
            if (new JSONObject(request.bodyText()).optJSONObject("fingerprintValidItem") == null) {
                return EpayRoutes.fail("010002", "指纹信息有误");
            }
            fingerprint.put(s.accountId, true);
        } else {
            fingerprint.remove(s.accountId);
        }
        return EpayRoutes.ok(new JSONObject());
    }
}
