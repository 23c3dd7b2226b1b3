/*
 * Horizontal progress bar with a maximum of 100, so a 0–100 load percentage fills it directly;
 * only the XML constructor exists.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The thin bar over a web page that shows how far it has loaded (0-100). */
public class SwebProgressBar extends ProgressBar {

    public SwebProgressBar(Context context, AttributeSet attrs) {
        // Passing the horizontal style attribute makes it a bar rather than the default spinner.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}
