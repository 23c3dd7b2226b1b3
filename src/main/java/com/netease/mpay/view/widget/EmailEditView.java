/*
 * Concrete EmailInputView that adds nothing. Next-key handling and input style come entirely from
 * the base constructor.
 */
package com.netease.mpay.view.widget;

import android.view.View;

/**
 * The plain email field, for layouts whose email box holds an ordinary EditText.
 */
public class EmailEditView extends EmailInputView {
    public EmailEditView(View emailBox, View.OnClickListener nextClick, int inputStyle) {
        super(emailBox, nextClick, inputStyle);
    }
}
