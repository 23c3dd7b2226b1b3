/*
 * Supplies the module's built-in dialog resources through DialogLayout: one layout plus the title,
 * message, confirm, cancel and button-divider view ids inside it.
 */
package com.netease.ntunisdk.aas.wigdet;

import com.netease.ntunisdk.aas.R;

/** The module's own message dialog layout. */
public final class DefaultLayout implements DialogLayout {
    @Override
    public int getLayoutResId() {
        return R.layout.noah_game__aas_dialog;
    }

    @Override
    public int getTitleViewId() {
        return R.id.noah_game__aas_alert_title;
    }

    @Override
    public int getContentViewId() {
        return R.id.noah_game__aas_alert_message;
    }

    @Override
    public int getPositiveButtonId() {
        // Confirm maps to the positive button and cancel to the negative one.
        return R.id.noah_game__aas_confirm;
    }

    @Override
    public int getNegativeButtonId() {
        return R.id.noah_game__aas_cancel;
    }

    @Override
    public int getDividerViewId() {
        return R.id.noah_game__aas_btn_divider;
    }
}
