/*
 * Keeps one single-thread executor per queue name, so items added to the same name run strictly in
 * order while different names run in parallel. addItem wraps a QueueItem in a task that calls
 * request up to leftRetry + 1 times, stopping at the first 2xx body. It then passes that body, or
 * "" after the last failure, together with transParam to the item's callback. Queues are created
 * on first use and kept for the life of the process.
 */
package com.netease.ntunisdk.base.utils;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Named HTTP work queues ("PAY", "UniSDK", ...): each runs its items one after another on its own thread,
 * retries a failed item leftRetry times, then hands the body ("" on failure) to the item's callback.
 */
public final class HTTPQueue {
    private static final String TAG = "UniSDK HTTPQueue";
    private static final int TIMEOUT_MS = 15000;
    /**
     * Guarded by the lock of getInstance; entries are never removed.
     */
    private static final Map<String, HTTPQueue> QUEUES = new HashMap<>();

    private final ExecutorService executor;

    /** One request: method, url, optional body and headers, retries left, and where the answer goes. */
    public static class QueueItem {
        public String method = "GET";
        public String url;
        public boolean bSync;
        /**
         * Extra attempts after the first: 2 means up to three requests, and zero or a negative
         * value means exactly one.
         */
        public int leftRetry;
        /**
         * Handed back unchanged to the callback.
         */
        public String transParam;
        public HTTPCallback callback;
        /**
         * Sent only when the method is POST, encoded as UTF-8.
         */
        private String body;
        /**
         * Set on the connection as given; a key spelled exactly "Content-Type" replaces the JSON
         * default.
         */
        private Map<String, String> headers;

        public void setBody(String body) {
            this.body = body;
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }
    }

    private HTTPQueue(final String name) {
        // One worker thread per queue, named for example "HTTPQueue-PAY" for the "PAY" queue.
        executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "HTTPQueue-" + name));
    }

    /**
     * Synchronized so two threads asking for the same new name get one queue and never two
     * executors.
     */
    public static synchronized HTTPQueue getInstance(String name) {
        HTTPQueue queue = QUEUES.get(name);
        if (queue == null) {
            queue = new HTTPQueue(name);
            QUEUES.put(name, queue);
        }
        return queue;
    }

    public static QueueItem NewQueueItem() {
        return new QueueItem();
    }

    public void addItem(final QueueItem item) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String res = null;
                // A null result means failure, so the loop stops at the first 2xx body. Example:
                // with leftRetry 1, a first 500 answer brings a second try; if that also fails,
                // the callback gets "".
                for (int attempt = 0; attempt <= Math.max(0, item.leftRetry) && res == null; attempt++) {
                    res = request(item);
                }
                if (item.callback != null) {
                    try {
                        // Exceptions from the callback are logged so they do not escape into the
                        // queue's worker thread.
                        item.callback.processResult(res == null ? "" : res, item.transParam);
                    } catch (Exception e) {
                        UniSdkUtils.e(TAG, "callback: " + e);
                    }
                }
            }
        });
    }

    /** The body of a 2xx answer, else null. */
    static String request(QueueItem item) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(item.url).openConnection();
            connection.setRequestMethod(item.method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (item.headers != null) {
                for (Map.Entry<String, String> header : item.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // A body on a non-POST item is never sent.
            if (item.body != null && "POST".equalsIgnoreCase(item.method)) {
                connection.setDoOutput(true);
                // The JSON default is added only when the headers map has no key spelled exactly
                // "Content-Type".
                if (item.headers == null || !item.headers.containsKey("Content-Type")) {
                    connection.setRequestProperty("Content-Type", "application/json");
                }
                OutputStream out = connection.getOutputStream();
                out.write(item.body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Any status outside 200 to 299 returns null, which addItem treats as a failed attempt
            // to retry.
            if (code < 200 || code >= 300) {
                UniSdkUtils.w(TAG, item.url + " answered " + code);
                return null;
            }
            return readAll(connection.getInputStream());
        } catch (Exception e) {
            UniSdkUtils.w(TAG, item.url + " failed: " + e);
            return null;
        } finally {
            // Runs on every path, success or failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads the stream to its end in 4 KB chunks, closes it and decodes the bytes as UTF-8.
     */
    static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
