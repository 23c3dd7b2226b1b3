/*
 * Starts the flow on an empty see-through screen and leaves the card-list load to
 * DepositWithdrawHomeRequest.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.wallet.R;

/**
 * See-through entry of deposit/withdraw: loads the flow's card list (preselecting the card of the
 * given quickPayId) and opens DepositWithdrawActivity.
 */
public class DWTransparentActivity extends SdkActivity {
    private static final String EXTRA_QUICKPAY_ID = "quickPayId";

    public static void startActivity(Context context, String quickPayId) {
        Intent intent = new Intent(context, DWTransparentActivity.class);
        intent.putExtra(EXTRA_QUICKPAY_ID, quickPayId);
        // Starting an activity from a non-Activity context such as the application needs
        // FLAG_ACTIVITY_NEW_TASK, or Android refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        // The quickPayId extra is null when none was given; the request is started on every
        // creation of this screen.
        new DepositWithdrawHomeRequest(this, getIntent().getStringExtra(EXTRA_QUICKPAY_ID)).execute();
    }
}
