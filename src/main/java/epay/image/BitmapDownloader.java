/*
 * Downloads images over HTTP and merges concurrent requests for the same URL: load adds the
 * callback to a static per-URL list, and only the first caller for a URL issues a call on the
 * shared OkHttp client. When that call ends, the list is removed and each waiting callback gets
 * onSuccess or onFailed, after the decoded bitmap has been stored in BitmapCache. suppress and
 * stop let one instance mute its own latest callback while other waiters still get results.
 */
package epay.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.netease.epay.okhttp3.Call;
import com.netease.epay.okhttp3.Callback;
import com.netease.epay.okhttp3.OkHttpClient;
import com.netease.epay.okhttp3.Request;
import com.netease.epay.okhttp3.Response;
import com.netease.epay.sdk.base.image.EpayBitmapUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class BitmapDownloader {

    /**
     * Maps a URL to the callbacks waiting on its single in-flight request; an entry exists only
     * from the first load for that URL until its call ends.
     */
    private static Map<String, List<DownloadCallback>> pendingRequests = new Hashtable<>();
    private static OkHttpClient client;
    /**
     * Read together with currentCallback inside the OkHttp callback when the result arrives, not
     * when load ran.
     */
    private boolean suppressCurrent = false;
    private DownloadCallback currentCallback;
    private Call activeCall;

    public BitmapDownloader(Context context) {
        if (client == null) {
            synchronized (BitmapDownloader.class) {
                if (client == null) {
                    client = new OkHttpClient.Builder().retryOnConnectionFailure(true)
                            .connectTimeout(10, TimeUnit.SECONDS).build();
                }
            }
        }
    }

    public void suppress() {
        suppressCurrent = true;
    }

    public void unsuppress() {
        suppressCurrent = false;
    }

    /** Drops the download in flight. */
    public void cancel() {
        if (activeCall != null) {
            // OkHttp reports a cancelled enqueued call through onFailure, so other callbacks
            // waiting on the same URL still receive onFailed.
            activeCall.cancel();
        }
    }

    /** Cancels and silences the current download (the view went away). */
    public void stop() {
        suppress();
        cancel();
    }

    public void load(final String url, final DownloadCallback callback, final ImageSize size) {
        // "https" URLs also pass this prefix test; anything else fails at once without touching
        // pendingRequests.
        if (!url.startsWith("http")) {
            callback.onFailed("FileUrl is not a http url:" + url);
            return;
        }

        currentCallback = callback;

        synchronized (pendingRequests) {
            List<DownloadCallback> cbs = pendingRequests.get(url);
            // A request for this URL is already running, so the callback only joins its list, at
            // most once, and no new call is made; activeCall keeps its previous value.
            if (cbs != null) {
                if (!cbs.contains(callback)) {
                    cbs.add(callback);
                }
                return;
            }
            cbs = Collections.synchronizedList(new ArrayList<DownloadCallback>());
            cbs.add(callback);
            pendingRequests.put(url, cbs);
        }

        Request request = new Request.Builder().url(url).build();
        activeCall = client.newCall(request);
        activeCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // Removing the list before notifying means each waiting callback is told at most
                // once per request, and a later load for the same URL starts a fresh call.
                List<DownloadCallback> cbs = pendingRequests.remove(url);
                if (cbs != null) {
                    for (DownloadCallback cb : cbs) {
                        if (!suppressCurrent || cb != currentCallback) {
                            cb.onFailed(e.getMessage());
                        }
                    }
                    cbs.clear();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    byte[] bytes = response.body().bytes();
                    // The bitmap is decoded at the requested size and cached under a key built
                    // from the URL and that size, so cache lookups must use the same width and
                    // height.
                    Bitmap bitmap = EpayBitmapUtil.getNetImage(bytes, size.width, size.height);
                    if (bitmap != null) {
                        BitmapCache.getInstance().put(
                                EpayBitmapUtil.createImageKey(url, size.width, size.height), bitmap);
                        List<DownloadCallback> cbs = pendingRequests.remove(url);
                        if (cbs != null) {
                            for (DownloadCallback cb : cbs) {
                                if (!suppressCurrent || cb != currentCallback) {
                                    cb.onSuccess(url, bitmap);
                                }
                            }
                            cbs.clear();
                        }
                    } else {
                        // A failed decode goes through the failure path so waiters get onFailed
                        // instead of nothing.
                        onFailure(call, new IOException("Failed to decode bitmap."));
                    }
                } catch (Exception e) {
                    ExceptionUtil.handleException(e, "EP0126");
                    // Any exception in reading, decoding, caching or notifying ends in onFailure;
                    // if the list was already taken, that finds no entry and notifies no one.
                    onFailure(call, new IOException(e.getMessage()));
                }
            }
        });
    }

    public interface DownloadCallback {

        void onSuccess(String fileUrl, Bitmap bitmap);

        void onFailed(String errInfo);
    }
}
