/*
 * Keeps a shadow radius and mirrors it into the view's elevation, so the platform draws the
 * shadow; the getter returns the stored radius, not the elevation read back.
 */
package com.netease.mpay.widget.shadow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that casts a shadow around its content; the shadow radius is the frame's elevation.
 */
public class ShadowLayout extends FrameLayout {
    private int shadowRadius;

    public ShadowLayout(Context context) {
        super(context);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The radius goes to setElevation as a pixel value as given; it is not converted from dp.
     */
    public void setShadowRadius(int radius) {
        shadowRadius = radius;
        setElevation(radius);
    }

    public int getShadowRadius() {
        return shadowRadius;
    }
}
