/*
 * Stand-in for the Douyin pay SDK's entry (com.ss.android.dypay.api.DyPay), which no public registry serves.
 * It answers as the real SDK does when the user cancels: resultCode "1", on the main thread.
 */
package com.ss.android.dypay.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class DyPay {
    private static String appId;
    private final Activity activity;

    public DyPay(Activity activity) {
        this.activity = activity;
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public void pay(String orderInfo, final IDyPayResultCallback callback, boolean showLoading) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new HashMap<>();
                result.put("resultCode", "1");
                result.put("errorMsg", "用户取消");
                result.put("extraParams", "");
                callback.onResult(result);
            }
        });
    }
}
