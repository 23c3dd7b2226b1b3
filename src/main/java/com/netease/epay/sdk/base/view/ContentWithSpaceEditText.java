/*
 * An input whose getTextWithoutSpace returns its text with every space character removed, e.g.
 * "1234 5678" becomes "12345678".
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input of a card number, phone or id that may show spaces between digit groups; callers read it
 * without them.
 */
public class ContentWithSpaceEditText extends EditText {

    public ContentWithSpaceEditText(Context context) {
        super(context);
    }

    public ContentWithSpaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getTextWithoutSpace() {
        // Only the plain space character is removed; tabs and non-breaking spaces stay.
        return getText() == null ? "" : getText().toString().replace(" ", "");
    }
}
