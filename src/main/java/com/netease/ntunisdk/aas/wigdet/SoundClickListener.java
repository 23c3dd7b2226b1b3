/*
 * Plays plugin sound 1 when CustomClickListener reports a click, then passes the view to
 * handleClick, which subclasses in the package such as the dialog buttons implement.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.view.View;

import com.netease.ntunisdk.aas.AasPluginManager;
import com.netease.ntunisdk.core.others.CustomClickListener;

/**
 * A {@link View.OnClickListener} with click sound prefix.
 */
public abstract class SoundClickListener extends CustomClickListener {
    @Override
    protected void onCustomClick(View v) {
        AasPluginManager.getInstance().playSound(1);
        handleClick(v);
    }

    abstract void handleClick(View v);
}
