/*
 * PayData2 with an extra platform number; the building constructor passes no pay method and sets
 * isPrepay to false.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.PaymentCallback;

public class PlatformPayData extends PayData2 {
    public int platform;

    public PlatformPayData(Intent intent) {
        super(intent);

        platform = getInt(intent, IntentExtraKey.PLATFORM);
    }

    public PlatformPayData(CommonData common, String uid, int platform, String orderId, PaymentCallback callback) {
        super(common, uid, orderId, null, false, callback);

        this.platform = platform;
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        super.fillBundle(bundle);

        // platform is written after all PayData2 extras.
        putInt(bundle, IntentExtraKey.PLATFORM, platform);
    }
}
