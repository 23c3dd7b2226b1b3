/*
 * Turns a base64 picture from a web page into a Bitmap and hands it to SaveImageTask, forwarding
 * that task's success or failure to the caller's Callback. setImage must be called before save. A
 * null, empty or undecodable image calls onFailure at once, on the calling thread, and starts no
 * task.
 */
package com.netease.mpay.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.mpay.Logger2;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.login2.SaveImageTask;

/**
 * Saves a picture a web page hands over as base64 (plain or a "data:image/..;base64," URL) to
 * the photo album, through SaveImageTask. The callback runs on the main thread; a picture that
 * does not decode fails at once.
 */
public class ImageSaver {
    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    private final Activity activity;
    private final String gameId;
    private final String userType;
    private final MpayConfig config;
    private final Callback callback;
    /**
     * Null until setImage, which makes save fail.
     */
    private String image;

    public ImageSaver(Activity activity, String gameId, String userType, MpayConfig config, Callback callback) {
        this.activity = activity;
        this.gameId = gameId;
        this.userType = userType;
        this.config = config;
        this.callback = callback;
    }

    public ImageSaver setImage(String base64) {
        this.image = base64;
        return this;
    }

    /**
     * Returns null for empty text, bad base64 or bytes that are not an image.
     */
    static Bitmap decode(String base64) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        int comma = base64.indexOf(',');
        // A header is stripped only when the text starts with data: and has a comma:
        // "data:image/png;base64,xyz" becomes "xyz", while plain base64 is used as is.
        String data = base64.startsWith("data:") && comma >= 0 ? base64.substring(comma + 1) : base64;
        try {
            // Base64.decode throws IllegalArgumentException on bad input, caught below;
            // decodeByteArray returns null for bytes that are no image.
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            Logger2.logException(e);
            return null;
        }
    }

    public void save() {
        Bitmap bitmap = decode(image);
        if (bitmap == null) {
            callback.onFailure();
            return;
        }
        // The task's callbacks only forward to this saver's callback.
        new SaveImageTask(activity, gameId, userType, null, new SaveImageTask.Callback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        }).setImage(bitmap).start();
    }
}
