/*
 * Draws a scan overlay. The area outside a cutout shape supplied by the subclass is filled with
 * the mask color, the cutout is outlined, the subclass draws its boundary marks, and up to two
 * centered text lines sit above the cutout. onDraw resets the shared paths on each call, so
 * buildPath and drawBoundary start from empty paths. The top edge returned by buildPath positions
 * the text.
 */
package com.netease.epay.brick.ocrkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.netease.epay.brick.ocrkit.util.UiUtil;

public abstract class AbstractOverlayView extends View {

    /**
     * Fills pt with the cutout for the given view size and returns the y of its top edge, above
     * which the text is laid out.
     */
    protected abstract int buildPath(Path pt, int width, int height);

    protected abstract void drawBoundary(Canvas canvas, Paint paint,
                                         Path ltPath,
                                         Path rtPath,
                                         Path lbPath,
                                         Path rbPath);

    // 获取裁剪区域
    public abstract Rect getMaskBounds();

    private Paint mPaint;
    private Paint mBoundaryPaint;
    private Paint mBackgroundPaint;

    /**
     * Replaced by a resource color in init; onDraw fills the mask with this value directly.
     */
    private int mBackgroundColor = 0xFF000000;
    private Path mPath = new Path();
    private Path ltPath = new Path();

    private Path rtPath = new Path();

    private Path lbPath = new Path();

    private Path rbPath = new Path();

    private String topText1 = null;
    private String topText2 = null;
    private Paint textPaint;
    private float textHeight;

    /**
     * Stores the lines without invalidating, so they appear on the next redraw; topText2 is the
     * line nearer the cutout.
     */
    public void setTopText(String topText1, String topText2) {
        this.topText1 = topText1;
        this.topText2 = topText2;
    }

    /**
     * 行与行之间的间距
     */
    private int textMargin = 15;

    public AbstractOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AbstractOverlayView(Context context) {
        super(context);
        init();
    }

    public AbstractOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.GRAY);

        mPaint.setStrokeWidth(2);
        mBackgroundColor = getResources().getColor(R.color.epayocr_scan_bg_color);
        mBoundaryPaint = new Paint();
        mBoundaryPaint.setStyle(Paint.Style.STROKE);
        mBoundaryPaint.setColor(getResources().getColor(R.color.epayocr_rect_boundary_color));
        mBoundaryPaint.setStrokeWidth(UiUtil.dp2px(getContext(), 3));
        mBoundaryPaint.setAntiAlias(true);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(getResources().getDimension(R.dimen.epayocr_overlay_text_size));
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Ascent is negative, so this is the full line height, e.g. ascent -30, descent 8 and
        // leading 0 give 38.
        textHeight = metrics.descent - metrics.ascent + metrics.leading;
    }

    private Paint getBackgroundPaint() {
        if (mBackgroundPaint != null) {
            return mBackgroundPaint;
        }

        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.clearShadowLayer();
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setColor(mBackgroundColor);
        return mBackgroundPaint;
    }

    /**
     * Does not call super, so only the mask fill color changes and the View's own background stays
     * as it was.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {

        mBackgroundColor = backgroundColor;
        invalidate();
    }

    public void setMaskPathColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // save/restore limit the clip to the mask fill, so the outline, boundary and text drawn
        // afterwards are not clipped.
        canvas.save();
        mPath.reset();
        ltPath.reset();
        rtPath.reset();
        lbPath.reset();
        rbPath.reset();
        final int top = buildPath(mPath, getWidth(), getHeight());
        // clipOutPath on API 26+ and the DIFFERENCE op on older versions both keep only the region
        // outside the cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canvas.clipOutPath(mPath);
        } else {
            canvas.clipPath(mPath, Region.Op.DIFFERENCE);
        }

        canvas.drawColor(mBackgroundColor);
        canvas.restore();
        canvas.drawPath(mPath, mPaint);
        drawBoundary(canvas,
                mBoundaryPaint,
                ltPath,
                rtPath,
                lbPath,
                rbPath);
        float text2Y = 0;
        if (!TextUtils.isEmpty(topText2)) {
            float desiredWidth = textPaint.measureText(topText2);
            float x = (getWidth() - desiredWidth) / 2;
            // Baseline sits one line height above the cutout top, e.g. top 400 and textHeight 38
            // put it at 362.
            text2Y = top - textHeight;
            canvas.drawText(topText2, x, text2Y, textPaint);
        }
        if (!TextUtils.isEmpty(topText1)) {
            float desiredWidth = textPaint.measureText(topText1);
            float x = (getWidth() - desiredWidth) / 2;
            // topText1 sits a margin and a line above topText2, e.g. 362 - 15 - 38 = 309. When
            // topText2 was not drawn, text2Y stays 0 and topText1 takes its place.
            float y = (text2Y > 0) ? text2Y - textMargin - textHeight : top - textHeight;
            canvas.drawText(topText1, x, y, textPaint);
        }

    }
}
