/*
 * Static entry point that holds the process-wide Sentry state and turns caller input into events
 * sent through SentryClient. init must run first: it stores the options and logger, merges the
 * global tags and parses the DSN. A successful parse is the only thing that enables the capture
 * methods. Each capture call checks that the library is enabled, rejects null input with a
 * negative TransportResult code, builds an event or transaction and sends it through a new
 * SentryClient made from the stored options. Transactions are made by startTransaction and sent
 * later by captureTransaction.
 */
package com.netease.epay.lib.sentry;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

/**
 * epay sentry入口
 */
public class EpaySentry {

    static final String TAG = "EpaySentry";

    /**
     * Stays null until a DSN parses, and isEnable treats null as disabled.
     */
    static Dsn sDsn;

    /**
     * Read by every SentryBaseEvent constructor for device and user data, so it must be set before
     * events are built.
     */
    static SentryOptions sOptions;

    static ILogger sLogger;

    /**
     * Global tags copied into each new event; init merges into this shared instance, so tags from
     * repeated init calls add up.
     */
    static SentryTags sTags = new SentryTags();

    /**
     * 初始化
     * @param options 参数配置
     * @param logger 日志输出
     * @param tags 业务相关的tag
     */
    public static void init(SentryOptions options, ILogger logger, SentryTags tags) {
        // The logger and options are stored before the DSN is parsed, so a bad DSN leaves them set
        // but sDsn unassigned.
        sLogger = logger;
        sOptions = options;
        sTags.merge(tags);
        try {
            // A parse failure is only logged; if no DSN has ever parsed, every capture method then
            // returns its "not enable" result.
            sDsn = new Dsn(options.getDsn());
        } catch (Exception e) {
            Logger.e(TAG, "init error: " + e.getMessage());
        }
    }

    /**
     * 上传Event
     * @param event                    事件对象
     */
    public static TransportResult captureEvent(SentryEvent event) {
        if (!isEnable()) {
            Logger.w(TAG, "captureEvent: sentry is not enable");
            // Negative codes mark local rejections: -4 disabled, -5 null event, -6 null message,
            // -7 null throwable.
            return TransportResult.error(-4);
        }
        if (event == null) {
            Logger.w(TAG, "captureEvent: event is null");
            return TransportResult.error(-5);
        }
        // A new client, and through it a new transport, is built for every call.
        return SentryClient.from(sOptions).send(event);
    }

    /**
     * 上传一条给定级别的日志
     * @param message                    日志字符串
     * @param level                        日志级别
     */
    public static TransportResult captureMessage(String message, SentryLevel level) {
        if (!isEnable()) {
            Logger.w(TAG, "captureEvent: sentry is not enable");
            return TransportResult.error(-4);
        }
        if (message == null) {
            Logger.w(TAG, "captureEvent: message is null");
            return TransportResult.error(-6);
        }
        // The message is wrapped in SentryEvent.Message, which is serialized under the "formatted"
        // key.
        SentryEvent sentryEvent = new SentryEvent();
        SentryEvent.Message messageBody = new SentryEvent.Message();
        messageBody.setMessage(message);
        sentryEvent.setMessage(messageBody);
        sentryEvent.setLevel(level);
        return SentryClient.from(sOptions).send(sentryEvent);
    }

    /**
     * 上传一条Exception，日志级别为warning
     * @param throwable                运行时异常
     */
    public static TransportResult captureException(Exception throwable) {
        if (!isEnable()) {
            Logger.w(TAG, "captureEvent: sentry is not enable");
            return TransportResult.error(-4);
        }
        if (throwable == null) {
            Logger.w(TAG, "captureEvent: throwable is null");
            return TransportResult.error(-7);
        }
        SentryEvent sentryEvent = new SentryEvent();
        sentryEvent.setException(throwable);
        sentryEvent.setLevel(SentryLevel.WARNING);
        return SentryClient.from(sOptions).send(sentryEvent);
    }

    /**
     * 创建Transaction
     * @param name                    名字
     * @param op                      类型
     */
    public static SentryTransaction startTransaction(String name, String op) {
        if (!isEnable()) {
            Logger.w(TAG, "startTransaction: sentry is not enable");
            // Callers get null both when disabled and when the name is null, so they must
            // null-check before using the transaction.
            return null;
        }
        if (name == null) {
            Logger.w(TAG, "captureEvent: name is null");
            return null;
        }
        return new SentryTransaction(name, op);
    }

    /**
     * 上传Transaction
     * @param transaction   {@link EpaySentry#startTransaction(String, String)}生成的对象
     */
    public static void captureTransaction(SentryTransaction transaction) {
        if (!isEnable()) {
            Logger.w(TAG, "captureEvent: sentry is not enable");
            return;
        }
        if (transaction == null) {
            Logger.w(TAG, "captureEvent: transaction is null");
            return;
        }
        // The transport result is dropped, so the caller cannot see whether the upload succeeded.
        SentryClient.from(sOptions).send(transaction);
    }

    private static boolean isEnable() {
        return sDsn != null;
    }

    public static void quit() {
    }

    public interface ILogger {
        void e(String tag, String message);
        void w(String tag, String message);
        void i(String tag, String message);
        void d(String tag, String message);
    }

    public static class NoLogger implements ILogger {
        public static final NoLogger INSTANCE = new NoLogger();
        @Override
        public void e(String tag, String message) { }
        @Override
        public void w(String tag, String message) { }
        @Override
        public void i(String tag, String message) { }
        @Override
        public void d(String tag, String message) { }
    }

    public interface ICurrentDateProvider {
        long getCurrentTimeMillis();
    }

    static ILogger getLogger() {
        return sLogger;
    }

    /**
     * 获取一个异常的堆栈信息
     * @param throwable                任意的Exception/Error/Throwable类型
     * @return 堆栈信息字符串
     */
    public static String getStackTrace(Throwable throwable) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Autoflush makes each println inside printStackTrace reach the byte buffer before
        // toString reads it.
        PrintWriter writer = new PrintWriter(outputStream, true);
        throwable.printStackTrace(writer);
        String stackTrace = outputStream.toString();
        // Exceptions from closing in-memory streams are ignored because the trace text is already
        // captured.
        try {
            writer.close();
            outputStream.close();
        } catch (Exception e) {
        }
        return stackTrace;
    }
}
