/*
 * Saves a bitmap to the device's photo album on a new thread named "SaveImageTask". The caller
 * calls setImage() and then start(). The worker inserts the image through MediaStore and then
 * posts the outcome to the main thread, where exactly one of the two callback methods is called.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.netease.mpay.Logger2;

/**
 * Saves a picture (e.g. the network test report) to the photo album of the device.
 */
public class SaveImageTask {
    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    private final Activity activity;
    private final String gameId;
    private final String userId;
    private final String accountName;
    private final Callback callback;
    /**
     * If this is still null when start() runs, the save counts as a failure.
     */
    private Bitmap image;

    public SaveImageTask(Activity activity, String gameId, String userId, String accountName, Callback callback) {
        this.activity = activity;
        this.gameId = gameId;
        this.userId = userId;
        this.accountName = accountName;
        this.callback = callback;
    }

    public SaveImageTask setImage(Bitmap image) {
        this.image = image;
        return this;
    }

    /**
     * Each call starts its own thread. Calling it twice saves the image twice.
     */
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved = false;
                try {
                    // For example, game "g1" saved at 1700000000000 ms gets the title
                    // "g1_1700000000000", so each save has its own title.
                    String title = gameId + "_" + System.currentTimeMillis();
                    // insertImage returns null when it cannot store the image, which counts as a
                    // failure. The description is the account name, or the user id when there is
                    // no name.
                    saved = image != null && MediaStore.Images.Media.insertImage(activity.getContentResolver(), image, title,
                            accountName != null ? accountName : userId) != null;
                } catch (Exception e) {
                    // Any exception is logged and reported as a failure rather than ending the
                    // thread.
                    Logger2.logException(e);
                }
                final boolean ok = saved;
                // The callback runs on the main looper, so it can touch views directly.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        }, "SaveImageTask").start();
    }
}
