/*
 * Spaces grid cells evenly across columnCount columns and adds bottomSpacing between rows. A
 * special item gets no offsets, and column positions after it shift by one.
 */
package com.netease.mpay.pay.decoration;

import android.graphics.Rect;

public class GridOffsetDecoration extends BaseOffsetDecoration {
    private int spacing;
    private int bottomSpacing;
    private int columnCount;

    public GridOffsetDecoration(int spacing, int bottomSpacing, int columnCount) {
        this.spacing = spacing;
        this.bottomSpacing = bottomSpacing;
        this.columnCount = columnCount;
    }

    @Override
    void applyOffsets(Rect outRect, int count, int index, int specialIndex) {
        // Each cell gets itemHalfSize of horizontal offset in total, split so that adjacent
        // columns sit spacing apart. For example, spacing 30 and 3 columns give itemHalfSize 20,
        // and left/right offsets of 0/20, 10/10 and 20/0.
        int itemHalfSize = spacing*(columnCount-1)/columnCount;

        if(specialIndex < 0) {
            // An item is in the last row when no item sits below it. For example, with count 5 and
            // 3 columns, indexes 3 and 4 qualify but index 2 does not.
            boolean lastRow = index >= (index%columnCount + count - columnCount);

            int leftPadding = index % columnCount * (spacing - itemHalfSize);
            int rightPadding = itemHalfSize - leftPadding;
            outRect.set(leftPadding, 0, rightPadding, lastRow ? 0 : bottomSpacing);
        }else if(specialIndex == index) {
            outRect.set(0, 0, 0, 0);
        }else if(specialIndex > index) {

            int leftPadding = index % columnCount * (spacing - itemHalfSize);
            int rightPadding = itemHalfSize - leftPadding;
            // Items more than columnCount positions before the special item get bottomSpacing;
            // those within columnCount positions of it get none. For example, with special at 5
            // and 3 columns, index 0 gets bottomSpacing and index 3 gets 0.
            boolean lastRow = specialIndex > (index + columnCount);
            outRect.set(leftPadding, 0, rightPadding, lastRow ? bottomSpacing : 0);
        }else {
            // Items after the special item are shifted by one column
            boolean lastRow = index >= (count - index%columnCount - 1);
            int leftPadding = (index+1) % columnCount * (spacing - itemHalfSize);
            int rightPadding = itemHalfSize - leftPadding;
            outRect.set(leftPadding, 0, rightPadding, lastRow ? 0 : bottomSpacing);
        }
    }
}
