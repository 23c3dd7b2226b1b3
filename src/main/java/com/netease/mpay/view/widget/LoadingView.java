/*
 * Renders a 256 by 256 bitmap filled with one solid colour, with the given name drawn on it in
 * white at text size 28. One shared instance is created lazily under a lock, and each load call
 * returns a new bitmap.
 */
package com.netease.mpay.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

/**
 * Draws the picture kept with a saved account (the guest backup photo): a plain card that carries
 * the account's name.
 */
public class LoadingView {
    private static final int SIZE = 256;
    private static LoadingView instance;

    private LoadingView() {
    }

    public static synchronized LoadingView get(Context context) {
        if (instance == null) {
            instance = new LoadingView();
        }
        return instance;
    }

    public Bitmap load(String name) {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFF2D7BE5);
        // A null or empty name leaves a plain coloured square.
        if (!TextUtils.isEmpty(name)) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(28);
            paint.setTextAlign(Paint.Align.CENTER);
            // The text is centred horizontally, but its baseline sits on the vertical centre, so
            // the letters rise above the middle rather than straddling it.
            canvas.drawText(name, SIZE / 2f, SIZE / 2f, paint);
        }
        return bitmap;
    }
}
