/*
 * Creates a deposit order for a game and turns the reply into a DepositOrderResp listing the
 * payment channels this device can show. buildRequestParams sends user, token, price, referral
 * code and orientation; parseResponse reads the order id and price, walks pay_methods to build one
 * PayChannel per kept entry, stores the ecard balance separately and settles a default pay method.
 */
package com.netease.mpay.server.orderrequest;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.PayChannelUtils;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.DepositOrderResp;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepositOrderRequest extends ApiRequest {

    String token;
    String userId;
    String price;
    int refer;
    String payOrderId;
    Boolean screenOrientation;

    public DepositOrderRequest(String gameId, String userId, String token, String price, int refer, String payOrderId, Boolean screenOrientation) {
        super(1, "/games/" + gameId + "/deposit/orders");
        this.userId = userId;
        this.token = token;
        this.price = price;
        this.refer = refer;
        this.payOrderId = payOrderId;
        this.screenOrientation = screenOrientation;
    }

    protected DepositOrderResp parseResponse(Context context, JSONObject jsonObject) {
        DepositOrderResp resp = new DepositOrderResp();
        JSONObject order = getJsonObject(jsonObject, "order");
        resp.orderId = getString(order, "id");
        resp.defaultPayMethod = optString(jsonObject, "default_pay_method");

        // Falls back to the constructor's price when the order omits one; the result becomes every
        // channel's price and the fallback for its discount price.
        String price = stringOrDefault(order, "price", this.price);

        JSONArray pay_methods = getJsonArray(jsonObject, "pay_methods");
        resp.payChannels = new ArrayList<OrderInit.PayChannel>();
        if (pay_methods.length() > 0) {
            for (int i = 0; i < pay_methods.length(); ++i) {
                JSONObject pay_method = getJsonObjectAt(pay_methods, i);
                OrderInit.PayChannel payChannel = new OrderInit.PayChannel();
                payChannel.type = getString(pay_method, "key");
                // The ecard entry never becomes a channel: only its balance is kept, 0 when
                // missing, before the enabled flag or device support is looked at.
                if ("ecard".equals(payChannel.type)) {
                    resp.ecardBalance = intOrDefault(pay_method, "balance", 0);
                    continue;
                }

                payChannel.available = getBoolean(pay_method, "enabled");
                // Entries that PayChannelUtils reports as unsupported on this device are dropped
                // even when enabled.
                if (!PayChannelUtils.isChannelSupported(context, payChannel.type)) {
                    continue;
                }
                // disabled channels with status 3 are left out
                if (!payChannel.available && 3 == getInt(pay_method, "status")) {
                    continue;
                }
                payChannel.name = getString(pay_method, "name");
                payChannel.hint = getString(pay_method, "description");
                payChannel.imageUrl = getString(pay_method, "icon_url");
                payChannel.price = price;
                // An enabled channel gets a discount price and optional discount text; a disabled
                // one gets the reason string instead.
                if (payChannel.available) {
                    payChannel.discountPrice = stringOrDefault(pay_method, "discount_price", price);
                    payChannel.discountText = optString(pay_method, "discount_reason");
                } else {
                    payChannel.reason = optString(pay_method, "reason");
                }
                payChannel.tags = new ArrayList<OrderInit.PayChannelTag>();
                JSONArray tag_list = optJsonArray(pay_method, "tag_list");
                if (tag_list != null) {
                    for (int j = 0; j < tag_list.length(); j++) {
                        // optJSONObject gives null for a non-object entry, so such entries, like
                        // tags with an empty key, are skipped instead of failing the parse.
                        JSONObject json_tag = tag_list.optJSONObject(j);
                        if (json_tag != null) {
                            String key = stringOrDefault(json_tag, "key", "");
                            if (TextUtils.isEmpty(key)) {
                                continue;
                            }
                            OrderInit.PayChannelTag channelTag = new OrderInit.PayChannelTag();
                            channelTag.key = key;
                            channelTag.imgUrl = stringOrDefault(json_tag, "img_url", "");
                            channelTag.desc = stringOrDefault(json_tag, "desc", "");
                            payChannel.tags.add(channelTag);
                        }
                    }
                }

                if (payChannel.available) {
                    // Only an enabled mobilecard channel gets the amount choices string.
                    if ("mobilecard".equals(payChannel.type)) {
                        payChannel.amountOptions = optString(pay_method,"select_amounts");
                    }
                }
                payChannel.downloadTip = optString(pay_method,"guide_download_text");
                payChannel.downloadUrl = optString(pay_method,"guide_download_url");
                payChannel.installRequired = booleanOrDefault(pay_method,"force_download", false);
                resp.payChannels.add(payChannel);
            }
        }

        // Channels keep the server's order, so with pay_methods [ecard, wechat, alipay], all
        // enabled and supported, and no default_pay_method, the default becomes wechat; if every
        // entry is dropped it stays empty.
        if (TextUtils.isEmpty(resp.defaultPayMethod) && resp.payChannels.size() > 0) {
            resp.defaultPayMethod = resp.payChannels.get(0).type;
        }
        resp.defaultShowSize = getInt(jsonObject, "default_show_size");
        return resp;
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("id", userId));
        params.add(new StringParam("token", token));
        params.add(new StringParam("price", price));
        // The referral code is sent as decimal text, e.g. 5 becomes "5".
        params.add(new StringParam("refer", "" + refer));
        // pay_order_id is sent only when non-empty; null or "" leaves the field out.
        if (!TextUtils.isEmpty(payOrderId)) {
            params.add(new StringParam("pay_order_id", payOrderId));
        }
        // Tri-state encoding of the nullable flag: null gives "0", true gives "1", false gives
        // "2".
        params.add(new StringParam("screen_orientation", screenOrientation == null ? "0" : (screenOrientation ? "1" : "2")));
        return params;
    }

    @Override
    protected Object parseResult(Context context, JSONObject jsonObject) {
        return this.parseResponse(context, jsonObject);
    }
}
