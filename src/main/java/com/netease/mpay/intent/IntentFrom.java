/*
 * Auth intent data plus an integer origin code, read from and written to the FROM extra.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

public class IntentFrom extends AuthIntentData {
    public int from;

    public IntentFrom(Intent intent) {
        super(intent);
        this.from = getInt(intent, IntentExtraKey.FROM);
        // getInt returns -1 for a missing extra, so an Intent without FROM ends up with origin 1.
        if (from == -1) {
            // default origin when none was passed
            from = 1;
        }
    }

    public IntentFrom(AuthIntentData authIntentData, int from) {
        super(authIntentData);
        this.from = from;
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        super.fillBundle(bundle);

        putInt(bundle, IntentExtraKey.FROM, from);
    }
}
