/*
 * Stand-in for the wallet pay SDK's server, deposit/withdraw side: the withdraw card list with the
 * account's limits, the limit check, the code sent to the account's phone and the withdraw itself,
 * which takes the amount off the balance EpayWalletRoutes keeps. Runs on the sessions of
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
    }

    public static void reset() {
        codes.clear();
        withdrawals.clear();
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
        return new BigDecimal(EpayWalletRoutes.balances().getOrDefault(accountId, "0.00"));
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
}
