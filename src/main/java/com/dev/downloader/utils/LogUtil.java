/*
 * Logs tagged messages to logcat and, when file writing is on, appends them with a timestamp to a
 * per-session log file. writeFile posts each message as a -360 message to the logger Worker. There
 * LogMessageHandler formats the message into an Okio buffer, which is opened lazily on the first
 * write, and schedules a -361 flush ten seconds later. init must run first: it picks the folder,
 * names the session file, sets both switches and registers the handler.
 */
package com.dev.downloader.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dev.downloader.DownloadManager;
import com.dev.downloader.thread.Worker;
import com.netease.ntunisdk.okio.BufferedSink;
import com.netease.ntunisdk.okio.Okio;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class LogUtil {

    private static final String TAG = "DlCompact#";

    /**
     * logOpen gates all output; writeFileOpen additionally gates the file path.
     */
    private static boolean logOpen = false;

    private static boolean writeFileOpen = false;
    private static SimpleDateFormat format = null;
    private static BufferedSink sink = null;
    private static File logBaseFolder = null;
    private static File f2Write = null;

    /**
     * Held weakly so the logger does not keep the Context from being collected; setLFOpen reads
     * it.
     */
    private static WeakReference<Context> ref = null;

    private static final String LOG_PREFIX = "[UNISDK ORBIT] ";


    public static void init(Context context) {

        logBaseFolder = context.getExternalCacheDir();
        if (null == logBaseFolder) {
            // When there is no external cache dir, falls back to the orbit3log external files
            // folder. Both lookups can return null, in which case old-file pruning is skipped.
            logBaseFolder = context.getExternalFilesDir("orbit3log");
        }

        // The MMdd_HHmmss stamp makes the session file names sort by start time within a year;
        // setWriteFile relies on this name order when pruning.
        String time = new SimpleDateFormat("MMdd_HHmmss", Locale.US).format(new Date());
        f2Write = new File(logBaseFolder, "orbit3_" + time + ".log");

        // Terminal logging is set before setWriteFile, so writeFileOpen is still false at that
        // point on a first init, and only the two debug flags decide logOpen.
        setTerminalLogOpen(UniBaseUtil.isUniSdkDebugOn() || DownloadManager.debugOpen());

        setWriteFile(context, DownloadManager.debugOpen());

        ref = new WeakReference<Context>(context);

        Worker.registerCallback(Worker.getLoggerInstance(), new LogMessageHandler());
    }

    /**
     * Handles the logger messages: -360 writes one line and -361 emits the buffer. Returning false
     * lets the Handler's own handleMessage run as well.
     */
    private static class LogMessageHandler implements Handler.Callback {
        private boolean flushPending = false;

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -360: // write log
                    // The date format is created on first write and reused. Each line is
                    // timestamp, space, the parts in order, then a newline, e.g. "Info/", module,
                    // ": ", message.
                    if (null == format) {
                        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
                    }
                    sinkMsg(format.format(new Date()));
                    sinkMsg(" ");
                    if (msg.obj instanceof String) {
                        sinkMsg((String)msg.obj);
                    } else if (msg.obj instanceof String[]) {
                        for (String part : (String[])msg.obj) {
                            sinkMsg(part);
                        }
                    }
                    sinkMsg("\n");

                    // At most one flush is queued at a time; writes within the ten-second window
                    // only fill the buffer.
                    if (!flushPending) {
                        flushPending = true;
                        Worker.getLoggerInstance().sendEmptyMessageDelayed(-361, 10L * 1000);
                    }
                    break;

                case -361: // flush log
                    if (null != sink) {
                        try {
                            sink.emit();
                            // flushPending is reset only after a successful emit, so a failed flush
                            // schedules no retry.
                            flushPending = false;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
            return false;
        }
    }

    /**
     * Turning file writing on prunes old session logs: with 9 or more orbit3_*.log files, the
     * names are sorted and all but the last 9 are deleted, so 12 files lose the 3 lowest names.
     * Turning it off drops any queued flush.
     */
    public static void setWriteFile(Context context, boolean open) {
        if (open) {
            if (null != logBaseFolder) {
                File[] files = logBaseFolder.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        String name = file.getName();
                        return (file.isFile() && name.startsWith("orbit3_") && name.endsWith(".log"));
                    }
                });

                if (null != files) {
                    if (files.length >= 9) {
                        Arrays.sort(files, new Comparator<File>() {
                            @Override
                            public int compare(File file, File t1) {
                                return file.getName().compareTo(t1.getName());
                            }
                        });

                        for (int i = 0; i < files.length - 9; ++i) {
                            files[i].delete();
                        }
                    }
                }
            }

        } else {
            Worker.getLoggerInstance().removeMessages(-361);
        }

        writeFileOpen = open;
    }

    private static void setTerminalLogOpen(boolean open) {
        // File writing forces terminal logging on too, because both share the logOpen gate. The
        // value is only recomputed when this method is called.
        logOpen = open || writeFileOpen;
    }

    /**
     * Forces logging on at runtime. File writing is enabled only if the Context given to init is
     * still reachable.
     */
    public static void setLFOpen() {
        setTerminalLogOpen(true);
        if (null != ref && null != ref.get()) {
            setWriteFile(ref.get(), true);
        }
    }

    public static void i(String module, String message) {
        if (logOpen) {
            Log.i(TAG + module, LOG_PREFIX + message);
            writeFile("Info/", module, ": ", message);
        }
    }

    public static void w(String module, String message) {
        if (logOpen) {
            Log.w(TAG + module, LOG_PREFIX + message);
            writeFile("Warning/", module, ": ", message);
        }
    }

    public static void e(String module, String message) {
        if (logOpen) {
            Log.e(TAG + module, LOG_PREFIX + message);
            writeFile("Error/", module, ": ", message);
        }
    }

    /**
     * Passes the parts as a String[] to the logger handler, which writes them in order after the
     * timestamp.
     */
    private static void writeFile(final String... messages) {
        if (!writeFileOpen) {
            return ;
        }

        Message.obtain(
                Worker.getLoggerInstance(),
                -360,
                messages
        ).sendToTarget();
    }

    /**
     * Opens the Okio sink on f2Write at first use; if f2Write is null, nothing is written.
     * IOExceptions are printed and any other Throwable is logged, so a failed write does not
     * escape into the handler.
     */
    private static void sinkMsg(String msg) {
        if (!writeFileOpen) {
            return ;
        }

        try {
            if (null == sink) {
                if (null != f2Write) {
                    sink = Okio.buffer(Okio.sink(f2Write));
                }
            }

            if (null != sink) {
                sink.writeUtf8(msg);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            Log.e(TAG, "" + t);
        }
    }
}
