/*
 * Started with a state, type and uuid, it shows the verify fragment once and passes it the uuid.
 */
package com.netease.epay.sdk.finger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.epay.sdk.base.ui.FragmentDialogActivity;

/**
 * See-through screen of the "finger" verify route: hosts FingerprintVerifyFragment, which reads the
 * finger or, where this device can't, falls back to the payment password.
 */
public class FingerprintActivity extends FragmentDialogActivity {

    public static void gotoFingerprintActivity(Context context, int state, int type, String uuid) {
        Intent intent = new Intent(context, FingerprintActivity.class);
        intent.putExtra("state", state);
        intent.putExtra("type", type);
        intent.putExtra("uuid", uuid);
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);
        // Only on first creation: after recreation the restored fragment is already shown, and a
        // new one would be added on top.
        if (savedInstanceState == null) {
            new FingerprintVerifyFragment().show(this, getIntent().getStringExtra("uuid"));
        }
    }
}
