/*
 * Screen that sets only a transparent layout and asks SdkActivity for a transparent status bar, so
 * only the dialog fragments it hosts show over the screen beneath.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;

import com.netease.epay.sdk.base.R;

/**
 * A see-through screen that only hosts dialog fragments (the cashier and the like).
 */
public abstract class FragmentDialogActivity extends SdkActivity {

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }
}
