/*
 * The loader is set up through chainable setters, several of which are aliases. load then shows
 * the placeholder at once, reads the bitmap through ImageCache on the shared TaskExecutor2 pool,
 * applies the optional transform there, and posts the result back to the main looper. The view is
 * held only weakly while the work runs, so a view that is gone by then is skipped. One rule about
 * asBackground decides between background and image content for the placeholder, the error image
 * and the result alike.
 */
package com.netease.mpay.widget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.netease.mpay.localstore.cache.ImageCache;
import com.netease.mpay.widget.TaskExecutor2;

import java.lang.ref.WeakReference;

/**
 * Loads an image from a URL into an ImageView at a given size. The placeholder shows until the
 * image arrives; the error image (else the placeholder) stays when it cannot be loaded. A
 * transform (e.g. CircleTransform) may reshape the bitmap, and the image may go to the view's
 * background instead of its content.
 */
public class ImageLoader {
    public interface Transform {
        Bitmap transform(Bitmap source);
    }

    /**
     * width and height are passed to ImageCache as the size to load at. The static helpers use one
     * size for both.
     */
    private final String url;
    private final int width;
    private final int height;
    /**
     * 0 means none; Android never gives a resource the id 0, so zero works as "unset".
     */
    private int placeholderRes;
    private int errorRes;
    /**
     * When true, even an ImageView gets the image as its background instead of its content.
     */
    private boolean asBackground;
    private Transform transform;

    public ImageLoader(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public static void load(ImageView view, String url, int size, int placeholderRes) {
        if (view == null) {
            return;
        }
        // gameId is passed as null, and the context comes from the view.
        new ImageLoader(url, size, size).setPlaceholder(placeholderRes).load(view.getContext(), null, view);
    }

    public static void loadIcon(ImageView view, String url, int size, int placeholderRes) {
        load(view, url, size, placeholderRes);
    }

    public ImageLoader setPlaceholder(int resId) {
        placeholderRes = resId;
        return this;
    }

    public ImageLoader placeholder(int resId) {
        return setPlaceholder(resId);
    }

    public ImageLoader setDefaultImage(int resId) {
        return setPlaceholder(resId);
    }

    public ImageLoader setErrorImage(int resId) {
        errorRes = resId;
        return this;
    }

    public ImageLoader error(int resId) {
        return setErrorImage(resId);
    }

    public ImageLoader setAsBackground(boolean asBackground) {
        this.asBackground = asBackground;
        return this;
    }

    public ImageLoader transform(Transform transform) {
        this.transform = transform;
        return this;
    }

    public ImageLoader withTransform(Transform transform) {
        return transform(transform);
    }

    public void into(Context context, String gameId, View view) {
        load(context, gameId, view);
    }

    /**
     * gameId names the game (or channel) the image is shown for; it does not change the image. A
     * view that is not an ImageView gets the image as its background.
     */
    public void load(Context context, String gameId, View view) {
        if (view == null) {
            return;
        }
        // The placeholder shows right away, before the url is checked.
        if (placeholderRes != 0) {
            setResource(view, placeholderRes);
        }
        // With no url, the error image is shown if one is set; otherwise the placeholder stays.
        // Nothing is fetched.
        if (TextUtils.isEmpty(url)) {
            if (errorRes != 0) {
                setResource(view, errorRes);
            }
            return;
        }
        // Only the application context goes into the background job, so the job does not hold on
        // to an activity. When no context is given, the view's is used.
        final Context appContext = context != null ? context.getApplicationContext() : view.getContext().getApplicationContext();
        // The weak reference lets a view that is dropped while the image loads be collected,
        // instead of being held by the job.
        final WeakReference<View> viewRef = new WeakReference<View>(view);
        final Handler main = new Handler(Looper.getMainLooper());
        TaskExecutor2.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread. A null return means the image could not be loaded.
                Bitmap bitmap = new ImageCache(appContext).loadBitmap(url, width, height, false, true);
                // The transform also runs on the worker, so a redraw like CircleTransform's stays
                // off the UI thread. It is skipped for a null bitmap.
                if (bitmap != null && transform != null) {
                    bitmap = transform.transform(bitmap);
                }
                final Bitmap result = bitmap;
                // Views may only be changed on the main thread, so the result is posted back
                // there.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        View target = viewRef.get();
                        // The view was collected in the meantime, so there is nothing to update.
                        if (target == null) {
                            return;
                        }
                        if (result != null) {
                            // asBackground, errorRes and transform are read when the work
                            // finishes, so changing them after load still affects that load. A
                            // target that is not an ImageView always gets a background, as in
                            // setResource.
                            if (asBackground || !(target instanceof ImageView)) {
                                target.setBackground(new BitmapDrawable(target.getResources(), result));
                            } else {
                                ((ImageView) target).setImageBitmap(result);
                            }
                        } else if (errorRes != 0) {
                            // A failed load shows the error image if one is set; with none, the
                            // placeholder stays.
                            setResource(target, errorRes);
                        }
                    }
                });
            }
        });
    }

    /**
     * Uses the same target rule as loaded bitmaps, so the placeholder and the result land in the
     * same slot.
     */
    private void setResource(View view, int resId) {
        if (asBackground || !(view instanceof ImageView)) {
            view.setBackgroundResource(resId);
        } else {
            ((ImageView) view).setImageResource(resId);
        }
    }
}
