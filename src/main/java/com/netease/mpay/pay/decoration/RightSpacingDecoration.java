/*
 * Adds spacing to the right of every list item except the last.
 */
package com.netease.mpay.pay.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RightSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public RightSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the right edge is set; other sides keep their incoming values. The last position
        // comes from the state's item count.
        if (parent.getChildAdapterPosition(view) != state.getItemCount() - 1) {
            outRect.right = spacing;
        }
    }
}
