/*
 * A dialog routed through the plugin proxy that keeps its own shown flag, so isShowing needs both
 * that flag and the framework's state. show acts only when not showing and dismiss only when
 * showing; both log exceptions instead of throwing them. show keeps the window unfocusable while
 * it appears.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.netease.ntunisdk.aas.AasHelper;
import com.netease.ntunisdk.aas.AasPluginManager;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.proxy.PluginDialogProxy;

public final class PluginDialog extends PluginDialogProxy {
    private boolean shown;

    public PluginDialog(Context context) {
        this(context, android.R.style.Theme_Dialog);
    }

    public PluginDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void dismiss() {
        // Skipped when not showing; shown is cleared even when the dismiss fails.
        if (this.isShowing()) {
            try {
                super.dismiss();

            } catch (IllegalArgumentException ignore) {
                ErrorLogger.error(ignore);

            } catch (Exception e) {
                ErrorLogger.error(e);
            }
        }
        shown = false;
    }

    @Override
    public PluginHandler getPluginHandler() {
        // Hands the proxy the shared handler from AasPluginManager.
        return AasPluginManager.getPluginHandler();
    }

    @Override
    public void hide() {
        super.hide();
        shown = false;
    }

    @Override
    public boolean isShowing() {
        // Because of the AND, a failed show that still sets shown reports false.
        return shown && super.isShowing();
    }

    @Override
    public void show() {
        if (!isShowing()) {
            try {
                final Window window = getWindow();
                if (null == window) {
                    super.show();

                } else {
                    // 显示期间暂不获取焦点
                    window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    AasHelper.setImmersive(getWindow());
                    super.show();

                    // 显示后恢复焦点
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }

            } catch (IllegalArgumentException ignore) {
                ErrorLogger.error(ignore);

            } catch (Exception e) {
                ErrorLogger.error(e);
            }
        }
        // Set even after a caught failure; isShowing still checks the framework state.
        shown = true;
    }
}
