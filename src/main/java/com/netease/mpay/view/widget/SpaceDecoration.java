/*
 * Gives every item the same offsets: half the horizontal space on the left and right and half the
 * vertical space on the top and bottom, so neighbouring items sit the full space apart.
 */
package com.netease.mpay.view.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing around the channel icons of a list: half the horizontal and vertical space on each
 * side.
 */
public class SpaceDecoration extends RecyclerView.ItemDecoration {
    private final int horizontal;
    private final int vertical;

    public SpaceDecoration(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer halving drops an odd pixel: a horizontal space of 15 gives 7 on each side, so
        // neighbours end up 14 apart. Items at the outer edges get only the half gap.
        outRect.set(horizontal / 2, vertical / 2, horizontal / 2, vertical / 2);
    }
}
