/*
 * Whenever the bounds change, renders the source drawable into a bitmap the size of the bounds and
 * wraps it in a shader. draw then paints a rounded rectangle with that shader, so only the rounded
 * area shows. Alpha and the colour filter go to the shared paint, and the intrinsic size is passed
 * through from the source.
 */
package com.netease.mpay.view.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws another drawable cut to a round shape (the corner radius is half the shorter side).
 */
public class RoundedDrawable extends Drawable {
    private final Drawable source;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public RoundedDrawable(Drawable source) {
        this.source = source;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        rect.set(bounds);
        // The old shader is cleared first, so a bitmap from earlier bounds is never drawn at a new
        // size; empty bounds leave the paint without one.
        paint.setShader(null);
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The source is drawn at the origin of its own bitmap. The matrix moves the shader to the
        // bounds' offset, so bounds from (10,20) to (110,120) map bitmap pixel (0,0) to canvas
        // point (10,20).
        source.setBounds(0, 0, bounds.width(), bounds.height());
        source.draw(canvas);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setTranslate(bounds.left, bounds.top);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
    }

    @Override
    public void draw(Canvas canvas) {
        // The radius is half the shorter side: 100 by 60 bounds give a radius of 30 and a pill
        // shape, and a square gives a circle.
        float radius = Math.min(rect.width(), rect.height()) / 2f;
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return source.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return source.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as TRANSLUCENT because the area outside the rounded shape is left transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
