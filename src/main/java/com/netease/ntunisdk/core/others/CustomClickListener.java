/*
 * Click listener whose final onClick forwards every click unchanged to onCustomClick, so
 * subclasses implement only that method.
 */
package com.netease.ntunisdk.core.others;

import android.view.View;

/** A click listener that subclasses fill in through {@link #onCustomClick(View)}. */
public abstract class CustomClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        onCustomClick(v);
    }

    protected abstract void onCustomClick(View v);
}
