/*
 * Subclasses supply a view and an x and y offset, which FloatingWindow passes to showAtLocation
 * with centre gravity.
 */
package com.netease.mpay.widget.floating;

import android.view.View;

/**
 * What a floating window shows: its view and its offset from the middle of the screen.
 */
public abstract class FloatingContent {
    public abstract int getX();

    public abstract int getY();

    public abstract View createView();
}
