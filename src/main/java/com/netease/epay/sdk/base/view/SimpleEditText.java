/*
 * Single-line text input in the SDK's look; it only forces one line, and everything else comes
 * from the EditText defaults and XML.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A plain one-line input in the SDK's look (used for an SMS code typed and confirmed by button).
 */
public class SimpleEditText extends EditText {

    public SimpleEditText(Context context) {
        this(context, null);
    }

    public SimpleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }
}
