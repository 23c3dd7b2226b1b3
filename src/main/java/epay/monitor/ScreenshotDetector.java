/*
 * Watches the device's image MediaStore tables to spot new screenshots and tells a listener about
 * each one once. start registers observers on the internal and external image URIs; each change
 * makes the detector read the newest image row, test its path for screenshot keywords and its
 * capture time against the start time, and skip paths already reported. stop unregisters both
 * observers and resets the start time and history, so start must run again before anything is
 * detected.
 */
package epay.monitor;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class ScreenshotDetector {

    private static final String[] PROJECTION_SIMPLE = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN};

    // From SDK 16 on, the width and height of the image are queried as well.
    private static final String[] PROJECTION_SIZE = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};

    // The keyword uses lowercase matching
    private static final String[] SCREENSHOT_KEYWORDS = new String[]{
            "截屏", "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap"
    };

    private Context context;
    private ScreenshotListener listener;

    private MediaChangeObserver internalObserver;
    private MediaChangeObserver externalObserver;
    private long registeredAt;
    /**
     * Paths already passed to the listener, oldest first, capped by isRecentlyReported; both
     * observers share it and are built with the handler given to start, where their onChange calls
     * arrive when that handler is non-null.
     */
    private final List<String> recentPaths = new ArrayList<>();

    public static ScreenshotDetector create(Context context) {
        return new ScreenshotDetector(context);
    }

    private
    ScreenshotDetector(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("The context must not be null.");
        }
        this.context = context;
    }

    public void start(final Handler handler) {
        recentPaths.clear();
        // Capture times before this moment are rejected, so images already in the gallery before
        // start never count.
        registeredAt = System.currentTimeMillis();
        internalObserver = new MediaChangeObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, handler);
        externalObserver = new MediaChangeObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, handler);
        // The second argument is false, so only notifications for exactly these table URIs or
        // their ancestors reach the observers.
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, false, internalObserver);
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, externalObserver);
    }

    public void stop() {

        // Unregister contentObserver
        if (internalObserver != null) {
            // A failure while unregistering is reported but does not stop the other observer or
            // the reset below; the field is cleared either way, so a repeated stop skips it.
            try {
                context.getContentResolver().unregisterContentObserver(internalObserver);
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP0170");
            } finally {
                internalObserver = null;
            }
        }
        if (externalObserver != null) {
            try {
                context.getContentResolver().unregisterContentObserver(externalObserver);
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP0171");
            } finally {
                externalObserver = null;
            }
        }

        registeredAt = 0;
        recentPaths.clear();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Callback method of screenshot event
    ///////////////////////////////////////////////////////////////////////////
    public void setListener(ScreenshotListener listener) {
        this.listener = listener;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Listening for new media
    ///////////////////////////////////////////////////////////////////////////
    private class MediaChangeObserver extends ContentObserver {

        private Uri uri;

        public MediaChangeObserver(Uri uri, Handler handler) {
            super(handler);
            this.uri = uri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Each observer passes its own table URI, so a change in either table queries only
            // that table.
            handleMediaChange(uri);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Processing media update
    ///////////////////////////////////////////////////////////////////////////
    private void handleMediaChange(Uri uri) {
        if (context == null) {
            LogUtil.d("handleMediaContentChange:context is null");
            return;
        }

        // Without storage read permission the change is ignored rather than queried.
        if (!PermissionUtils.hasSelfPermissions(context, "android.permission.READ_EXTERNAL_STORAGE")) {
            LogUtil.d("no permission:read screenshot uri");
            return;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    Build.VERSION.SDK_INT < 16 ? PROJECTION_SIMPLE : PROJECTION_SIZE,
                    null, null, "date_added desc limit 1");
            if (cursor == null) {
                LogUtil.d("Deviant logic.");
                return;
            }
            if (!cursor.moveToFirst()) {
                LogUtil.d("Cursor no data.");
                return;
            }

            int dataIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            int dateTakenIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);

            String data = cursor.getString(dataIndex);
            long dateTaken = cursor.getLong(dateTakenIndex);

            notifyIfScreenshot(data, dateTaken);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0172");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Determine whether it is a screenshot
    ///////////////////////////////////////////////////////////////////////////
    private boolean isScreenshot(String path, long dateTaken) {
        // The image must be taken after start and within the last 10 seconds
        if (dateTaken < registeredAt || (System.currentTimeMillis() - dateTaken) > 10 * 1000L) {
            // For example, with start at t=1,000 ms and an image taken at t=9,000, a check at
            // t=15,000 sees it 6,000 ms old and goes on; at t=20,000 it is 11,000 ms old and
            // rejected.
            return false;
        }
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Lowercasing lets paths such as "Screenshot_1.png" match; a keyword anywhere in the full
        // path, folder names included, counts.
        path = path.toLowerCase();
        for (String keyword : SCREENSHOT_KEYWORDS) {
            if (path.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Prevent duplicate reporting
    ///////////////////////////////////////////////////////////////////////////
    private boolean isRecentlyReported(String path) {
        if (recentPaths.contains(path)) {
            return true;
        }
        // When 20 paths are stored, the five oldest are dropped before adding, leaving 16; a path
        // dropped this way can be reported again.
        if (recentPaths.size() >= 20) {
            for (int i = 0; i < 5; i++) {
                recentPaths.remove(0);
            }
        }
        recentPaths.add(path);
        return false;
    }

    private void notifyIfScreenshot(String path, long dateTaken) {
        if (isScreenshot(path, dateTaken)) {
            LogUtil.d("ScreenShot: path = " + path + "; date = " +
                    dateTaken);
            // The path is recorded only when a listener is set, because the check short-circuits,
            // so screenshots seen with no listener can still be reported after one is added.
            if (listener != null && !isRecentlyReported(path)) {
                listener.onScreenshot(path);
            }
        } else {
            LogUtil.d(
                    "Media content changed, but not screenshot: path = " + path +
                            "; date = " + dateTaken);
        }
    }

    public interface ScreenshotListener {
        void onScreenshot(String path);
    }
}
