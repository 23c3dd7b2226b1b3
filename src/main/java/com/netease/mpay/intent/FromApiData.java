/*
 * Wraps another IntentData when an activity is entered through an API call. It adds a fromApi flag
 * and which activity really handles the request, and merges both into the wrapped data's bundle.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.Logger2;

public class FromApiData extends IntentData {
    public boolean fromApi;
    public ActivityLauncher.ActivityName realActivityClass;
    private IntentData intentData;

    public FromApiData(Intent intent) {
        super(intent);
        fromApi = getBooleanExtra(intent, IntentExtraKey.FROM_API);
        try {
            // A stored ordinal outside ActivityName is logged and replaced by LoginActivity.
            realActivityClass = ActivityLauncher.ActivityName.values()[getInt(intent, IntentExtraKey.REAL_ACTIVITY_CLASS)];
        } catch (Exception e) {
            Logger2.log(e);

            realActivityClass = ActivityLauncher.ActivityName.LoginActivity;
        }
    }

    public FromApiData(CommonData common, boolean fromApi, ActivityLauncher.ActivityName realActivityClass, IntentData intentData) {
        super(common);

        this.fromApi = fromApi;
        this.realActivityClass = realActivityClass;
        // Only this constructor sets intentData; an instance read from an Intent has none.
        this.intentData = intentData;
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        putBoolean(bundle, IntentExtraKey.FROM_API, fromApi);
        putInt(bundle, IntentExtraKey.REAL_ACTIVITY_CLASS, realActivityClass.ordinal());
    }

    @Override
    public Bundle toBundle() {
        // Starts from the wrapped data's own bundle and then adds the two keys on top. This needs
        // intentData, and realActivityClass must be non-null for ordinal().
        Bundle bundle = intentData.toBundle();
        fillBundle(bundle);
        return bundle;
    }
}
