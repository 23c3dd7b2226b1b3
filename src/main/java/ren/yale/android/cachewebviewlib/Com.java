package ren.yale.android.cachewebviewlib;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * What a fetch running in the background hands to the WebView's response: the body stream, the
 * headers and the connection, each announced by its latch once set.
 */
class Com {
    final CountDownLatch haveData = new CountDownLatch(1);
    final CountDownLatch haveStatus = new CountDownLatch(1);
    final CountDownLatch haveHeaders = new CountDownLatch(1);
    final AtomicReference<InputStream> inputStreamRef = new AtomicReference<InputStream>();
    final AtomicReference<Map<String, String>> headersRef = new AtomicReference<Map<String, String>>();
    final AtomicReference<HttpURLConnection> response = new AtomicReference<HttpURLConnection>();
    String url;

    Com(String url) {
        this.url = url;
    }
}
