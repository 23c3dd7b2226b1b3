/*
 * One class serves two POST calls on the same order, chosen by constructor: the game-id
 * constructor sets subMethodOrder true and the context constructor sets it false. That final flag
 * then steers both halves of the exchange, with buildRequestParams picking which fields to send
 * and parseResponse picking which parser reads the reply. The two parsers return different types,
 * an ErrorResp with wallet credentials or an OrderInit with the filtered channel list, so the
 * result comes back as Object.
 */
package com.netease.mpay.server.request.order;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.PayChannelUtils;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.ErrorResp;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Two requests on one order. Built with a game id it creates the wallet payment for one wallet
 * sub-method (product id and pay extra) and returns its credentials; built with a context it opens
 * the order for the checkstand and returns the order with the channels this device can show.
 */
public class OrderInitRequest extends ApiRequest {

    /**
     * Fixed at construction and never changed, so one instance always sends and parses the same
     * kind of call.
     */
    private final boolean subMethodOrder;
    String userId;
    String token;
    String productId;
    String payExtra;
    String deviceId;
    String orderId;
    boolean sign;
    /**
     * Boxed so it has three states: null sends nothing, true sends 1 and false sends 0.
     */
    Boolean autoRenew;

    /**
     * The order id goes into the path and is stored, but this branch of buildRequestParams does
     * not send it as a field; deviceId, sign and autoRenew stay unset.
     */
    public OrderInitRequest(String gameId, String userId, String token, String orderId, String productId, String payExtra) {
        super(1, "/games/" + gameId + "/orders/" + orderId + "/payments/epay_method");
        this.subMethodOrder = true;
        this.userId = userId;
        this.token = token;
        this.orderId = orderId;
        this.productId = productId;
        this.payExtra = payExtra;
    }

