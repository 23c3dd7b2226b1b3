/*
 * Stand-in for the wallet pay SDK's cashier server paths: the cashier home (the account's balance
 * and the order's amount), order details, payment-password verification and the pay request.
 * Shares EpayRoutes' sessions, passwords and paid orders; an order is paid only when a test marks
 * it so (EpayRoutes.markPaid). install() registers the paths under EpayRoutes.BASE, the address
 * EpayRoutes.install already gave the SDK (SdkConfig.setUrl).
 */
package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class EpayCardRoutes {
    /** Orders the merchant placed: order id -> amount. */
    private static final Map<String, String> orders = new ConcurrentHashMap<>();
    /** Wallet balances: account -> amount. */
    private static final Map<String, String> balances = new ConcurrentHashMap<>();

    public static void install(StubServer server) {
        String base = EpayRoutes.BASE;
        server.route(base + "get_pay_method.htm", EpayCardRoutes::home);
        server.route(base + "query_order_info.htm", EpayCardRoutes::orderInfo);
        server.route(base + "base_verify.htm", EpayCardRoutes::baseVerify);
        server.route(base + "pay.htm", EpayCardRoutes::pay);
        server.route(base + "get_market_position.htm", request -> withSession(request, new JSONObject()));
        server.route(base + "query_switch_account_permit.htm",
                request -> withSession(request, new JSONObject().put("switchable", false)));
        server.route(base + "check_to_bind_mobile_info.htm",
                request -> withSession(request, new JSONObject().put("needAuth", false)));
        server.route(base + "upload_risk_info.htm", request -> withSession(request, new JSONObject()));
    }

    /** Places an order of the given amount, as the merchant's server would (tests). */
    public static void putOrder(String orderId, String amount) {
        orders.put(orderId, amount);
    }

    /** Sets an account's wallet balance (tests). */
    public static void setBalance(String accountId, String amount) {
        balances.put(accountId, amount);
    }

    public static void reset() {
        orders.clear();
        balances.clear();
    }

    private static StubServer.Reply withSession(StubServer.Request request, JSONObject result) throws Exception {
        return EpayRoutes.session(request) == null ? EpayRoutes.fail("010003", "会话已失效，请重新进入") : EpayRoutes.ok(result);
    }

    private static StubServer.Reply home(StubServer.Request request) throws Exception {
        EpayRoutes.Session s = EpayRoutes.session(request);
        if (s == null) {
            return EpayRoutes.fail("010003", "会话已失效，请重新进入");
        }
        String orderId = new JSONObject(request.bodyText()).optString("orderId");
        String amount = orders.get(orderId);
        if (amount == null) {
            return EpayRoutes.fail("070201", "订单不存在");
        }
        String balance = balances.getOrDefault(s.accountId, "0.00");
        boolean enough = new java.math.BigDecimal(balance).compareTo(new java.math.BigDecimal(amount)) >= 0;
        JSONObject policy = new JSONObject().put("baseVerifyItem", "PAY_PASSWORD");
        JSONObject balanceInfo = new JSONObject().put("amount", balance).put("display", true)
                .put("useable", enough ? "USEABLE" : "NOT_ENOUGH").put("msg", enough ? "" : "余额不足")
                .put("baseVerifyPolicy", new org.json.JSONArray().put(policy));
        return EpayRoutes.ok(new JSONObject().put("orderAmount", amount).put("originalAmount", amount)
                .put("accountState", "ACTIVE").put("accountShowName", s.accountId).put("balanceInfo", balanceInfo));
    }

    private static StubServer.Reply orderInfo(StubServer.Request request) throws Exception {
        EpayRoutes.Session s = EpayRoutes.session(request);
        if (s == null) {
            return EpayRoutes.fail("010003", "会话已失效，请重新进入");
        }
        String orderId = new JSONObject(request.bodyText()).optString("orderId");
        String amount = orders.get(orderId);
        if (amount == null) {
            return EpayRoutes.fail("070201", "订单不存在");
        }
        JSONObject order = new JSONObject().put("orderId", orderId).put("orderAmount", amount).put("handFee", "0.00")
                .put("orderStatusDesc", EpayRoutes.isPaid(orderId) ? "已支付" : "待支付");
        return EpayRoutes.ok(new JSONObject().put("order", order));
    }

    private static StubServer.Reply baseVerify(StubServer.Request request) throws Exception {
        EpayRoutes.Session s = EpayRoutes.session(request);
        if (s == null) {
            return EpayRoutes.fail("010003", "会话已失效，请重新进入");
        }
        JSONObject body = new JSONObject(request.bodyText());
        if (!"PAY_PASSWORD".equals(body.optString("challengeType"))) {
            return EpayRoutes.fail("050003", "暂不支持该验证方式");
        }
        return EpayRoutes.payPasswordMatches(s, body.optString("payPwd"))
                ? EpayRoutes.ok(new JSONObject()) : EpayRoutes.fail("050103", "支付密码错误，请重新输入");
    }

    private static StubServer.Reply pay(StubServer.Request request) throws Exception {
        EpayRoutes.Session s = EpayRoutes.session(request);
        if (s == null) {
            return EpayRoutes.fail("010003", "会话已失效，请重新进入");
        }
        JSONObject body = new JSONObject(request.bodyText());
        String orderId = body.optString("orderId");
        String amount = orders.get(orderId);
        if (amount == null) {
            return EpayRoutes.fail("070201", "订单不存在");
        }
        if (!EpayRoutes.payPasswordMatches(s, body.optString("payPwd"))) {
            return EpayRoutes.fail("050103", "支付密码错误，请重新输入");
        }
        if (!EpayRoutes.isPaid(orderId)) {
            return EpayRoutes.fail("070301", "订单支付未完成");
        }
        return EpayRoutes.ok(new JSONObject().put("orderId", orderId).put("payAmount", amount)
                .put("payMethod", body.optString("payMethod")));
    }
}
