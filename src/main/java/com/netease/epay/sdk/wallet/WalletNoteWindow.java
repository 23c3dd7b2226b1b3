/*
 * Shows a note in a popup half the screen wide, placed above a clicked view and starting at the
 * screen's horizontal middle. An arrow in the popup is shifted to point at that view. The popup is
 * built on the first show and reused while its content keeps the same Context; later shows only
 * recompute the position. After the first layout pass, a one-shot listener moves the arrow, and
 * tapping the popup dismisses it.
 */
package com.netease.epay.sdk.wallet;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WalletNoteWindow {

    private String note;
    private Context context;
    private PopupWindow popupWindow;

    public WalletNoteWindow(Context context, String note) {
        this.context = context;
        this.note = note;
    }

    /**
     * Sets the arrow's left margin to the click view's center relative to the popup's left edge,
     * minus half the arrow width. For example, a popup at x 540, a view at x 600 that is 40 wide,
     * and an arrow 20 wide give 60 + 20 - 10 = 70.
     */
    private void autoAdjustArrowPos(View layout, View clickView) {
        View ivPopArrow = layout.findViewById(R.id.ivPopArrow);
        int[] location = new int[2];
        layout.getLocationOnScreen(location);
        int lx = location[0];
        clickView.getLocationOnScreen(location);
        int bx = location[0];
        int dis = bx - lx;
        int x = dis + clickView.getWidth() / 2 - ivPopArrow.getWidth() / 2;
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ivPopArrow.getLayoutParams();
        rlp.leftMargin = x;
        ivPopArrow.setLayoutParams(rlp);
    }

    public void showTipPopupWindow(View clickView) {
        if (popupWindow != null) {
            if (popupWindow.getContentView().getContext() != context) {
                popupWindow = null;
            }
        }
        if (popupWindow == null) {
            final View contentView = LayoutInflater.from(context).inflate(R.layout.epaysdk_inspect_amount_explain, null);
            TextView tvExplain = (TextView) contentView.findViewById(R.id.tvExplain);
            tvExplain.setText(note);
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int decreaseLen = screenWidth / 2;
            popupWindow = new PopupWindow(contentView, decreaseLen, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            contentView.measure(0, 0);
            popupWindow.setContentView(contentView);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            // Screen positions are known only after layout, so the arrow is adjusted in the first
            // layout callback, and the listener then removes itself. It uses the clickView given
            // when the popup was built.
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    autoAdjustArrowPos(contentView, clickView);
                    contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });

            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            // Overrides the focusable flag passed to the constructor.
            popupWindow.setFocusable(false);
        }
        int[] position = calculatePopWindowPos(clickView, popupWindow.getContentView());
        popupWindow.showAtLocation(clickView, Gravity.TOP | Gravity.START, position[0], position[1]);
    }


    /**
     * Returns an x of half the screen width and a y that puts the popup's bottom at the target's
     * top. For example, a target top of 800 and a popup height of 150 give a y of 650.
     */
    private int[] calculatePopWindowPos(final View targetView, final View contentView) {
        final int windowPos[] = new int[2];
        final int targetPos[] = new int[2];
        targetView.getLocationOnScreen(targetPos);
        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // measure(0, 0) uses unspecified specs, so the height is measured without the half-screen
        // width limit.
        contentView.measure(0, 0);
        final int popupHeight = contentView.getMeasuredHeight();
        windowPos[0] = screenWidth / 2;
        windowPos[1] = targetPos[1] - popupHeight;
        return windowPos;
    }
}
