/*
 * Copies an order's fields into a client log JSON object under fixed keys.
 */
package com.netease.ntunisdk.base.utils.clientlog;

import com.netease.ntunisdk.base.OrderInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class ClientLogUtils {
    private ClientLogUtils() {
    }

    /** Adds the order's ids, product, price, count and currency to a client log entry. */
    public static void addOrderInfo2Json(OrderInfo orderInfo, JSONObject json) {
        // A null order or a null json leaves everything unchanged.
        if (orderInfo == null || json == null) {
            return;
        }
        // If a put throws, the keys put before it stay and the remaining ones are skipped, with no
        // error reaching the caller.
        try {
            json.put("order_id", orderInfo.getOrderId());
            json.put("sdk_order_id", orderInfo.getSdkOrderId());
            json.put("product_id", orderInfo.getProductId());
            json.put("product_price", orderInfo.getProductPrice());
            json.put("count", orderInfo.getCount());
            json.put("currency", orderInfo.getOrderCurrency());
        } catch (JSONException ignored) {
        }
    }
}
