/*
 * Full-width main button that applies the SDK's button background and text colour in code, so an
 * XML tag or a plain new instance needs no style.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.netease.epay.sdk.base.R;

/**
 * The full-width main button of a page.
 */
public class LongCommonButton extends Button {

    public LongCommonButton(Context context) {
        this(context, null);
    }

    public LongCommonButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.epaysdk_bg_button);
        setTextColor(getResources().getColor(R.color.epaysdk_button_text));
        // Turned off so the label shows exactly as given, whatever caps the theme's button style
        // would apply.
        setAllCaps(false);
    }
}
