/*
 * Passed from Cache.intercept to the response objects and filled once by Cache.deliver on a pool
 * thread. Each latch starts at one, and deliver opens all three together after setting the
 * references.
 */
package ren.yale.android.cachewebviewlib;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The holder an asynchronous fetch fills for MyWebResourceInputStream and MyWebResourceResponse:
 * the stream, the headers and the response as they arrive, each announced by its latch. url is
 * the resource's URL, whose size prefix the stream reports as available.
 */
class Com {
    final CountDownLatch haveData = new CountDownLatch(1);
    final CountDownLatch haveStatus = new CountDownLatch(1);
    final CountDownLatch haveHeaders = new CountDownLatch(1);
    final AtomicReference<InputStream> inputStreamRef = new AtomicReference<InputStream>();
    final AtomicReference<Map<String, String>> headersRef = new AtomicReference<Map<String, String>>();
    /**
     * Typed as Object. Cache puts the HttpURLConnection of a direct fetch here, and it stays unset
     * when a Fetcher supplied the body.
     */
    final AtomicReference<Object> response = new AtomicReference<Object>();
    String url;

    Com(String url) {
        this.url = url;
    }
}
