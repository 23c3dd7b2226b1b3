/*
 * Dialog that ignores a repeated show or dismiss, logs exceptions from both instead of throwing,
 * and keeps the window style applied. Before the real show it applies
 * SdkAvailability.applyWindowStyle, and it wraps that show between ViewUtils.enableWindowFlag and
 * disableWindowFlag. onWindowFocusChanged reapplies the style on each focus gain.
 * shouldSkipWindowAdjust is false here; a subclass that returns true bypasses every window step.
 */
package com.netease.mpay.widget;

import android.content.Context;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.SdkAvailability;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.proxy.PluginDialogProxy;

public class SafeDialog extends PluginDialogProxy {

    public SafeDialog(Context context, int theme) {
        super(context, theme);
    }

    public boolean shouldSkipWindowAdjust() {
        return false;
    }

    @Override
    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            Logger2.logException(e);
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    @Override
    public PluginHandler getPluginHandler() {
        return PluginHelper.getPluginHandler();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !shouldSkipWindowAdjust()) {
            SdkAvailability.applyWindowStyle(getContext(), getWindow());
        }
    }

    @Override
    public void show() {
        if (isShowing()) {
            return;
        }
        try {
            if (shouldSkipWindowAdjust()) {
                super.show();
            } else {
                // The flag is set only for the duration of super.show() and cleared right after.
                ViewUtils.enableWindowFlag(getWindow());
                SdkAvailability.applyWindowStyle(getContext(), getWindow());
                super.show();
                ViewUtils.disableWindowFlag(getWindow());
            }
        } catch (IllegalArgumentException e) {
            Logger2.logException(e);
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }
}
