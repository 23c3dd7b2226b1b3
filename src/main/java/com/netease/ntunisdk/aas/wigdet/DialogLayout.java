/*
 * Lets a dialog be drawn from any layout that has these six resource ids.
 */
package com.netease.ntunisdk.aas.wigdet;

/** Layout and view ids of a two-button message dialog. */
public interface DialogLayout {
    int getLayoutResId();

    int getTitleViewId();

    int getContentViewId();

    int getPositiveButtonId();

    int getNegativeButtonId();

    int getDividerViewId();
}
