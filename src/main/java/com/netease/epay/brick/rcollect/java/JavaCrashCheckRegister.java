/*
 * Captures uncaught Java exceptions by installing itself as the default handler. Each stack trace
 * goes to onEvent with the Throwable as the scene, and then the exception goes to the handler that
 * was there before.
 */
package com.netease.epay.brick.rcollect.java;

import android.content.Context;

import com.netease.epay.brick.rcollect.AbsRegister;
import com.netease.epay.brick.rcollect.IAnalyzer;
import com.netease.epay.brick.rcollect.IDisposer;
import com.netease.epay.brick.rcollect.utils.LogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

public class JavaCrashCheckRegister extends AbsRegister implements Thread.UncaughtExceptionHandler {

    /**
     * Handler that was active before this one, restored by unRegister and called after each
     * report.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = null;

    @Override
    public void register(Context context, IAnalyzer analyzer, IDisposer disposer) {
        super.register(context, analyzer, disposer);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // If this object is already the default handler, the earlier saved handler is kept,
        // because saving this object would make it delegate to itself.
        if (equals(handler)) {
            LogUtil.i("UncaughtExceptionHandler is JavaCrashCheckRegister");
            //防止被自己hook
            return;
        }
        defaultHandler = handler;
        try {
            Thread.setDefaultUncaughtExceptionHandler(this);
        } catch (Exception e) {
            LogUtil.e("setDefaultUncaughtExceptionHandler failed", e);
        }

    }

    @Override
    public void unRegister() {
        // Restores the old handler only while this object is still the default, so a handler
        // installed later by other code is not overwritten.
        if (!equals(Thread.getDefaultUncaughtExceptionHandler())) {
            LogUtil.i("thread default handler has resetted");
            return;
        }
        try {
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        //handle此异常
        try {
            // Errors while reporting are logged and swallowed, so the previous handler is still
            // reached.
            handleException(thread, ex);
        } catch (Exception e) {
            LogUtil.e("handleException failed", e);
        }

        // Delegating keeps the platform's normal crash behaviour. When no previous handler
        // existed, the report is the only action taken.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }

    }

    private void handleException(Thread thread, Throwable ex) {
        try {
            onEvent(getStackTrace(ex), ex);
        } catch (Exception e1) {
            LogUtil.e(e1);
        }
    }

    /**
     * Writes the full trace, including causes, into a string via a PrintWriter.
     */
    private String getStackTrace(Throwable th) {
        StringWriter sw = new StringWriter();
        th.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }


}
