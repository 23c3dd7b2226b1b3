/*
 * Hooks the main Looper's message logging to learn when each main-thread message starts and
 * finishes dispatching. It starts and cancels BlockMonitor sampling at those points and passes
 * every line on to the printer that was installed before.
 */
package com.netease.epay.brick.monitor;

import android.os.Looper;
import android.util.Printer;

public class BlockDetectPrinter implements Printer {

    private Printer mOriginPrinter;

    private static final String START = ">>>>> Dispatching";
    private static final String END = "<<<<< Finished";

    private static final BlockDetectPrinter instance = new BlockDetectPrinter();

    public static BlockDetectPrinter getInstance() {
        return instance;
    }

    public void start() {
        Printer mLogging = (Printer) ReflectHelper.reflectField(Looper.getMainLooper(), "mLogging");
        // Returning early when this printer is already installed keeps mOriginPrinter from
        // pointing at itself, which would make println recurse forever.
        if (equals(mLogging)) {
            return;
        }
        mOriginPrinter = mLogging;
        Looper.getMainLooper().setMessageLogging(this);
    }

    public void stop() {
        Printer mLogging = (Printer) ReflectHelper.reflectField(Looper.getMainLooper(), "mLogging");
        // Restores the old printer only while this one is still installed, so a printer set by
        // other code afterwards stays in place.
        if (!equals(mLogging)) {
            return;
        }
        Looper.getMainLooper().setMessageLogging(mOriginPrinter);
    }

    @Override
    public void println(String x) {
        //通过Looper打印的日志，判断消息处理的开始与结束
        if (x.startsWith(START)) {
            BlockMonitor.getInstance().startMonitor();
        }

        if (x.startsWith(END)) {
            BlockMonitor.getInstance().removeMonitor();
        }

        if (mOriginPrinter != null) {
            mOriginPrinter.println(x);
        }
    }

}
