/*
 * Draws a line drawable under each attached list row except the last attached one, over the row
 * content.
 */
package com.netease.mpay.pay.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;

/**
 * 分割线修饰器
 */

public class DividerItemDecoration2 extends RecyclerView.ItemDecoration {

    /**
     * Loaded once in the constructor; its intrinsic height sets the line thickness.
     */
    private final Drawable divider;

    public DividerItemDecoration2(Context context) {
        divider = context.getResources().getDrawable(R.drawable.netease_mpay__img_pay_v3_line);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // The loop stops at childCount-1, so nothing is drawn with zero or one child. The last
        // visible child gets no line even if more items follow off screen.
        for (int i = 0; i < childCount-1; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts below the row's bottom margin and spans the list width inside its
            // padding, narrowed further by the row's own left and right padding.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left+child.getPaddingLeft(), top, right-child.getPaddingRight(), bottom);
            divider.draw(c);
        }
    }
}
