/*
 * Routes log messages to an app-supplied AppPrinter on a dedicated background thread, with some
 * overloads also writing to logcat. printMsg drops messages until setMsgLogging has created the
 * HandlerThread and its Handler. After that, each message is posted to that thread and printed if
 * a printer is still set when it runs. clearMsgLogging tears this down, after which messages are
 * dropped again. Helpers split long text into numbered segments and prefix error text with the
 * caller's file and line.
 */
package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.netease.epay.sdk.base.qconfig.SdkDebugConfig;

public class LogUtil {

    public static String defaultTag = "epaySdk_android7.12.11";

    /**
     * printMsg uses this as its on/off switch; it is set by setMsgLogging and nulled by the task
     * clearMsgLogging posts.
     */
    private static Handler sProxyHandler;
    private static HandlerThread sProxyThead;

    /**
     * Read on the log thread when each posted message runs, so replacing or clearing it also
     * affects messages already queued.
     */
    private static AppPrinter sLogging;

    // dMax 分段打印时每段的最大长度
    public static int _charLimit = 2000;

    // log分段打印
    public static int dMax(String tag, String msg) {
        //小于分段的长度，直接输出，无需分段
        if (msg.length() < _charLimit) {
            // Short messages go out as one debug line with the tag on its own first line.
            d(defaultTag, tag + "\n" + msg);
        } else {
            int i = 0;

            //用于输出分段的log信息
            int j = msg.length() / _charLimit;
            // Example with _charLimit 2000 and a 4500-character message: j = 2, so three segments
            // print. [0/2] covers chars 0–2000 and [1/2] covers 2000–4000. [2/2] takes the rest
            // from 4000 through the substring(start) branch, because 6000 >= 4500.
            while (i <= j) {
                String logi = tag + " [" + i + "/" + j + "]";

                if (_charLimit * (i + 1) >= msg.length()) {
                    d(defaultTag, logi + "\n" + msg.substring(_charLimit * i));

                } else {
                    d(defaultTag, logi + "\n" + msg.substring(_charLimit * i, _charLimit * (i + 1)));

                }
                i++;
            }

        }
        // Returns 1 however many segments were printed.
        return 1;
    }

    public interface AppPrinter {

        void println(int priority, String tag, String message);
    }

    public static void clearMsgLogging() {
        if (sProxyHandler != null) {
            // Resetting the fields inside a posted task lets messages queued earlier still reach
            // the printer before it is cleared.
            sProxyHandler.post(new Runnable() {

                @Override
                public void run() {
                    sProxyHandler = null;
                    sLogging = null;
                }
            });
        }

        if (sProxyThead != null && sProxyThead.isAlive()) {
            // quitSafely still delivers messages already due, including the reset posted above,
            // then stops the looper, and later posts are refused by the Handler. Nulling the
            // thread lets setMsgLogging start a new one.
            sProxyThead.quitSafely();

            sProxyThead = null;
        }
    }

    public static void d(String msg) {
        d(defaultTag, msg);
    }

    /**
     * 开启调试日志时同时输出到系统日志
     */
    public static void debug(String msg) {
        // Logcat output depends on the debug config, but the message always goes to the printer
        // path via d as well.
        if (SdkDebugConfig.query().enableLog) {
            Log.d(defaultTag, msg);
        }
        d(msg);
    }

    public static void e(String msg, Throwable tr) {
        // Always written to logcat with the caller's location prepended; the printer gets the
        // plain message followed by the stack trace text.
        Log.e(defaultTag, getTargetStackTraceElement(msg), tr);
        printMsg(Log.ERROR, defaultTag, msg + "\n" + Log.getStackTraceString(tr));
    }

    /**
     * 输出日志时显示调用log所在文件以及行号，格式
     * "(TestActivity.java:80):info"
     */
    private static String getTargetStackTraceElement(String info) {
        // The trace starts with frames outside LogUtil, such as getStackTrace itself, so enter
        // turns true only once a LogUtil frame is seen. The first non-LogUtil frame after it is
        // the caller. If no such frame exists, info is returned unchanged.
        StackTraceElement[] array = Thread.currentThread().getStackTrace();
        StackTraceElement target = null;
        boolean enter = false;
        for (StackTraceElement element : array) {
            boolean thisMethod = element.getClassName().equals(LogUtil.class.getName());
            if (enter && !thisMethod) {
                target = element;
                break;
            }
            enter = thisMethod;
        }
        if (target == null) {
            return info;
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("(").append(target.getFileName()).append(":").append(target.getLineNumber()).append(")").append(":");
            builder.append(info);
            return builder.toString();
        }
    }

    public static void i(String msg) {
        printMsg(Log.INFO, defaultTag, msg);
    }

    private static void printMsg(final int priority, final String tag, final String msg) {
        // Skips null or empty messages as well as everything logged before setMsgLogging.
        if (sProxyHandler == null || TextUtils.isEmpty(msg)) {
            return;
        }
        try {
            sProxyHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (sLogging != null) {
                        sLogging.println(priority, tag, msg);
                    }
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP01C4");
        }
    }

    public static void setMsgLogging(Context context, AppPrinter appLogging) {
        // The printer and thread are installed only when one of the AppUtils checks passes;
        // otherwise the call changes nothing.
        if (AppUtils.isEpayApp(context) || AppUtils.isEpaySDK(context)) {
            sLogging = appLogging;
            // The thread is created once; later calls only swap the printer.
            if (sProxyThead == null) {
                sProxyThead = new HandlerThread("LogProxyThread");
                sProxyThead.start();
                sProxyHandler = new Handler(sProxyThead.getLooper());
            }
        }
    }

    public static void v(String msg) {
        printMsg(Log.VERBOSE, defaultTag, msg);
    }

    public static void w(String tag, String msg) {
        printMsg(Log.WARN, tag, msg);
    }

    public static void d(String tag, String msg) {
        printMsg(Log.DEBUG, tag, msg);
    }

    public static void i(String format, Object... objects) {
        // A null argument array logs nothing; the other format overloads behave the same.
        if (objects != null) {
            i(String.format(format, objects));
        }
    }

    public static void v(String format, Object... objects) {
        if (objects != null) {
            v(String.format(format, objects));
        }
    }

    public static void w(String tag, String format, Object... objects) {
        if (objects != null) {
            w(tag, String.format(format, objects));
        }
    }

    public static void e(String msg) {
        // Goes to logcat and to the printer, and the caller location is computed separately for
        // each.
        Log.e(defaultTag, getTargetStackTraceElement(msg));
        printMsg(Log.ERROR, defaultTag, getTargetStackTraceElement(msg));
    }

    public static void e(String tag, String msg) {
        // Printer only, no logcat, with the tag prefixed by sdk_.
        printMsg(Log.ERROR, "sdk_" + tag, getTargetStackTraceElement(msg));
    }

    public static void e(String tag, String format, Object... objects) {
        if (objects != null) {
            e(tag, String.format(format, objects));
        }
    }
}
