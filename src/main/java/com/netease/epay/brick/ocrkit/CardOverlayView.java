/*
 * Draws a centred card-shaped scan frame with short marks at its four corners, sized from the
 * view's width or height depending on the chosen orientation. buildPath works out the frame, keeps
 * it in mRectF and adds it to the given path. drawBoundary, getMaskBounds and
 * getRectBottomMarginTop all read that stored rectangle, so they reflect a frame only after
 * buildPath has run. setOrientation changes which dimension the frame is sized from and requests a
 * redraw.
 */
package com.netease.epay.brick.ocrkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.netease.epay.brick.ocrkit.util.UiUtil;

/**
 * Description: 针对证件增加横屏和竖屏的提示边框
 */

public class CardOverlayView extends AbstractOverlayView {

    /**
     * 证件宽度比屏幕宽度的比例
     */
    private static final float CARD_SCAN_WIDTH_K = 0.8f;
    /**
     * 证件的 width/height
     */
    private static final float CARD_RATIO = 1.6f;

    /**
     * Last frame computed by buildPath, in view pixels; it is empty until then, which drawBoundary
     * and getRectBottomMarginTop both check for.
     */
    private RectF mRectF = new RectF();
    /**
     * {@link #ORIENTATION_VERTICAL} 竖直 {@link #ORIENTATION_HORIZONTAL} 水平
     */
    private int mOrientation = ORIENTATION_HORIZONTAL;

    /**
     * 水平显示证件图片
     */
    public static final int ORIENTATION_HORIZONTAL = 1;
    /**
     * 竖直显示证件图片
     */
    public static final int ORIENTATION_VERTICAL = 2;


    public CardOverlayView(Context context) {
        super(context);
    }

    public CardOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * {@link #ORIENTATION_HORIZONTAL} {@link #ORIENTATION_VERTICAL}
     * 竖直显示证件，水平显示证件
     */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
        this.invalidate();
    }

    @Override
    protected int buildPath(Path path, int w, int h) {
        int idCardWidth;
        int idCardHeight;
        // Horizontal sizes from the width and vertical from the height, with the 1.6 ratio either
        // way: w=1080 gives an 864x540 frame, while h=1440 gives a 720x1152 frame.
        if (mOrientation == ORIENTATION_HORIZONTAL) {
            idCardWidth = (int) (w * CARD_SCAN_WIDTH_K);
            idCardHeight = (int) (idCardWidth / CARD_RATIO);
        } else if (mOrientation == ORIENTATION_VERTICAL) {
            idCardHeight = (int) (h * CARD_SCAN_WIDTH_K);
            idCardWidth = (int) (idCardHeight / CARD_RATIO);
        } else {
            // Any other orientation value gives a zero-size frame at the centre.
            idCardHeight = 0;
            idCardWidth = 0;
        }
        int left = (w - idCardWidth) / 2;
        int top = (h - idCardHeight) / 2;
        // 保存用于后续绘制四个角的线
        mRectF.set(left, top, w - left, h - top);
        path.addRoundRect(mRectF, 0f, 0f, Path.Direction.CW);
        return top;
    }

    @Override
    protected void drawBoundary(Canvas canvas, Paint paint, Path pathLT, Path pathRT, Path pathLB, Path pathRB) {
        if (mRectF != null && !mRectF.isEmpty()) {
            float left = mRectF.left;
            float top = mRectF.top;
            float right = mRectF.right;
            float bottom = mRectF.bottom;
            // Each corner arm is 15dp long, converted to pixels on every draw.
            float borderLength = UiUtil.dp2px(getContext(), 15);

            // left top
            pathLT.moveTo(left, top + borderLength);
            pathLT.lineTo(left, top);
            pathLT.lineTo(left + borderLength, top);
            canvas.drawPath(pathLT, paint);

            // right top
            pathRT.moveTo(right - borderLength, top);
            pathRT.lineTo(right, top);
            pathRT.lineTo(right, top + borderLength);
            canvas.drawPath(pathRT, paint);

            // left bottom
            pathLB.moveTo(left, bottom - borderLength);
            pathLB.lineTo(left, bottom);
            pathLB.lineTo(left + borderLength, bottom);
            canvas.drawPath(pathLB, paint);

            // right bottom
            pathRB.moveTo(right - borderLength, bottom);
            pathRB.lineTo(right, bottom);
            pathRB.lineTo(right, bottom - borderLength);
            canvas.drawPath(pathRB, paint);
        }
    }

    @Override
    public Rect getMaskBounds() {
        // Rounds the float frame into a new integer Rect, so callers get a copy and not mRectF
        // itself.
        Rect rect = new Rect();
        mRectF.round(rect);
        return rect;
    }

    public float getRectBottomMarginTop() {
        // Before a frame exists, this falls back to a dimension resource, which getDimension
        // returns already converted to pixels.
        if (mRectF == null || mRectF.isEmpty()) {
            // 位置尚未计算，使用默认值
            return getContext().getResources().getDimension(R.dimen.epayocr_overlay_tip_margin_top);
        } else {
            return mRectF.bottom;
        }
    }

}
