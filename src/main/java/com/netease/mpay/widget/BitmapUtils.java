/*
 * Decodes images from resources or files at a reduced size, crops bitmaps to circles and renders
 * text onto a white bitmap. Both decode methods read the image twice. The first pass uses
 * inJustDecodeBounds to learn the size and MIME type without allocating pixels. The second decodes
 * with options that computeSampleOptions derives from those bounds and the requested size. Decode
 * failures are logged and return null.
 */
package com.netease.mpay.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.netease.mpay.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapUtils {

    /**
     * detectJPG also lets computeSampleOptions halve the size once more and switch JPEGs to
     * RGB_565.
     */
    public static Bitmap decodeSampledResource(Resources res, int resId, int outWidth, int outHeight, boolean detectJPG) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // 需要侦测图片大小
            options.inJustDecodeBounds = true;

            // 到横纵向分别多少倍
            BitmapFactory.decodeResource(res, resId, options);

            return BitmapFactory.decodeResource(res, resId, computeSampleOptions(options, outWidth, outHeight, detectJPG));
        } catch (RuntimeException e) {
            Logger2.logException(e);
        } catch (Throwable t) {
            Logger2.logException(t);
        }
        return null;
    }

    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // radius holds the shorter side and serves as the square's edge; a 300x200 bitmap gives
        // radius 200 and a centred crop starting at (50, 0).
        int radius = width > height ? height : width;
        int x = (width - radius) / 2;
        int y = (height - radius) / 2;
        Bitmap bitmapCut = Bitmap.createBitmap(bitmap, x, y, radius, radius);
        Bitmap output = Bitmap.createBitmap(radius, radius,
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, radius, radius);
        final RectF rectF = new RectF(rect);
        // Integer division runs before the float conversion, so an odd edge of 201 gives a corner
        // radius of 100.
        final float roundPx = radius / 2;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(0xff000000);
        // A rounded rect whose corner radius is half its edge is a circle. SRC_IN then keeps
        // bitmap pixels only where that circle was painted, leaving the corners transparent.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmapCut, rect, rect, paint);
        return output;
    }

    public static Bitmap decodeSampledFile(File file, int outWidth, int outHeight) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // 需要侦测图片大小
            options.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(file);
            BitmapFactory.decodeStream(fis, null, options);
            fis.close();
            // 到横纵向分别多少倍
            fis = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(fis, null, computeSampleOptions(options, outWidth, outHeight, false));
            fis.close();
            final Matrix matrix = new Matrix();
            int degree = 0;
            matrix.setRotate(degree);
            return bitmap;
        } catch (FileNotFoundException e) {
            Logger2.logException(e);
        } catch (IOException e) {
            Logger2.logException(e);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return null;
    }

    public static Bitmap createTextBitmap(String text) {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(18);
        textPaint.setColor(0xff000000);
        // The bitmap is a fixed 500 px wide. Text wraps at 460 px and is drawn 20 px in from the
        // left and top, and the height is the text height plus 40 for equal top and bottom
        // margins.
        StaticLayout layout = new StaticLayout(text, textPaint, 460, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        int height = layout.getHeight() + 40;
        Bitmap bitmap = Bitmap.createBitmap(500, height, Bitmap.Config.ARGB_8888);
        // The array starts as zeros and each channel is ORed with 0xff, so every pixel becomes
        // 0xffffffff, an opaque white background under the black text.
        int[] pixels = new int[500 * height];
        for (int pixelIndex1 = 0; pixelIndex1 < height; ++pixelIndex1) {
            for (int pixelIndex2 = 0; pixelIndex2 < 500; ++pixelIndex2) {
                pixels[pixelIndex1 * 500 + pixelIndex2] = 0xff000000 | ((0xff | pixels[pixelIndex1 * 500 + pixelIndex2] >> 16 & 0xff) << 16) | ((0xff | pixels[pixelIndex1 * 500 + pixelIndex2] >> 8 & 0xff) << 8) | (0xff | pixels[pixelIndex1 * 500 + pixelIndex2] & 0xff);
            }
        }
        bitmap.setPixels(pixels, 0, 500, 0, 0, 500, height);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(20, 20);
        layout.draw(canvas);
        return bitmap;
    }

    // 如果outWidth或outHeight不大于0，不设置inSampleSize
    private static BitmapFactory.Options computeSampleOptions(BitmapFactory.Options options, int outWidth, int outHeight, boolean detectJPG) {
        // sample doubles while both halved source sides still reach the target. For a 1000x800
        // source and a 200x200 target it goes 2, then 4, and stops when the width halves to 125;
        // the height is halved only when the width test passes.
        int sample = 0;
        if (outWidth > 0 && outHeight > 0) {
            int resultWidth = options.outWidth;
            int resultHeight = options.outHeight;
            sample = 1;
            while ((resultWidth /= 2) >= outWidth
                    && (resultHeight /= 2) >= outHeight) {
                sample *= 2;
            }
        }

        BitmapFactory.Options secOptions = new BitmapFactory.Options();
        // With detectJPG, sample doubles again when twice the target times sample exceeds either
        // source side. In the example, 200*4*2 = 1600 > 1000, so sample becomes 8. A target of 0
        // leaves sample at 0.
        if (detectJPG) {
            // 被采样过之后的新值
            int sampledOutWidth = outWidth * sample * 2;
            int sampledOutHeight = outHeight * sample * 2;
            if (sampledOutWidth > options.outWidth || sampledOutHeight > options.outHeight) {
                sample *= 2;
            }

            // jpg 图片改用 RGB_565 解码
            if (Bitmap.Config.ARGB_8888 == options.inPreferredConfig) {
                String mineType;
                if (null != options.outMimeType) {
                    mineType = Base64Util.normalize(options.outMimeType);
                } else {
                    mineType = "";
                }
                if (mineType.contains("jpg") || mineType.contains("jpeg")) {
                    secOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                }
            }
        }

        // inScaled is turned off only when a sample is set, so the subsampled resource is not also
        // scaled for screen density.
        if (sample > 0) {
            secOptions.inSampleSize = sample;
            secOptions.inScaled = false;
        }
        // 不让侦测图片大小。等于到这里才是真正读取图片
        secOptions.inJustDecodeBounds = false;

        return secOptions;
    }

}