    /**
     * Here the order id travels as the order_id field of a fixed path, and no user id is set;
     * productId and payExtra stay null.
     */
    public OrderInitRequest(Context context, String token, String deviceId, String orderId, boolean sign, Boolean autoRenew) {
        super(1, "/api/orders/init");
        this.subMethodOrder = false;
        this.token = token;
        this.deviceId = deviceId;
        this.orderId = orderId;
        this.sign = sign;
        this.autoRenew = autoRenew;
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        // The wallet sub-method branch returns early with only id, token and the two optional
        // fields, so nothing below applies to it.
        if (subMethodOrder) {
            params.add(new StringParam("id", userId));
            params.add(new StringParam("token", token));
            // product_id and pay_extra are each sent only when non-empty; a null or "" value drops
            // the key entirely.
            if (!TextUtils.isEmpty(productId)) {
                params.add(new StringParam("product_id", productId));
            }
            if (!TextUtils.isEmpty(payExtra)) {
                params.add(new StringParam("pay_extra", payExtra));
            }
            return params;
        }
        params.add(new StringParam("token", token));
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("order_id", orderId));
        // sign is sent as "1" or "0" on every checkstand call.
        params.add(new StringParam("sign", sign ? "1" : "0"));
        // auto_renew is left out when the caller has no preference
        if (autoRenew != null) {
            params.add(new StringParam("auto_renew", autoRenew ? "1" : "0"));
        }
        return params;
    }

    /**
     * Dispatches on the same flag as buildRequestParams, so the parser always matches the request
     * that was sent.
     */
    protected Object parseResponse(Context context, JSONObject jsonObject) {
        return subMethodOrder ? parseSubMethodOrder(jsonObject) : parseOrderInit(context, jsonObject);
    }

    /**
     * An empty message starts the wallet SDK with the credentials; a message is a pay URL for the
     * web pay page instead.
     */
    private ErrorResp parseSubMethodOrder(JSONObject jsonObject) {
        // The reply's top-level error_code, code and message are copied first, whatever else it
        // holds.
        ErrorResp resp = new ErrorResp();
        resp.errorCode = optInt(jsonObject, "error_code");
        resp.code = optString(jsonObject, "code");
        resp.message = optString(jsonObject, "message");
        JSONObject epay = optJsonObject(jsonObject, "epay");
        // epay is read with optJsonObject; when it is absent only the three error fields are
        // filled.
        if (epay != null) {
            PayOrderRequest.readEpayCredentials(epay, resp);
        }
        return resp;
    }

    private OrderInit parseOrderInit(Context context, JSONObject jsonObject) {
        OrderInit orderInit = new OrderInit();
        // Only the order's id and amount and, below, the pay_methods array and each method's key,
        // name and enabled are read with the get helpers; every other field uses an opt helper.
        JSONObject order = getJsonObject(jsonObject, "order");
        orderInit.orderId = getString(order, "id");
        orderInit.amount = getString(order, "amount");
        orderInit.displayAmount = optString(order, "display_amount");
        orderInit.productName = optString(order, "product_name");
        orderInit.productDesc = optString(order, "product_desc");
        orderInit.currency = optString(order, "currency");
        orderInit.tradeNo = optString(order, "trade_no");
        orderInit.balance = optInt(order, "balance");
        orderInit.canPay = optBoolean(order, "can_pay");
        orderInit.verified = optBoolean(order, "verified");

        // These settings come from the top level of the reply, not from the order object.
        orderInit.defaultChannelKey = optString(jsonObject, "default_pay_method");
        orderInit.lastPayChannelId = optString(jsonObject, "last_pay_method");
        orderInit.showLastPayIcon = optBoolean(jsonObject, "show_last_pay_icon");
        orderInit.showChannelIcon = optBoolean(jsonObject, "show_channel_icon");
        orderInit.guideAlipayOneStep = optBoolean(jsonObject, "guide_alipay_one_step");
        orderInit.guideChannelId = optString(jsonObject, "guide_pay_method");
        orderInit.visibleCount = optInt(jsonObject, "default_show_size");
        orderInit.bridgePay = optBoolean(jsonObject, "bridge_pay");

        JSONArray payMethods = getJsonArray(jsonObject, "pay_methods");
        // Channels are added in the server's order, minus those skipped below.
        for (int i = 0; i < payMethods.length(); ++i) {
            JSONObject method = getJsonObjectAt(payMethods, i);
            String key = getString(method, "key");
            // Channels this client cannot handle are dropped before their other fields are read.
            if (!PayChannelUtils.isChannelSupported(context, key)) {
                continue;
            }
            OrderInit.PayChannel channel = new OrderInit.PayChannel();
            channel.type = key;
            channel.name = getString(method, "name");
            channel.displayName = optString(method, "display_name");
            // fallbackName keeps the plain name next to displayName.
            channel.fallbackName = channel.name;
            channel.available = getBoolean(method, "enabled");
            channel.hint = optString(method, "description");
            channel.imageUrl = optString(method, "icon_url");
            channel.discountText = optString(method, "discount_text");
            channel.tips = optString(method, "tips");
            channel.remark = optString(method, "remark");
            channel.reason = optString(method, "reason");
            channel.balance = optInt(method, "balance");
            channel.amountOptions = optString(method, "select_amounts");
            channel.oneStep = optBoolean(method, "one_step");
            channel.special = optBoolean(method, "special");
            channel.visible = optBoolean(method, "visible");
            channel.supportsQr = optBoolean(method, "supports_qr");
            channel.polling = optBoolean(method, "polling");
            channel.installRequired = optBoolean(method, "install_required");
            channel.downloadUrl = optString(method, "download_url");
            channel.downloadTip = optString(method, "download_tip");
            // Every channel carries the order's amount as its price, and discountPrice starts as a
            // copy of pay_price.
            channel.price = orderInit.amount;
            channel.payPrice = optString(method, "pay_price");
            channel.discountPrice = channel.payPrice;
            channel.extra = optString(method, "extra");
            channel.tags = new ArrayList<OrderInit.PayChannelTag>();
            JSONArray tagList = optJsonArray(method, "tag_list");
            if (tagList != null) {
                for (int j = 0; j < tagList.length(); j++) {
                    JSONObject jsonTag = tagList.optJSONObject(j);
                    // A tag entry that is not an object, or whose key is missing or empty, is
                    // skipped; the others keep their order.
                    if (jsonTag == null || TextUtils.isEmpty(jsonTag.optString("key"))) {
                        continue;
                    }
                    OrderInit.PayChannelTag tag = new OrderInit.PayChannelTag();
                    tag.key = jsonTag.optString("key");
                    tag.imgUrl = jsonTag.optString("img_url");
                    tag.desc = jsonTag.optString("desc");
                    channel.tags.add(tag);
                }
            }
            // The raw method object is kept on the channel as well, after the typed fields are
            // filled.
            channel.setJson(method);
            orderInit.payChannels.add(channel);
        }
        // With no default from the server the first kept channel is the default.
        if (TextUtils.isEmpty(orderInit.defaultChannelKey) && orderInit.payChannels.size() > 0) {
            // For pay_methods with keys a, b and c where a is unsupported and no
            // default_pay_method is given, a is dropped and the default becomes b; a server
            // default is kept as given even if its channel was dropped.
            orderInit.defaultChannelKey = orderInit.payChannels.get(0).type;
        }
        return orderInit;
    }

    /**
     * The base class's hook; it only forwards to parseResponse.
     */
    @Override
    protected Object parseResult(Context context, JSONObject jsonObject) {
        return this.parseResponse(context, jsonObject);
    }
}
