/*
 * Hosts a single SdkFragment handed over through a static field, since startActivity passes no
 * extras; creation shows it, back presses go to it first and destruction clears the field.
 */
package com.netease.epay.sdk.base_card.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.ui.FragmentDialogActivity;
import com.netease.epay.sdk.base.ui.IAddCardPage;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.R;

public class AddCardDialogActivity extends FragmentDialogActivity implements IAddCardPage {
    public static void startActivity(Context context, SdkFragment dialogFragment) {
        // A null context falls back to the current activity from FrameworkActivityManager.
        if (context == null) {
            context = FrameworkActivityManager.getInstance().currentActivity();
        }
        AddCardDialogActivity.dialogFragment = dialogFragment;
        final Intent intent = new Intent(context, AddCardDialogActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
            // The fragment may consume the back press; otherwise the activity finishes.
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
            if (f instanceof SdkFragment) {
                if (((SdkFragment) f).onDialogBackPressed()) {
                    return;
                }
            }
            finish();
    }

    private static SdkFragment dialogFragment;

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);
        // With no pending fragment, the activity finishes at once instead of showing an empty
        // page.
        if (dialogFragment == null) {
            finish();
            return;
        }
        LogicUtil.showFragmentInActivity(dialogFragment, this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so a stale fragment is never shown by a later launch.
        dialogFragment = null;
    }
}
