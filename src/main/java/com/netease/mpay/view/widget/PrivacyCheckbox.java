/*
 * Keeps the checked state in a field and mirrors it onto two views, showing the ticked one and
 * setting the other to GONE. setChecked redraws first and then tells the optional listener. The
 * constructor draws the initial state without any callback, since no listener can be set yet.
 */
package com.netease.mpay.view.widget;

import android.view.View;

/**
 * The consent box of the login pages, drawn by two views: the ticked one and the empty one; one
 * of them shows at a time.
 */
public class PrivacyCheckbox {
    public interface CheckListener {
        void onCheckedChanged(boolean checked);
    }

    private final View selectedView;
    private final View unselectedView;
    private boolean checked;
    private CheckListener listener;

    public PrivacyCheckbox(View selectedView, View unselectedView, boolean checked) {
        this.selectedView = selectedView;
        this.unselectedView = unselectedView;
        this.checked = checked;
        render();
    }

    /**
     * Returns this, so the call can be chained onto the constructor.
     */
    public PrivacyCheckbox setListener(CheckListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean isChecked() {
        return checked;
    }

    /** Changes the state; the listener hears of it only when it changes. */
    public void setChecked(boolean checked) {
        boolean changed = this.checked != checked;
        this.checked = checked;
        // The views are redrawn even when the value is unchanged, so setting the same state
        // re-syncs them without a callback.
        render();
        if (changed && listener != null) {
            // The listener runs after the field and views are updated, so isChecked inside it
            // already returns the new state.
            listener.onCheckedChanged(checked);
        }
    }

    private void render() {
        selectedView.setVisibility(checked ? View.VISIBLE : View.GONE);
        unselectedView.setVisibility(checked ? View.GONE : View.VISIBLE);
    }
}
