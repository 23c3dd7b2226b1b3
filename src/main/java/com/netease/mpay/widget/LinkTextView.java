/*
 * Adds only a public flag to TextView, and both constructors pass straight to the superclass. The
 * flag starts false and stays that way until outside code sets it.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view with links: LinkTextUtils flags a click that hit a link, so the view's own click
 * handling can tell it apart.
 */
public class LinkTextView extends TextView {
    public boolean isLinkClicked;

    public LinkTextView(Context context) {
        super(context);
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
