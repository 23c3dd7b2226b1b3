/*
 * Maps return codes to fragment classes through the subclass's getRedirectPageByCode and brings
 * that page forward in the held activity. isRedirectOccur only asks the mapping, while
 * handleRedirect toasts the message and then either pops back to an existing page or creates a new
 * one by reflection.
 */
package com.netease.epay.sdk.base.util;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Default redirect: the page a code maps to (getRedirectPageByCode) is brought back, the one on
 * the back stack if there is one, else a new one; the server's message is shown.
 */
public abstract class RedirectHandlerImpl implements RedirectHandler {
    private final FragmentActivity activity;

    public RedirectHandlerImpl(FragmentActivity activity) {
        this.activity = activity;
    }

    /** The fragment class a code sends the user back to, or null when the code redirects nowhere. */
    protected abstract Class getRedirectPageByCode(String code);

    @Override
    public boolean isRedirectOccur(String retCode) {
        return retCode != null && getRedirectPageByCode(retCode) != null;
    }

    @Override
    public void handleRedirect(String retCode, String retMsg) {
        // The toast comes first, so the message shows even when the code maps nowhere or the
        // activity is finishing.
        ToastUtil.show(activity, retMsg);
        Class page = retCode == null ? null : getRedirectPageByCode(retCode);
        if (page == null || activity.isFinishing()) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        // An existing page is found only if it was added under its simple class name as tag.
        String tag = page.getSimpleName();
        if (fm.findFragmentByTag(tag) != null) {
            // Flag 0 pops every entry above the back-stack entry named by the tag and keeps that
            // entry.
            fm.popBackStackImmediate(tag, 0);
            return;
        }
        try {
            // The class must be a DialogFragment with a public no-argument constructor; otherwise
            // the exception is reported and nothing is shown.
            DialogFragment fragment = (DialogFragment) page.newInstance();
            LogicUtil.showFragmentInActivity(fragment, activity);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0199");
        }
    }
}
