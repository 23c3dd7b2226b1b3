/*
 * Stand-in for the billing side of the mpay service: opening an order at the checkstand, the
 * channel payments (each answers with the parameters its pay SDK or page starts from), order
 * status polling, top-up orders and e-card top-ups, QR pay and the sign-and-pay contract queries.
 * Orders are kept in memory; an order stays unpaid unless a test's own call marks it paid
 * (markPaid); an e-card is taken only when a test issued it (issueEcard), a balance is had only from
 * such a card or a test's credit (creditEcard), and from a paid top-up order (credited to its user
 * as markPaid marks it); a mobile card is taken only when a test issued it (issueMobileCard); a pay
 * contract a user applies for stays unsigned until a test marks it signed (markSigned), and pays in
 * real time unless a test signed it without (signContract); a signed Alipay contract makes the
 * order's Alipay channel a password-free (one-step) one, which the checkstand offers first; an
 * order lists every channel unless a test named its own (Order.channels). Logins are
 * MpayRoutes' tokens. The service URL the code calls ("/mpay" on this server) is set by
 * MpayRoutes.install (ServerUrls.setServiceUrl); MpayRoutes' "/mpay/games/" route hands the order
 * paths under it to answer().
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MpayPayRoutes {
    public static final int STATUS_UNPAID = 1;
    public static final int STATUS_PAID = 2;
    public static final int STATUS_FAILED = 3;

    /** One order of a game, as the game server created it. */
    public static class Order {
        public final String gameId;
        public final String id;
        public final String amount;
        public final String productName;
        public volatile int status = STATUS_UNPAID;
        public volatile String payMethod;
        /** How many pay requests the order got (each one a payment attempt). */
        public volatile int payRequests;
        /** The channel keys the game's order may be paid with, in the service's order; null for all. */
        public volatile String[] channels;
        /** The user a top-up order credits once paid; null for a game's order. */
        volatile String userId;

        Order(String gameId, String id, String amount, String productName) {
            this.gameId = gameId;
            this.id = id;
            this.amount = amount;
            this.productName = productName;
        }
    }

    /** Channels the service offers: key and name. */
    private static final String[][] CHANNELS = {
            {"alipay", "支付宝"}, {"weixinpay", "微信支付"}, {"douyinpay", "抖音支付"}, {"yunshanfu", "云闪付"},
            {"bankcard", "银行卡"}, {"mobilecard", "充值卡"}, {"alipayqr", "支付宝扫码"}, {"weixinpayqr", "微信扫码"},
            {"epay", "钱包"}, {"ecard", "点卡余额"}};

    private static final Map<String, Order> orders = new ConcurrentHashMap<>();
    private static final AtomicInteger depositSeq = new AtomicInteger(1);
    private static final Pattern GAME_ORDER = Pattern.compile("^/games/([^/]+)/orders/([^/]+?)(\\.json)?(/.*)?$");
    private static final Pattern GAME_DEPOSIT = Pattern.compile("^/games/([^/]+)/deposit/orders$");
    private static final Pattern GAME_ECARD = Pattern.compile("^/games/([^/]+)/deposit/ecard$");
    private static final Pattern ONE_STEP = Pattern.compile("^/api/payments/one_step_payment(/games/[^/]+/orders/[^/]+)/pay$");
    /** Mobile cards a test issued: number to password; a card is taken once. */
    private static final Map<String, String> mobileCards = new ConcurrentHashMap<>();
    /** E-cards a test issued: number to {password, points}; a card is taken once. */
    private static final Map<String, String[]> ecards = new ConcurrentHashMap<>();
    /** The e-card balance (points) of each user id. */
    private static final Map<String, Integer> ecardBalances = new ConcurrentHashMap<>();
    /** Pay contracts applied for, by their code's uid: {user id, sign type, signed ("1") or not, pays in real time ("1") or not}. */
    private static final Map<String, String[]> signings = new ConcurrentHashMap<>();
    /** The sign type each user set to pay first; the service lists it first among the signed. */
    private static final Map<String, String> preferredTypes = new ConcurrentHashMap<>();
    /** The sign methods the service offers: sign type, its name, sign method, its name, response type, app package. */
    private static final Object[][] SIGN_METHODS = {
            {1, "支付宝", 1, "App签约", "url", "com.eg.android.AlipayGphone"}, {1, "支付宝", 2, "扫码签约", "qrcode", ""},
            {2, "微信", 3, "App签约", "url", "com.tencent.mm"}, {2, "微信", 4, "扫码签约", "qrcode", ""}};
    private static final String PREFIX = "/mpay";
    private static String base;

    public static void install(StubServer server) {
        base = server.url() + PREFIX;
        server.route(PREFIX + "/api/orders/", MpayPayRoutes::answerOrFail);
        server.route(PREFIX + "/api/qrcode/create_external_pay", MpayPayRoutes::answerOrFail);
        server.route(PREFIX + "/api/qrcode/query_external", MpayPayRoutes::answerOrFail);
        server.route(PREFIX + "/api/contract/", MpayPayRoutes::answerOrFail);
        server.route(PREFIX + "/api/qrcode/contract/", MpayPayRoutes::answerOrFail);
        server.route(PREFIX + "/api/qrcode/image/", MpayPayRoutes::answerOrFail);
        server.route(PREFIX + "/api/qrcode/external_image", MpayPayRoutes::answerOrFail);
        server.route(PREFIX + "/api/users/info", MpayPayRoutes::answerOrFail);
        server.route(PREFIX + "/api/web_links", MpayPayRoutes::answerOrFail);
        server.route(PREFIX + "/api/payments/one_step_payment/", MpayPayRoutes::answerOrFail);
    }

    /** The game server's part: an order the game created, which the checkstand then opens. */
    public static Order createOrder(String gameId, String orderId, String amount, String productName) {
        Order order = new Order(gameId, orderId, amount, productName);
        orders.put(orderId, order);
        return order;
    }

    private static final Map<String, Integer> checkstands = new ConcurrentHashMap<>();

    /** The checkstand a game's settings name: 1 classic, 2 multi-channel, 3 plus style; set only by tests. */
    public static void useCheckstand(String gameId, int checkstand) {
        checkstands.put(gameId, checkstand);
    }

    static int checkstandOf(String gameId) {
        return checkstands.getOrDefault(gameId, 1);
    }

    /** Marks an order paid, crediting a top-up order's points to its user; only tests call this. */
    public static void markPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order != null && order.status != STATUS_PAID) {
            order.status = STATUS_PAID;
            if (order.userId != null) {
                creditEcard(order.userId, (int) Math.round(Double.parseDouble(order.amount) * 10));
            }
        }
    }

    /** A mobile (phone top-up) card; only tests call this. */
    public static void issueMobileCard(String number, String password) {
        mobileCards.put(number, password);
    }

    /** Signs every pay contract the user applied for (the user confirmed it in the pay app); only tests call this. */
    public static void markSigned(String userId) {
        for (String[] signing : signings.values()) {
            if (signing[0].equals(userId)) {
                signing[2] = "1";
            }
        }
    }

    /** A contract of a sign type the user signed before, paying in real time or not (the service's answer per contract); only tests call this. */
    public static void signContract(String userId, int signType, boolean realtime) {
        signings.put(userId + "/" + signType, new String[]{userId, String.valueOf(signType), "1", realtime ? "1" : "0"});
    }

    /** An e-card worth points (tenths of a yuan); only tests call this. */
    public static void issueEcard(String number, String password, int points) {
        ecards.put(number, new String[]{password, String.valueOf(points)});
    }

    /** E-card points a user topped up before (or, negative, spent elsewhere); only tests call this. */
    public static void creditEcard(String userId, int points) {
        ecardBalances.merge(userId, points, Integer::sum);
    }

    public static Order order(String orderId) {
        return orders.get(orderId);
    }

    static StubServer.Reply answerOrFail(StubServer.Request request) throws Exception {
        StubServer.Reply reply = answer(request);
        return reply != null ? reply : StubServer.Reply.status(404, "no route " + request.path);
    }

    /** The answer to a billing path, or null for a path that is not one. */
    public static StubServer.Reply answer(StubServer.Request request) throws Exception {
        Map<String, String> p = request.params();
        if (!request.path.startsWith(PREFIX + "/")) {
            return null;
        }
        String path = request.path.substring(PREFIX.length());
        if (path.equals("/api/orders/init")) {
            return orderInit(p);
        }
        if (path.equals("/api/qrcode/create_external_pay")) {
            return json(new JSONObject().put("qrcode_icon_url", base + "/api/qrcode/icon").put("query_interval", 2)
                    .put("scanner_name", "手机App"));
        }
        if (path.equals("/api/qrcode/query_external")) {
            Order order = orders.get(p.getOrDefault("order_id", ""));
            if (order == null) return error(404, 1404, "订单不存在");
            return json(new JSONObject().put("qrcode", new JSONObject().put("status", order.status == STATUS_PAID ? 3 : 1))
                    .put("order", new JSONObject().put("status", order.status).put("sn", order.id)));
        }
        if (path.equals("/api/qrcode/external_image")) {
            String code = p.getOrDefault("game_id", "") + "-" + p.getOrDefault("uid", "") + "-" + p.getOrDefault("data_id", "");
            return json(new JSONObject().put("token", base + "/api/qrcode/image/" + java.net.URLEncoder.encode(code, "UTF-8")));
        }
        if (path.startsWith("/api/qrcode/image/")) {
            return new StubServer.Reply(200, "image/png", codeImage(path.substring("/api/qrcode/image/".length())));
        }
        if (path.equals("/api/users/info")) {
            MpayRoutes.Account account = MpayRoutes.userOfToken(p.get("token"));
            if (account == null) {
                return error(401, MpayRoutes.ERR_LOGIN_EXPIRED, "登录已过期，请重新登录");
            }
            return json(new JSONObject().put("user", new JSONObject().put("id", account.userId).put("name", account.name)
                    .put("user_type", account.loginType).put("balance", ecardBalances.getOrDefault(account.userId, 0))
                    .put("is_verified", account.loginType != 7 || MpayLoginRoutes.hasPassword(account.userId))));
        }
        if (path.equals("/api/web_links")) {
            // the address of a signed-in account's web page (payment management, one-step pay signing, an order's e-card pay, ...)
            if (!signedIn(p)) {
                return error(401, MpayRoutes.ERR_LOGIN_EXPIRED, "登录已过期，请重新登录");
            }
            String page = p.getOrDefault("outgoing", p.getOrDefault("type", ""));
            return json(new JSONObject().put("url", base + "/pages/" + page + "?sig=" + sign(p.get("token"), page).substring(0, 16)
                    + (p.containsKey("order_id") ? "&order_id=" + p.get("order_id") : "")));
        }
        if (path.startsWith("/api/contract/") || path.startsWith("/api/qrcode/contract/")) {
            return contract(path, p);
        }
        Matcher m = ONE_STEP.matcher(path);
        if (m.matches()) {
            // password-free pay of the order, on the same order paths: its channel as "pay_method"
            path = m.group(1) + "/payments/one_step";
        }
        m = GAME_DEPOSIT.matcher(path);
        if (m.matches()) {
            return depositOrder(m.group(1), p);
        }
        if (GAME_ECARD.matcher(path).matches()) {
            return ecardDeposit(p);
        }
        m = GAME_ORDER.matcher(path);
        if (!m.matches()) {
            return null;
        }
        String orderId = m.group(2);
        String rest = m.group(4) == null ? "" : m.group(4);
        Order order = orders.get(orderId);
        if (order == null) {
            return error(404, 1404, "订单不存在");
        }
        if (!order.gameId.equals(m.group(1))) {
            return error(403, 1403, "订单不属于该游戏");
        }
        if (!signedIn(p)) {
            return error(401, MpayRoutes.ERR_LOGIN_EXPIRED, "登录已过期，请重新登录");
        }
        if (m.group(3) != null) {
            return json(new JSONObject().put("order", status(order)));
        }
        if (rest.startsWith("/payments")) {
            order.payRequests++;
        }
        switch (rest) {
            case "/paid":
                return json(new JSONObject().put("order", new JSONObject().put("paid", order.status == STATUS_PAID)));
            case "/payments":
                return channelPayment(order, p);
            case "/payments/weixinpay":
                order.payMethod = "weixinpay";
                if ("1".equals(p.get("support_sdk"))) {
                    // WeChat Pay's APP parameters carry the app id and merchant (partner) id that
                    // WeChat issues, and a sign keyed with the merchant's API key. This stub
                    // builds app_id from a hash of the game id, sends the game id itself as
                    // partner_id, and signs with a keyless hash.
                    String prepay = sign(order.id, "weixinpay");
                    return json(new JSONObject().put("trade_type", 4).put("sdk_params", new JSONObject()
                            .put("app_id", "wx" + sign(order.gameId).substring(0, 16)).put("partner_id", order.gameId)
                            .put("prepay_id", prepay).put("package_value", "Sign=WXPay").put("nonce_str", sign(prepay).substring(0, 16))
                            .put("time_stamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", sign(prepay, order.amount))));
                }
                return json(new JSONObject().put("trade_type", 2).put("h5_params", new JSONObject()
                        .put("pay_url", base + "/pay/h5/" + order.id).put("deeplink_pattern", "^weixin://.*")));
            case "/payments/yunshanfu":
                order.payMethod = "yunshanfu";
                return json(new JSONObject().put("order", new JSONObject().put("pay_data", sign(order.id, "yunshanfu"))));
            case "/payments/one_step":
                // the account's signed contract of the channel pays; the order stays as it is (unpaid unless a test marks it)
                order.payMethod = p.getOrDefault("pay_method", "");
                if (!oneStep(userId(p), order.payMethod)) {
                    return error(400, 1400, "尚未开通免密支付");
                }
                return json(new JSONObject().put("order", status(order)));
            case "/payments/signpay":
                // the account's signed contract pays; the order stays as it is (unpaid unless a test marks it)
                if (signedTypes(userId(p)).length() == 0) {
                    return error(400, 1400, "尚未签约");
                }
                order.payMethod = "signpay";
                return json(new JSONObject());
            case "/payments/ecard":
                // a balance short of the order fails; otherwise the order stays as it is (unpaid unless a test marks it)
                order.payMethod = "ecard";
                if (ecardBalance(p) < Math.round(Double.parseDouble(order.amount) * 10)) {
                    return json(new JSONObject().put("order", new JSONObject().put("status", STATUS_FAILED).put("reason", "点卡余额不足")));
                }
                return json(new JSONObject().put("order", status(order)));
            case "/payments/epay":
            case "/payments/epay_method":
                order.payMethod = "epay";
                return json(new JSONObject().put("error_code", 0).put("code", "").put("message", "")
                        .put("epay", epayCredentials(order, p.get("token"))));
            case "/captcha":
                return json(new JSONObject().put("captcha_url", base + "/api/qrcode/image/" + order.id));
            case "/events":
                // a mobile card's number and password (the event and its data); the card pays as its operator
                // settles it: the order stays as it is (unpaid unless a test marks it)
                order.payMethod = "mobilecard";
                String number = p.getOrDefault("event", "");
                if (!mobileCards.remove(number, p.getOrDefault("event_data", ""))) {
                    return error(400, 1400, "充值卡卡号或密码错误");
                }
                return json(new JSONObject());
            case "/user_ecard_balance":
                return json(new JSONObject().put("deposite_url", base + "/pay/deposit/" + order.id));
            default:
                return error(404, 1404, "不支持的请求");
        }
    }

    private static StubServer.Reply orderInit(Map<String, String> p) throws Exception {
        Order order = orders.get(p.getOrDefault("order_id", ""));
        if (!signedIn(p)) {
            return error(401, MpayRoutes.ERR_LOGIN_EXPIRED, "登录已过期，请重新登录");
        }
        if (order == null) {
            return error(404, 1404, "订单不存在");
        }
        if (order.status == STATUS_PAID) {
            return error(400, 1410, "订单已支付");
        }
        JSONObject json = new JSONObject();
        json.put("order", new JSONObject().put("id", order.id).put("amount", order.amount).put("display_amount", order.amount)
                .put("product_name", order.productName).put("product_desc", order.productName).put("currency", "CNY")
                .put("balance", ecardBalance(p)).put("can_pay", true));
        JSONArray methods = new JSONArray();
        for (String[] c : channels(order)) {
            JSONObject method = new JSONObject().put("key", c[0]).put("name", c[1]).put("enabled", true)
                    .put("description", "").put("icon_url", "").put("pay_price", order.amount);
            if ("ecard".equals(c[0])) {
                method.put("balance", ecardBalance(p));
            }
            if (oneStep(userId(p), c[0])) {
                method.put("one_step", true);
                json.put("guide_alipay_one_step", true);
            }
            if ("epay".equals(c[0])) {
                method.put("sub_pay_method_list", new JSONArray()
                        .put(new JSONObject().put("key", "quickPay").put("name", "银行卡快捷支付").put("enabled", true)));
            }
            if ("alipayqr".equals(c[0]) || "weixinpayqr".equals(c[0])) {
                method.put("supports_qr", true);
            }
            methods.put(method);
        }
        json.put("pay_methods", methods);
        json.put("default_pay_method", channels(order)[0][0]);
        json.put("default_show_size", 4);
        return json(json);
    }

    /** The service's channels the order may be paid with, in the order's own order when it names some. */
    private static String[][] channels(Order order) {
        if (order.channels == null) {
            return CHANNELS;
        }
        java.util.List<String[]> list = new java.util.ArrayList<>();
        for (String key : order.channels) {
            for (String[] c : CHANNELS) {
                if (c[0].equals(key)) list.add(c);
            }
        }
        return list.toArray(new String[0][]);
    }

    private static StubServer.Reply channelPayment(Order order, Map<String, String> p) throws Exception {
        String method = p.getOrDefault("pay_method", "");
        order.payMethod = method;
        switch (method) {
            case "alipay":
            case "huabei":
                // Alipay's app pay order string also names method, charset, sign_type, timestamp
                // and version, and nests out_trade_no and total_amount inside biz_content, with an
                // RSA2 sign from the merchant's private key. This stub sends only these four flat
                // fields, and its sign is a keyless hash.
                return json(new JSONObject().put("order", new JSONObject().put("alipay_params",
                        "app_id=" + order.gameId + "&out_trade_no=" + order.id + "&total_amount=" + order.amount
                                + "&sign=" + sign(order.id, method))));
            case "douyinpay":
                String prepay = sign(order.id, method);
                return json(new JSONObject().put("order", new JSONObject().put("douyinpay_params", new JSONObject()
                        .put("appid", "dy" + sign(order.gameId).substring(0, 16)).put("partnerid", order.gameId).put("prepayid", prepay)
                        .put("package", "Sign=DYPay").put("noncestr", sign(prepay).substring(0, 16))
                        .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", sign(prepay, order.amount)))));
            case "tenpay":
                return json(new JSONObject().put("order", new JSONObject().put("pay_url", base + "/pay/link/" + order.id + "?sign=" + sign(order.id, method))
                        .put("redirect_regex", "^" + Pattern.quote(base + "/pay/return/") + ".*")));
            default:
                return error(400, 1400, "不支持的支付方式");
        }
    }

    private static StubServer.Reply depositOrder(String gameId, Map<String, String> p) throws Exception {
        if (!signedIn(p)) {
            return error(401, MpayRoutes.ERR_LOGIN_EXPIRED, "登录已过期，请重新登录");
        }
        String price = p.getOrDefault("price", "");
        if (isEmpty(price)) {
            return error(400, 1400, "请选择充值金额");
        }
        Order order = createOrder(gameId, "D" + depositSeq.getAndIncrement() + "_" + sign(gameId, price).substring(0, 8), price, "点卡充值");
        order.userId = userId(p);
        JSONArray methods = new JSONArray();
        methods.put(new JSONObject().put("key", "ecard").put("enabled", true).put("balance", 0));
        for (String[] c : CHANNELS) {
            if ("ecard".equals(c[0]) || "epay".equals(c[0])) continue;
            methods.put(new JSONObject().put("key", c[0]).put("name", c[1]).put("enabled", true).put("status", 1)
                    .put("description", "").put("icon_url", ""));
        }
        return json(new JSONObject().put("order", new JSONObject().put("id", order.id).put("price", price))
                .put("pay_methods", methods).put("default_show_size", 4));
    }

    /** The e-card balance of the signed-in user (token sent as "token" or "id"). */
    private static int ecardBalance(Map<String, String> p) {
        MpayRoutes.Account account = MpayRoutes.userOfToken(p.containsKey("token") ? p.get("token") : p.get("id"));
        return account == null ? 0 : ecardBalances.getOrDefault(account.userId, 0);
    }

    /** Tops up the user's e-card balance with an issued card whose password matches; the card is used up. */
    private static StubServer.Reply ecardDeposit(Map<String, String> p) throws Exception {
        MpayRoutes.Account account = MpayRoutes.userOfToken(p.get("token"));
        if (account == null) {
            return error(401, MpayRoutes.ERR_LOGIN_EXPIRED, "登录已过期，请重新登录");
        }
        String number = p.getOrDefault("card_num", "");
        String[] card = ecards.get(number);
        if (card == null || !card[0].equals(p.get("card_pwd")) || !ecards.remove(number, card)) {
            return error(400, 1400, "点卡卡号或密码错误");
        }
        int balance = ecardBalances.merge(account.userId, Integer.parseInt(card[1]), Integer::sum);
        return json(new JSONObject().put("success", true).put("balance", balance).put("message", "充值成功"));
    }

    private static StubServer.Reply contract(String path, Map<String, String> p) throws Exception {
        if (!signedIn(p)) {
            return error(401, MpayRoutes.ERR_LOGIN_EXPIRED, "登录已过期，请重新登录");
        }
        String userId = userId(p);
        switch (path) {
            case "/api/contract/sign_methods":
                JSONArray methods = new JSONArray();
                for (Object[] m : SIGN_METHODS) {
                    methods.put(signMethod((Integer) m[0], (String) m[1], (Integer) m[2], (String) m[3], (String) m[4], (String) m[5]));
                }
                return json(new JSONObject().put("sign_methods", methods));
            case "/api/contract/info":
                return json(new JSONObject().put("user_sign_types", signedTypes(userId)));
            case "/api/contract/unsign":
                signings.values().removeIf(signing -> signing[0].equals(userId) && signing[1].equals(p.get("sign_type")));
                return json(new JSONObject());
            case "/api/contract/priority":
                preferredTypes.put(userId, p.getOrDefault("sign_type", ""));
                return json(new JSONObject());
            case "/api/contract/query":
                return json(new JSONObject().put("is_sign", signedTypes(userId).length() > 0 ? 1 : 0));
            case "/api/qrcode/contract/query":
                // the code stays unscanned until the contract is signed
                String[] signing = signings.get(p.getOrDefault("qrcode_uid", ""));
                if (signing == null || !signing[0].equals(userId)) {
                    return error(404, 1404, "签约二维码不存在");
                }
                return json(new JSONObject().put("qrcode_status", 0).put("sign_status", "1".equals(signing[2]) ? 1 : 0));
            case "/api/contract/apply":
            case "/api/contract/apply_and_pay":
                // a method signing in its app answers a sign page, a scan method a code and its uid
                Object[] method = null;
                for (Object[] m : SIGN_METHODS) {
                    if (String.valueOf(m[2]).equals(p.get("sign_method"))) method = m;
                }
                if (method == null) {
                    return error(400, 1400, "不支持的签约方式");
                }
                String uid = sign(p.getOrDefault("token", ""), p.getOrDefault("sign_method", ""), p.getOrDefault("order_id", ""));
                signings.put(uid, new String[]{userId, String.valueOf(method[0]), "0", "1"});
                return json("url".equals(method[4]) ? new JSONObject().put("sign_url", base + "/pay/sign/" + uid)
                        : new JSONObject().put("qrcode_url", base + "/api/qrcode/image/" + uid).put("qrcode_uid", uid));
            default:
                return json(new JSONObject());
        }
    }

    /** Whether the user signed the contract that pays the channel without a password: Alipay's (sign type 1). */
    private static boolean oneStep(String userId, String channel) throws Exception {
        if (!"alipay".equals(channel)) {
            return false;
        }
        JSONArray types = signedTypes(userId);
        for (int i = 0; i < types.length(); i++) {
            if (types.getJSONObject(i).getInt("sign_type") == 1) return true;
        }
        return false;
    }

    /** The sign types of the contracts the user has signed, each once, the one the user set first leading. */
    private static JSONArray signedTypes(String userId) throws Exception {
        java.util.List<JSONObject> types = new java.util.ArrayList<>();
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (String[] signing : signings.values()) {
            if (signing[0].equals(userId) && "1".equals(signing[2]) && seen.add(signing[1])) {
                for (Object[] m : SIGN_METHODS) {
                    if (String.valueOf(m[0]).equals(signing[1])) {
                        JSONObject type = new JSONObject().put("sign_type", m[0]).put("sign_type_name", m[1]).put("icon_url", "")
                                .put("support_realtime", "1".equals(signing[3]));
                        types.add(signing[1].equals(preferredTypes.get(userId)) ? 0 : types.size(), type);
                        break;
                    }
                }
            }
        }
        return new JSONArray(types);
    }

    private static JSONObject signMethod(int type, String typeName, int method, String methodName, String responseType, String pkg) throws Exception {
        return new JSONObject().put("sign_type", type).put("sign_type_name", typeName).put("sign_method", method)
                .put("sign_method_name", methodName).put("response_type", responseType).put("icon_url", "").put("description", methodName)
                .put("hot", method == 1).put("required_package", pkg);
    }

    private static JSONObject status(Order order) throws Exception {
        return new JSONObject().put("status", order.status).put("reason", order.status == STATUS_PAID ? "" : "订单未支付")
                .put("pay_amount", order.amount).put("need_repay", 0);
    }

    private static JSONObject epayCredentials(Order order, String token) throws Exception {
        long now = System.currentTimeMillis();
        return new JSONObject().put("order_id", order.id).put("account_type", "mpay").put("account_id", sign(token).substring(0, 16))
                .put("platform_id", order.gameId).put("platform_timestamp", now).put("platform_sign", sign(order.gameId, order.id, String.valueOf(now)))
                .put("session_id", sign(token, order.id)).put("session_timestamp", now).put("biz_param_info", "");
    }

    /** A 21x21 black-and-white code image (PNG) whose cells follow the SHA-256 of the text. */
    private static byte[] codeImage(String text) throws Exception {
        // Unlike a real QR code, the grid has no finder patterns, format data or error correction.
        // It is only the digest's bits, one per cell, so a QR scanner reads nothing back from it.
        int cells = 21, scale = 8;
        byte[] bits = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(cells * scale, cells * scale, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < cells; y++) {
            for (int x = 0; x < cells; x++) {
                int i = y * cells + x;
                boolean dark = ((bits[(i / 8) % bits.length] >> (i % 8)) & 1) == 1;
                int rgb = dark ? 0x000000 : 0xFFFFFF;
                for (int dy = 0; dy < scale; dy++) {
                    for (int dx = 0; dx < scale; dx++) {
                        image.setRGB(x * scale + dx, y * scale + dy, rgb);
                    }
                }
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static StubServer.Reply json(JSONObject json) {
        return StubServer.Reply.json(json);
    }

    private static StubServer.Reply error(int status, int code, String reason) throws Exception {
        return MpayRoutes.error(status, code, reason);
    }

    /** A login token of MpayRoutes' accounts, sent as "token" (or, by the order tasks, as "id"). */
    private static boolean signedIn(Map<String, String> p) {
        return MpayRoutes.userOfToken(p.get("token")) != null || MpayRoutes.userOfToken(p.get("id")) != null;
    }

    /** The user id of the signed-in request's token. */
    private static String userId(Map<String, String> p) {
        MpayRoutes.Account account = MpayRoutes.userOfToken(p.get("token"));
        return (account != null ? account : MpayRoutes.userOfToken(p.get("id"))).userId;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Unlike the keyed signatures of the real pay channels, this is a plain SHA-256 over the
     * parts, each followed by a zero byte, written as 64 lower-case hex characters, so anyone who
     * knows the parts can recompute it.
     */
    private static String sign(String... parts) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        for (String part : parts) {
            md.update(String.valueOf(part).getBytes(StandardCharsets.UTF_8));
            md.update((byte) 0);
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest()) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
