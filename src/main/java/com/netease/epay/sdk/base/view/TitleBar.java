/*
 * FragmentTitleBar that turns on its close action at construction, for pages that always offer
 * closing.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The title bar of a verify page (a FragmentTitleBar with the close action shown).
 */
public class TitleBar extends FragmentTitleBar {

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCloseShow(true);
    }
}
