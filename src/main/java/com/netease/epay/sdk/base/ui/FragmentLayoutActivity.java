/*
 * Hosts a stack of full-page fragments in one FrameLayout that is built in code with a fixed id.
 * setContentFragment replaces the current page and records the replacement on the back stack,
 * except for the first page. Back therefore pops page by page until the stack is empty, then calls
 * interceptExit, which by default goes to realExit to report a user abort and finish. Subclasses
 * supply the first page and may override interceptExit to ask before leaving.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;

/**
 * A screen of full-page fragments in one container: each new page replaces the one before and
 * goes back to it on back; back on the first page leaves the flow (interceptExit -> realExit).
 */
public abstract class FragmentLayoutActivity extends SdkActivity {
    public static final int FRAGMENT_LAYOUT_ID = R.id.fragment_content;

    public abstract Fragment getFirstFragment();

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        FrameLayout container = new FrameLayout(this);
        container.setId(FRAGMENT_LAYOUT_ID);
        setContentView(container);
        // The first page is added only on a fresh start: after recreation the fragment manager
        // restores the current page itself, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            Fragment first = getFirstFragment();
            if (first != null) {
                setContentFragment(first);
            }
        }
    }

    public void setContentFragment(Fragment fragment) {
        if (fragment == null || isFinishing()) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        // The first page is not put on the back stack, so popping the last entry never leaves the
        // container empty.
        boolean hasPage = fm.findFragmentById(FRAGMENT_LAYOUT_ID) != null;
        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction()
                .replace(FRAGMENT_LAYOUT_ID, fragment, fragment.getClass().getSimpleName());
        if (hasPage) {
            ft.addToBackStack(fragment.getClass().getSimpleName());
        }
        // Allowing state loss lets a page change made after the state was saved go through instead
        // of throwing, but that change may be missing after a restore.
        ft.commitAllowingStateLoss();
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(FRAGMENT_LAYOUT_ID);
    }

    @Override
    public void back(View view) {
        FragmentManager fm = getSupportFragmentManager();
        // Example: pages A, then B, then C leave two entries. Back shows B, back again shows A,
        // and with zero entries the next back calls interceptExit.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            interceptExit();
        }
    }

    @Override
    public void onBackPressed() {
        back(null);
    }

    /** Leaving the first page: subclasses may ask the user first. */
    public void interceptExit() {
        realExit();
    }

    /** The user leaves the flow. */
    public void realExit() {
        exitNotify(ErrorConstant.CUSTOM_CODE.USER_ABORT);
        finish();
    }

    /** Tells the flow's controller how this screen was left. */
    public void exitNotify(ErrorConstant.CUSTOM_CODE code) {
    }

    /** The dialog asking whether the user really wants to leave. */
    protected TwoButtonMessageFragment getExitTwiceConfirmDialog(TwoBtnFragCallback callback) {
        return TwoButtonMessageFragment.getInstance(callback);
    }
}
