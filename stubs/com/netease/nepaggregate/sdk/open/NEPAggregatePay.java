/*
 * Stand-in for the aggregate (UnionPay) pay SDK's entry (com.netease.nepaggregate.sdk.open), which no public registry
 * serves. It answers as the real SDK does when the user cancels: PayCode.CANCEL, on the main thread.
 */
package com.netease.nepaggregate.sdk.open;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class NEPAggregatePay {
    private final Activity activity;

    public NEPAggregatePay(Activity activity) {
        this.activity = activity;
    }

    public void unionPay(String token, final NEPAggregatePayCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(new NEPAggregatePayResult(NEPAggregatePayResult.PayCode.CANCEL));
            }
        });
    }
}
