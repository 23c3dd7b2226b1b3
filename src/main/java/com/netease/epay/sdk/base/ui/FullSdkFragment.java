/*
 * Base of the full pages in a FragmentLayoutActivity. It keeps the page's root view and finds
 * views in it, sends back to the host's back handling, and pushes next pages into the host.
 * backKeyAction is the back-key hook, and by default it goes back through the host and reports the
 * key as handled.
 */
package com.netease.epay.sdk.base.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * A full page of a FragmentLayoutActivity. Back (title bar or key) goes to the host screen's back.
 */
public abstract class FullSdkFragment extends SdkFragment implements IFullScreenFragment {
    /** The page's view, as the subclass inflated it. */
    protected View rootView;

    /** The page's view, for pages that do not keep the one they inflate. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A root view the subclass already assigned is kept; the created view fills the field only
        // when it is still null.
        if (rootView == null) {
            rootView = view;
        }
    }

    /** A view of the page by id (the page's view once created, else the one it inflated). */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findV(int id) {
        // getView is null before onCreateView returns and after the view is destroyed, so rootView
        // is used then; when both are null, null is returned.
        View v = getView() != null ? getView() : rootView;
        return v == null ? null : (T) v.findViewById(id);
    }

    protected void back(View v) {
        Activity activity = getActivity();
        // SdkActivity's back lets a FragmentLayoutActivity pop its page stack or exit; any other
        // activity gets a plain back press.
        if (activity instanceof SdkActivity) {
            ((SdkActivity) activity).back(v);
        } else if (activity != null) {
            activity.onBackPressed();
        }
    }

    /** Shows the next page of the flow in the host screen (a FragmentLayoutActivity). */
    public void addNextFragment2Activity(Fragment fragment) {
        // Does nothing when the host is not a FragmentLayoutActivity.
        if (getActivity() instanceof FragmentLayoutActivity) {
            ((FragmentLayoutActivity) getActivity()).setContentFragment(fragment);
        }
    }

    /** The back key on this page; true when handled. */
    public boolean backKeyAction() {
        back(null);
        return true;
    }

    /** Background drawable of the page's logo area; 0 for none. */
    protected int epayLogoBg() {
        return 0;
    }

    /** Colours the status bar for this page; the page's own colours by default. */
    protected void initStatusBarColor() {
    }
}
