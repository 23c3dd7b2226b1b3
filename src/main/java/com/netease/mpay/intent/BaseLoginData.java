/*
 * Base for the payment data classes: common data plus the paying uid and an isPrepay flag, read
 * from and written to the bundle under UID and IS_PREPAY.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

public class BaseLoginData extends IntentData {
    public boolean isPrepay;
    public String uid;

    public BaseLoginData(Intent intent) {
        super(intent);
        uid = getString(intent, IntentExtraKey.UID);
        isPrepay = getBooleanExtra(intent, IntentExtraKey.IS_PREPAY);
    }

    public BaseLoginData(CommonData common, String uid, boolean isPrepay) {
        super(common);
        this.uid = uid;
        this.isPrepay = isPrepay;
    }

    protected BaseLoginData(BaseLoginData loginData) {
        // Copies through the public constructor, taking the source's common data.
        this(loginData.getCommonData(), loginData.uid, loginData.isPrepay);
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        super.fillBundle(bundle);
        putString(bundle, IntentExtraKey.UID, uid);
        putBoolean(bundle, IntentExtraKey.IS_PREPAY, isPrepay);
    }
}
