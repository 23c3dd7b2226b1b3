/*
 * Creates a page view lazily and shows it only while SdkAvailability.isLandscapeForConfig()
 * returns true for the activity and config. Otherwise the data is parked until a later
 * resumeDeferred() call finds that check true. The view is created and shown once; after that,
 * each new data item only goes through bind() on the same view until release() closes and drops
 * it.
 */
package com.netease.mpay.view.login;

import android.app.Activity;

import com.netease.mpay.MpayConfig;
import com.netease.mpay.SdkAvailability;

public abstract class DeferredViewHolder<L extends BaseView, D> {
    private L view;
    private class PendingShow {
        D data;

        PendingShow(D data) {
            this.data = data;
        }
    }
    /**
     * Holds only the most recent deferred data. A second deferral before a resume replaces the
     * first, so only the latest data is ever shown.
     */
    private PendingShow pending;

    public abstract L createView();

    public abstract void bind(L view, D data);

    /**
     * Clears pending first so a later resumeDeferred() cannot replay data that is already bound.
     */
    private void showDeferred(D data) {
        pending = null;
        if (view == null) {
            view = createView();
            view.show();
        }
        bind(view, data);
    }

    /**
     * Does nothing when no data is pending or the check still fails, so it can be called on every
     * resume or configuration change.
     */
    public synchronized void resumeDeferred(Activity activity, MpayConfig config) {
        if (pending != null && SdkAvailability.isLandscapeForConfig(activity, config)) {
            showDeferred(pending.data);
        }
    }

    public void showOrDefer(Activity activity, MpayConfig config, D data) {
        if (activity == null) {
            return;
        }
        if (SdkAvailability.isLandscapeForConfig(activity, config)) {
            showDeferred(data);
        } else {
            pending = new PendingShow(data);
        }
    }

    /**
     * Uses exact class equality, so a subclass of clazz does not count as showing.
     */
    public boolean isShowing(Class<?> clazz) {
        return view != null && view.getClass().equals(clazz);
    }

    /**
     * Also drops pending data, so a resume after release() creates no new view.
     */
    public void release() {
        if (view != null) {
            view.close();
            view = null;
        }
        pending = null;
    }
}
