/*
 * Shows a rounded-corner image downloaded from a URL at the view's own width and height.
 * setImageUrl loads right away if the view already has a size; otherwise it sets
 * isNeedLoadAfterSized so that onLayout loads once a size exists. onAttachedToWindow also retries
 * while nothing has been shown for the current URL. loadingImage first checks the shared
 * BitmapCache. On a miss it shows the placeholder and starts the view's single reusable
 * downloader. Results are posted to the view's handler and applied only if the URL has not changed
 * since.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.image.EpayBitmapUtil;
import com.netease.epay.sdk.base.util.LogUtil;

import epay.image.BitmapCache;
import epay.image.BitmapDownloader;
import epay.image.ImageSize;

/**
 * 圆角网络图片, 需要设定宽高，否则不会加载，方法调用顺序无所谓
 */
public class NetLoadImageView extends RoundCornerImage {
    private BitmapDownloader bitmapDownloader;
    private String imageUrl;
    private int defaultRes;
    /**
     * hasLoadedImage marks that the current URL's bitmap is on screen, so reattaching does not
     * reload it. isNeedLoadAfterSized remembers a load requested before layout gave the view a
     * size.
     */
    private boolean hasLoadedImage = false, isNeedLoadAfterSized;

    public NetLoadImageView(Context context) {
        super(context);
    }

    public NetLoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isSized() {
        return getWidth() > 0 && getHeight() > 0;
    }

    private void loadingImage() {
        if (TextUtils.isEmpty(imageUrl)) {
            loadDefault();
        } else {
            // The key combines the URL with the current size, so one URL shown at 100x100 and at
            // 200x200 gives two separate cache entries.
            String imageKey = EpayBitmapUtil.createImageKey(imageUrl, getWidth(), getHeight());
            Bitmap bitmap = BitmapCache.getInstance().get(imageKey);
            if (bitmap != null) {
                hasLoadedImage = true;
                setImageBitmap(bitmap);
            } else {
                // The placeholder replaces any bitmap left from a previous URL while the download
                // runs.
                loadDefault();
                if (bitmapDownloader == null) {
                    bitmapDownloader = new BitmapDownloader(getContext());
                } else {
                    // The downloader is reused, so the earlier request is cancelled first and an
                    // old URL does not keep loading.
                    bitmapDownloader.cancel();
                }
                bitmapDownloader.load(imageUrl, bitmapDownloadListener, new ImageSize(getWidth(), getHeight()));
            }
        }
    }

    /**
     * 当未加载完毕，或本地不存在图片时，默认展示图片
     */
    public NetLoadImageView defaultRes(int res) {
        defaultRes = res;
        return this;
    }

    public void loadDefault() {
        // Zero means no custom placeholder was set, so the SDK's grey default is used.
        if (defaultRes != 0) {
            setImageResource(defaultRes);
        } else {
            setImageResource(R.drawable.epaysdk_image_defualt_gary);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!hasLoadedImage && !TextUtils.isEmpty(imageUrl) && isSized()) {
            loadingImage();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (bitmapDownloader != null) {
            // A stopped download leaves hasLoadedImage false, so onAttachedToWindow starts the
            // load again later.
            bitmapDownloader.stop();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (isNeedLoadAfterSized && isSized()) {
            // The flag is cleared before loading so that later layout passes do not start the same
            // load again.
            isNeedLoadAfterSized = false;
            loadingImage();
        }
    }

    public NetLoadImageView setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        // The reset lets a reattach load the new URL even if an older image had been shown.
        hasLoadedImage = false;
        if (getWidth() > 0 && getHeight() > 0) {
            loadingImage();
        } else {
            isNeedLoadAfterSized = true;
        }
        return this;
    }

    BitmapDownloader.DownloadCallback bitmapDownloadListener = new BitmapDownloader.DownloadCallback() {
        @Override
        public void onSuccess(final String url, final Bitmap bitmap) {
            // getHandler returns null while the view is detached, so the result is dropped;
            // hasLoadedImage stays false and the next attach reloads.
            if (getHandler() == null) {
                return;
            }
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The URL check discards a result for a URL that a later setImageUrl call has
                    // replaced.
                    if (bitmap != null && TextUtils.equals(url, imageUrl)) {
                        hasLoadedImage = true;
                        setImageBitmap(bitmap);
                    }
                }
            });
        }

        @Override
        public void onFailed(String e) {
            LogUtil.e("image load failed:" + e);
        }
    };
}
