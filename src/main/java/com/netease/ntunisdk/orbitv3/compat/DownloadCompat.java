/*
 * Wraps the downloader library's static DownloadManager behind static calls. It passes a Context
 * to DownloadManager.init, returns the current session id, and reads the library version by
 * reflection. extendFunc hands a request string to DownloadManager.process and relays its progress
 * and finish JSON to an optional DownloadListener.
 */
package com.netease.ntunisdk.orbitv3.compat;

import android.content.Context;

import com.dev.downloader.DownloadManager;
import com.dev.downloader.callback.DownloadJobCallback;
import com.dev.downloader.constant.Version;
import com.netease.download.listener.DownloadListener;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class DownloadCompat {

    public static void setContext(Context ctx) {
        DownloadManager.init(ctx);
    }

    public static String getOrbitSessionId() {
        return DownloadManager.getCurrentSessionId();
    }

    public static String getDownloadSDKVersion() {
        // This "0" is returned when the reflective lookup throws, so callers get a string instead
        // of an exception.
        String v = "0";
        try {
            // The field is looked up on Version and made accessible, so a non-public field can
            // still be read. Passing null to get works only for a static field.
            Field valueField = Version.class.getDeclaredField("value");
            valueField.setAccessible(true);
            Object versionObj = valueField.get(null);
            // String.valueOf turns a null field value into the text "null" rather than throwing.
            v = String.valueOf(versionObj);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return v;
    }

    public static void extendFunc(final String str, final DownloadListener mDownloadListener) {
        // The listener is checked on every event, so a null listener is allowed and the events are
        // dropped.
        DownloadManager.process(str, new DownloadJobCallback() {
            @Override
            public void onProgress(JSONObject progress) {
                if (mDownloadListener != null) {
                    mDownloadListener.onProgress(progress);
                }
            }

            @Override
            public void onFinish(JSONObject result) {
                if (mDownloadListener != null) {
                    mDownloadListener.onFinish(result);
                }
            }
        });
    }
}
