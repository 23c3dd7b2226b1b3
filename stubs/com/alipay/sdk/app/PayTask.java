/*
 * Stand-in for the Alipay app-pay SDK's PayTask (com.alipay.sdk.app), which no public registry serves.
 * It answers as the real SDK does when the user leaves the payment without paying: resultStatus 6001.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Blocks like the real call; here the payment is cancelled at once. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // Both arguments go unread; the real payV2 pays the order that orderInfo describes.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户中途取消");
        result.put("result", "");
        return result;
    }
}
