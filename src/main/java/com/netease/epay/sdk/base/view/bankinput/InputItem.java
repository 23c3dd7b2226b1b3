/*
 * Plain data for one form row, read by InputItemLayout.bind when InputLayout builds the row.
 */
package com.netease.epay.sdk.base.view.bankinput;

import android.view.View;

/**
 * One row of an add-card form: its kind (InputLayout.TYPE_*), title, hint, and a click listener
 * for rows picked rather than typed (the validity date).
 */
public class InputItem {
    /**
     * Final because InputLayout keys the built row by this kind.
     */
    public final int type;
    public String title;
    public String hint;
    public View.OnClickListener listener;

    public InputItem(int type, String title, String hint) {
        this.type = type;
        this.title = title;
        this.hint = hint;
    }
}
