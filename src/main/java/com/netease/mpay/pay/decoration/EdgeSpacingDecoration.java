/*
 * Gives each item a bottom gap of spacing, except the special item, the item just before it and
 * the last item.
 */
package com.netease.mpay.pay.decoration;

import android.graphics.Rect;

public class EdgeSpacingDecoration extends BaseOffsetDecoration {
    private int spacing;

    public EdgeSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    void applyOffsets(Rect outRect, int count, int index, int specialIndex) {
        // For example, with count 5 and special at 2, items 1, 2 and 4 get no gap.
        boolean last = specialIndex == index || index == specialIndex - 1 || index == (count - 1);
        outRect.set(0, 0, 0, last ? 0 : spacing);
    }
}
