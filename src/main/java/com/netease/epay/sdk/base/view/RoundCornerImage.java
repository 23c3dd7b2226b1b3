/*
 * Image view whose content is clipped to a rounded rectangle. The clip path is rebuilt on every
 * draw from the view's current size. A corner radius fixed at construction sets how round the
 * corners are.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image with rounded corners.
 */
public class RoundCornerImage extends ImageView {
    /**
     * Path and rect are kept as fields and reset each draw, so no objects are allocated per frame.
     */
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private float radius;

    public RoundCornerImage(Context context) {
        this(context, null);
    }

    public RoundCornerImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Four dp in pixels; for example, density 3 gives a 12 px radius.
        radius = 4 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The clip must come before super.onDraw so the image itself is drawn inside the rounded
        // shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
