/*
 * Stand-in for the wallet pay SDK's server, deposit/withdraw side: the withdraw card list with the
 * account's limits, the limit check, the code sent to the account's phone and the withdraw itself,
 * which takes the amount off the balance EpayRoutes keeps; the deposit card list with each
 * card's limits, the account's remaining deposit quota, the bank's code for one charge and the
 * charge, which adds the amount to the balance. Runs on the sessions of
 * EpayRoutes, at the server setting EpayRoutes.install sets; install after EpayWalletRoutes.
 */
package stubserver;

import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class EpayDwRoutes {
    private static final String LIMIT_PER_DEAL = "50000.00";
    /** A debit card's deposit limits, per deal and per day. */
    private static final String CHARGE_PER_DEAL = "5000.00";
    private static final String CHARGE_PER_DAY = "20000.00";
    /** An account's total deposit quota. */
    private static final String CHARGE_QUOTA = "10000.00";
    /** Charge id -> account, card, amount and the bank's code, while the charge waits for its code. */
    private static final Map<String, JSONObject> charges = new ConcurrentHashMap<>();
    /** Account -> what it has deposited here. */
    private static final Map<String, BigDecimal> charged = new ConcurrentHashMap<>();
    /** Account -> the last withdraw code sent to its phone. */
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Account -> ids of its withdrawals, as made. */
    private static final Map<String, JSONArray> withdrawals = new ConcurrentHashMap<>();
    private static final AtomicInteger counter = new AtomicInteger();

    public static void install(StubServer server) {
        String base = EpayRoutes.BASE;
        server.route(base + "get_withdraw_quickPay_list.htm", EpayDwRoutes::withdrawCards);
        server.route(base + "withdraw_check_limit.htm", EpayDwRoutes::checkLimit);
        server.route(base + "send_withdraw_auth_code.htm", EpayDwRoutes::sendCode);
        server.route(base + "withdraw.htm", EpayDwRoutes::withdraw);
        server.route(base + "get_charge_quickPay_list.htm", EpayDwRoutes::chargeCards);
        server.route(base + "get_charge_quota.htm", EpayDwRoutes::chargeQuota);
        server.route(base + "send_charge_authcode.htm", EpayDwRoutes::sendChargeCode);
        server.route(base + "charge.htm", EpayDwRoutes::charge);
    }

    public static void reset() {
        codes.clear();
        withdrawals.clear();
        charges.clear();
        charged.clear();
    }

    /** The code the bank sent for the account's last charge, as the user reads it (tests). */
    public static String lastChargeCode(String accountId) {
        String code = null;
        for (JSONObject c : charges.values()) {
            if (accountId.equals(c.optString("accountId"))) {
                code = c.optString("code");
            }
        }
        return code;
    }

    /** What the account has deposited here (tests). */
    public static BigDecimal chargedOf(String accountId) {
        return charged.getOrDefault(accountId, BigDecimal.ZERO);
    }

    /** The withdraw code last sent to the account's phone, as the user reads it (tests). */
    public static String lastCode(String accountId) {
        return codes.get(accountId);
    }

    /** The account's withdrawals made here (tests). */
    public static JSONArray withdrawalsOf(String accountId) {
        return withdrawals.getOrDefault(accountId, new JSONArray());
    }

    private static BigDecimal balance(String accountId) {
        return new BigDecimal(EpayRoutes.balances.getOrDefault(accountId, "0.00"));
    }

    private static StubServer.Reply withdrawCards(StubServer.Request request) throws Exception {
        EpayRoutes.Session s = EpayRoutes.session(request);
        if (s == null) {
            return EpayRoutes.fail("010003", "会话已失效，请重新进入");
        }
        JSONArray bound = EpayWalletRoutes.cardsOf(s.accountId);
        JSONArray list = new JSONArray();
        for (int i = 0; i < bound.length(); i++) {
            JSONObject card = new JSONObject(bound.getJSONObject(i).toString());
            boolean debit = "debit".equals(card.optString("cardType"));
            card.put("useable", debit ? "USEABLE" : "UNUSEABLE");
            card.put("msg", debit ? "" : "仅支持储蓄卡");
            card.put("finishDesp", "预计2小时内到账");
            list.put(card);
        }
        return EpayRoutes.ok(new JSONObject().put("cardInfos", list)
                .put("minAmount", "0.00").put("canWithdrawAmount", balance(s.accountId).toPlainString())
                .put("limitPerDeal", LIMIT_PER_DEAL).put("handleFee", "0.00")
                .put("validateType", "sms").put("mobilePhone", EpayWalletRoutes.maskedPhone(s.accountId)));
    }

    private static StubServer.Reply checkLimit(StubServer.Request request) throws Exception {
        EpayRoutes.Session s = EpayRoutes.session(request);
        if (s == null) {
            return EpayRoutes.fail("010003", "会话已失效，请重新进入");
        }
        BigDecimal amount = new BigDecimal(new JSONObject(request.bodyText()).optString("withdrawAmount", "0"));
        if (amount.compareTo(balance(s.accountId)) > 0 || amount.compareTo(new BigDecimal(LIMIT_PER_DEAL)) > 0) {
            return EpayRoutes.fail("060001", "超出可提现金额");
        }
        return EpayRoutes.ok(new JSONObject());
    }

    private static StubServer.Reply sendCode(StubServer.Request request) throws Exception {
        EpayRoutes.Session s = EpayRoutes.session(request);
        if (s == null) {
            return EpayRoutes.fail("010003", "会话已失效，请重新进入");
        }
        String code = String.valueOf(100000 + Math.abs((s.accountId + counter.incrementAndGet()).hashCode()) % 900000);
        codes.put(s.accountId, code);
        return EpayRoutes.ok(new JSONObject());
    }

    private static StubServer.Reply withdraw(StubServer.Request request) throws Exception {
        EpayRoutes.Session s = EpayRoutes.session(request);
        if (s == null) {
            return EpayRoutes.fail("010003", "会话已失效，请重新进入");
        }
        JSONObject body = new JSONObject(request.bodyText());
        String sent = codes.get(s.accountId);
        if (sent == null || !sent.equals(body.optString("authcode"))) {
            return EpayRoutes.fail("050101", "验证码错误，请重新输入");
        }
        String cardId = body.optString("cardId");
        JSONArray bound = EpayWalletRoutes.cardsOf(s.accountId);
        boolean own = false;
        for (int i = 0; i < bound.length(); i++) {
            own |= cardId.equals(bound.getJSONObject(i).optString("bankQuickPayId"));
        }
        if (!own) {
            return EpayRoutes.fail("060002", "银行卡不存在");
        }
        BigDecimal amount = new BigDecimal(body.optString("withDrawAmount", "0"));
        BigDecimal balance = balance(s.accountId);
        if (amount.signum() <= 0 || amount.compareTo(balance) > 0) {
            return EpayRoutes.fail("060001", "超出可提现金额");
        }
        codes.remove(s.accountId);
        EpayWalletRoutes.setBalance(s.accountId, balance.subtract(amount).toPlainString());
        String withdrawId = "wd_" + s.accountId + "_" + counter.incrementAndGet();
        withdrawals.computeIfAbsent(s.accountId, k -> new JSONArray()).put(withdrawId);
        return EpayRoutes.ok(new JSONObject().put("withdrawId", withdrawId)
                .put("actualAmount", amount.toPlainString()));
    }

    private static BigDecimal restQuota(String accountId) {
        return new BigDecimal(CHARGE_QUOTA).subtract(chargedOf(accountId));
    }

    private static JSONObject ownCard(String accountId, String cardId) throws Exception {
        JSONArray bound = EpayWalletRoutes.cardsOf(accountId);
        for (int i = 0; i < bound.length(); i++) {
            if (cardId.equals(bound.getJSONObject(i).optString("bankQuickPayId"))) {
                return bound.getJSONObject(i);
            }
        }
        return null;
    }

    private static StubServer.Reply chargeCards(StubServer.Request request) throws Exception {
        EpayRoutes.Session s = EpayRoutes.session(request);
        if (s == null) {
            return EpayRoutes.fail("010003", "会话已失效，请重新进入");
        }
        JSONArray bound = EpayWalletRoutes.cardsOf(s.accountId);
        JSONArray list = new JSONArray();
        for (int i = 0; i < bound.length(); i++) {
            JSONObject card = new JSONObject(bound.getJSONObject(i).toString());
            boolean debit = "debit".equals(card.optString("cardType"));
            card.put("useable", debit ? "USEABLE" : "UNUSEABLE");
            card.put("msg", debit ? "" : "仅支持储蓄卡");
            card.put("perDealLimit", CHARGE_PER_DEAL).put("perDayLimit", CHARGE_PER_DAY);
            card.put("limitDesp", "单笔" + CHARGE_PER_DEAL + "元，单日" + CHARGE_PER_DAY + "元");
            card.put("mobilePhone", EpayWalletRoutes.maskedPhone(s.accountId));
            list.put(card);
        }
        return EpayRoutes.ok(new JSONObject().put("cardInfos", list).put("minAmount", "0.01")
                .put("note", "充值金额将存入钱包余额，可用于支付或提现")
                .put("validateType", "sms").put("mobilePhone", EpayWalletRoutes.maskedPhone(s.accountId)));
    }

    private static StubServer.Reply chargeQuota(StubServer.Request request) throws Exception {
        EpayRoutes.Session s = EpayRoutes.session(request);
        if (s == null) {
            return EpayRoutes.fail("010003", "会话已失效，请重新进入");
        }
        String rest = restQuota(s.accountId).toPlainString();
        return EpayRoutes.ok(new JSONObject().put("chargeQuota", new JSONObject()
                .put("totalQuota", CHARGE_QUOTA).put("totalQuotaDesc", "账户累计可充值" + CHARGE_QUOTA + "元")
                .put("restQuota", rest).put("restQuotaDesc", "本账户还可充值" + rest + "元")));
    }

    private static StubServer.Reply sendChargeCode(StubServer.Request request) throws Exception {
        EpayRoutes.Session s = EpayRoutes.session(request);
        if (s == null) {
            return EpayRoutes.fail("010003", "会话已失效，请重新进入");
        }
        JSONObject body = new JSONObject(request.bodyText());
        String cardId = body.optString("cardId");
        if (ownCard(s.accountId, cardId) == null) {
            return EpayRoutes.fail("016011", "该银行卡不可用，请添加其他储蓄卡");
        }
        BigDecimal amount = new BigDecimal(body.optString("chargeAmount", "0"));
        if (amount.signum() <= 0 || amount.compareTo(new BigDecimal(CHARGE_PER_DEAL)) > 0
                || amount.compareTo(restQuota(s.accountId)) > 0) {
            return EpayRoutes.fail("060003", "超出可充值金额");
        }
        int n = counter.incrementAndGet();
        String chargeId = "ch_" + s.accountId + "_" + n;
        String code = String.valueOf(100000 + Math.abs((chargeId + cardId).hashCode()) % 900000);
        charges.put(chargeId, new JSONObject().put("accountId", s.accountId).put("cardId", cardId)
                .put("amount", amount.toPlainString()).put("code", code));
        return EpayRoutes.ok(new JSONObject().put("chargeId", chargeId).put("oriMerchSeq", "seq_" + n));
    }

    private static StubServer.Reply charge(StubServer.Request request) throws Exception {
        EpayRoutes.Session s = EpayRoutes.session(request);
        if (s == null) {
            return EpayRoutes.fail("010003", "会话已失效，请重新进入");
        }
        JSONObject body = new JSONObject(request.bodyText());
        JSONObject pending = charges.get(body.optString("chargeId"));
        if (pending == null || !s.accountId.equals(pending.optString("accountId"))) {
            return EpayRoutes.fail("060004", "充值单不存在，请重新获取验证码");
        }
        if (!pending.optString("code").equals(body.optString("authcode"))) {
            return EpayRoutes.fail("050101", "验证码错误，请重新输入");
        }
        BigDecimal amount = new BigDecimal(pending.optString("amount"));
        if (amount.compareTo(restQuota(s.accountId)) > 0) {
            return EpayRoutes.fail("060003", "超出可充值金额");
        }
        charges.remove(body.optString("chargeId"));
        charged.merge(s.accountId, amount, BigDecimal::add);
        EpayWalletRoutes.setBalance(s.accountId, balance(s.accountId).add(amount).toPlainString());
        return EpayRoutes.ok(new JSONObject().put("chargeId", body.optString("chargeId")));
    }
}
