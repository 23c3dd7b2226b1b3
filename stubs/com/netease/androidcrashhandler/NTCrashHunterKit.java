/*
 * Stand-in for the crash SDK (com.netease.androidcrashhandler.NTCrashHunterKit). Keeps the params and
 * conditions it is given and calls the crash callbacks on an uncaught Java exception, then hands the
 * exception on. It has no crash service to send to: postFile sends nothing and answers false.
 */
package com.netease.androidcrashhandler;

import android.content.Context;
import android.util.Log;

import com.netease.androidcrashhandler.callback.IPrePostCallBack;
import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;
import com.netease.androidcrashhandler.other.NTAssociatedFile;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps params and conditions in insertion-ordered maps that nothing here reads; startHuntingCrash
 * installs its handler only once, running the Java crash callback, then the pre-post callback,
 * then the handler it replaced.
 */
public class NTCrashHunterKit {
    private static final String TAG = "NTCrashHunterKit";
    private static final NTCrashHunterKit INSTANCE = new NTCrashHunterKit();

    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> conditions = new LinkedHashMap<>();
    private JavaCrashCallBack javaCrashCallBack;
    private IPrePostCallBack prePostCallBack;
    private boolean hunting;

    public static NTCrashHunterKit sharedKit() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    public void setJavaCrashCallBack(JavaCrashCallBack callBack) {
        javaCrashCallBack = callBack;
    }

    public void setIPrePostCallBack(IPrePostCallBack callBack) {
        prePostCallBack = callBack;
    }

    public synchronized void startHuntingCrash() {
        if (hunting) {
            return;
        }
        hunting = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                if (javaCrashCallBack != null) {
                    javaCrashCallBack.crashCallBack(e);
                }
                if (prePostCallBack != null) {
                    prePostCallBack.prePostHandle();
                }
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    public void safelyBindCondition(String key, String value) {
        conditions.put(key, value);
    }

    /**
     * The value is ignored: removal goes by key alone.
     */
    public void safelyUnbindCondition(String key, String value) {
        conditions.remove(key);
    }

    public NTAssociatedFile initWithFile(String name, String content, String extra) {
        return new NTAssociatedFile(name, content);
    }

    public NTAssociatedFile initWithFile(String name, String content, String extra1, String extra2) {
        return new NTAssociatedFile(name, content);
    }

    public boolean postFile(NTAssociatedFile file, String extra, String type) {
        Log.w(TAG, "no crash service: " + (file == null ? null : file.getName()) + " not sent");
        return false;
    }
}
