/*
 * Wraps the SDK's current login listener so that extra observers also receive each loginDone code.
 * replaceLoginDoneListener reads SdkBase's private loginListener field by reflection. It then
 * installs a wrapper that posts the code to every registered observer on the main looper and calls
 * the original listener directly. Observers join through addObserver, and the static set is shared
 * by all wrappers.
 */
package com.netease.ntunisdk.utils;

import android.os.Handler;
import android.os.Looper;

import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class LoginDoneHandler {

    private static final String TAG = "LoginDoneHandler:";

    /**
     * A set, so adding the same listener twice keeps one entry.
     */
    private static final Set<OnLoginDoneListener> observers = new HashSet<>();

    public static void addObserver(OnLoginDoneListener loginDoneListener) {
        observers.add(loginDoneListener);
    }

    public static void replaceLoginDoneListener() {
        try {
            Field fieldLoginListener = SdkBase.class.getDeclaredField("loginListener");
            fieldLoginListener.setAccessible(true);
            OnLoginDoneListener originLoginListener = (OnLoginDoneListener) fieldLoginListener.get(SdkMgr.getInst());
            // The marker interface stops a wrapper from being wrapped again, so repeated calls
            // change nothing.
            if (originLoginListener instanceof ReplacedLoginDoneListener) {
                // 已经替换过了。
                return;
            }
            // Read once when the wrapper is installed and passed to setLoginListener, with 1 as
            // the default.
            int callerTheadType = SdkMgr.getInst().getPropInt("LOGIN_CALLER_THREAD", 1);

            SdkMgr.getInst().setLoginListener(new ReplacedLoginDoneListener() {

                @Override
                public void loginDone(int code) {
                    UniSdkUtils.d(TAG, "loginDone: code:" + code);
                    // Observers run later on the main thread, while the original listener is
                    // called at once on the calling thread, so their order is not fixed.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Iterator<OnLoginDoneListener> observers = LoginDoneHandler.observers.iterator();
                            while (observers.hasNext()) {
                                OnLoginDoneListener observer = observers.next();
                                observer.loginDone(code);
                            }
                        }
                    });
                    if (originLoginListener != null) {
                        originLoginListener.loginDone(code);
                    }
                }
            }, callerTheadType);
        } catch (NoSuchFieldException noSuchFieldException) {
            UniSdkUtils.d(TAG, "replaceLoginDoneListener: NoSuchFieldException");
        } catch (IllegalAccessException illegalAccessException) {
            UniSdkUtils.d(TAG, "replaceLoginDoneListener: IllegalAccessException");
        }
    }
}
