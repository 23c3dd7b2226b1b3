/*
 * intercept runs on the WebView's calling thread and does not wait for the network. It either
 * answers from disk at once or returns a MyWebResourceResponse whose stream waits on a Com holder
 * while one of four pool threads fetches the body. deliver is the single point that fills the
 * holder and releases its latches, whether or not the fetch succeeded, and it also decides what is
 * written to disk. store and trim share the instance lock, so writes and evictions never
 * interleave. A cache hit refreshes the file's modified time, which makes trim drop the least
 * recently served files first.
 */
package ren.yale.android.cachewebviewlib;

import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import ren.yale.android.cachewebviewlib.utils.MD5Utils;

/**
 * Disk cache for the game's resource files, fed from the WebView's requests. A resource is a GET
 * of a file whose name starts with its size ("2048_a.js", see MyWebResourceInputStream.getSizeByUrl)
 * or whose URL starts with one of the non-check prefixes. A cached copy is served when it exists
 * and, while the size check is on, has the size its name gives (non-check URLs skip that check);
 * anything else is fetched (through the Fetcher when one is set, else over HTTP), stored when it
 * passes the same check, and handed to the WebView as it arrives. When the files pass maxSize the
 * oldest are dropped.
 */
public class Cache {
    /** Fetches a URL in the background and reports the body, or null when it could not. */
    public interface Fetcher {
        interface Result {
            void done(InputStream stream);
        }

        void fetch(String url, Result result);
    }

    /**
     * Static, so switching the size check affects every Cache instance at once, including files
     * already on disk when they are next served.
     */
    private static volatile boolean checkSize = true;

    private final File dir;
    /**
     * Not final, because setMaxSize changes it and trims straight away.
     */
    private long maxSize;
    /**
     * Replaced as a whole list rather than edited, and volatile so request threads see a new list
     * without locking.
     */
    private volatile List<String> nonCheckUrls = Arrays.asList(new String[0]);
    private Fetcher fetcher;
    /**
     * totalCount counts every intercepted resource request, while cacheCount counts only those
     * answered from disk; their ratio is the hit rate.
     */
    private final AtomicInteger totalCount = new AtomicInteger();
    private final AtomicInteger cacheCount = new AtomicInteger();
    /**
     * At most four fetches run at once. Further resource requests queue, and their streams wait
     * until a thread is free.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(4);

    public Cache(File dir, long maxSize) {
        this.dir = dir;
        this.maxSize = maxSize;
        // The mkdirs result is not checked. If the directory cannot be made, listFiles returns
        // null and both clear and trim do nothing.
        dir.mkdirs();
    }

    public static void setCheckSize(boolean enable) {
        checkSize = enable;
    }

    public void setMaxSize(long bytes) {
        maxSize = bytes;
        trim();
    }

    public void setNonCheckUrls(String[] urls) {
        // The array is copied, so later changes to the caller's array do not change which URLs
        // skip the size check.
        nonCheckUrls = Arrays.asList(urls.clone());
    }

    public void setFetcher(Fetcher fetcher) {
        this.fetcher = fetcher;
    }

    public int getTotalRequestCount() {
        return totalCount.get();
    }

    public int getCacheRequestCount() {
        return cacheCount.get();
    }

    public void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    public boolean remove(String url) {
        // Removal goes by the URL without its query, so it drops the one file shared by every
        // query variant of that URL.
        return fileOf(url).delete();
    }

    private boolean isNonCheck(String url) {
        for (String prefix : nonCheckUrls) {
            if (url.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private boolean isResource(String url) {
        return MyWebResourceInputStream.getSizeByUrl(stripQuery(url)) > 0 || isNonCheck(url);
    }

    private boolean sizeOk(String url, long length) {
        if (!checkSize || isNonCheck(url)) {
            return true;
        }
        // Example: "2048_a.js" is stored or served only at exactly 2048 bytes. A 2047-byte body is
        // still handed to the page, but it is not stored.
        return MyWebResourceInputStream.getSizeByUrl(stripQuery(url)) == length;
    }

    private static String stripQuery(String url) {
        int q = url.indexOf('?');
        return q < 0 ? url : url.substring(0, q);
    }

    File fileOf(String url) {
        // The file name is the MD5 hex of the URL minus its query. As a result, "a.js?v=1" and
        // "a.js?v=2" share one file, and a new query alone never forces a refetch.
        return new File(dir, MD5Utils.getMD5(stripQuery(url)));
    }

    /** The response for a resource request, or null to let the WebView load it itself. */
    public WebResourceResponse intercept(String method, final String url) {
        // Only http(s) GETs of resources are handled here. Everything else, including POSTs and
        // non-http schemes, goes to the WebView's own loader.
        if (!"GET".equalsIgnoreCase(method) || !(url.startsWith("http://") || url.startsWith("https://"))
                || !isResource(url)) {
            return null;
        }
        totalCount.incrementAndGet();
        String mime = mimeOf(url);
        File cached = fileOf(url);
        // A file with the wrong length is not served. It is fetched again, and store overwrites it
        // when the new body passes.
        if (cached.isFile() && sizeOk(url, cached.length())) {
            try {
                cacheCount.incrementAndGet();
                // trim sorts by modified time, oldest first, so touching the time here moves a
                // served file to the back of the eviction order.
                cached.setLastModified(System.currentTimeMillis());
                return new WebResourceResponse(mime, "UTF-8", 200, "OK", corsHeaders(),
                        new FileInputStream(cached));
            } catch (IOException e) {
                // Opening failed, so the hit is taken back and the request falls through to a
                // fetch as if nothing were cached.
                cacheCount.decrementAndGet();
            }
        }
        final Com holder = new Com(url);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                // fetcher is read on the pool thread when the task runs. A setFetcher call between
                // intercept and run therefore changes which path this request takes.
                if (fetcher != null) {
                    fetcher.fetch(url, new Fetcher.Result() {
                        @Override
                        public void done(InputStream stream) {
                            if (stream == null) {
                                // A Fetcher that gives up with null falls back to a direct HTTP
                                // fetch.
                                fetchHttp(holder);
                            } else {
                                // With no connection, deliver adds no Content-Type header. If
                                // reading fails, readAll yields null and the page gets an empty
                                // body.
                                deliver(holder, readAll(stream), null);
                            }
                        }
                    });
                } else {
                    fetchHttp(holder);
                }
            }
        });
        // Returned before the body exists; the stream and the response wait on the holder's
        // latches.
        return new MyWebResourceResponse(mime, "UTF-8", new MyWebResourceInputStream(holder), holder);
    }

    private void fetchHttp(Com holder) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(holder.url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            // Stored before the status is read, so whoever holds the Com can reach the live
            // connection while it is still in use.
            holder.response.set(conn);
            int code = conn.getResponseCode();
            if (code == 200) {
                // Delivered inside the try so that deliver can still read the content type before
                // finally disconnects.
                deliver(holder, readAll(conn.getInputStream()), conn);
                return;
            }
        } catch (IOException e) {
            // delivered empty below
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Non-200 statuses and IO errors both end here with an empty body. The latches must still
        // be released, or anything waiting on them would stay blocked.
        deliver(holder, null, null);
    }

    private void deliver(Com holder, byte[] body, HttpURLConnection conn) {
        // A new map is built every time so that the Content-Type put below cannot leak into other
        // responses.
        Map<String, String> headers = corsHeaders();
        if (conn != null && conn.getContentType() != null) {
            headers.put("Content-Type", conn.getContentType());
        }
        // Only bodies that pass the size check are stored. An empty but successfully read body of
        // a non-check URL is stored too, because those URLs skip the check.
        if (body != null && sizeOk(holder.url, body.length)) {
            store(holder.url, body);
        }
        // Both references are set before any latch opens, so a thread released by a latch always
        // sees them.
        holder.headersRef.set(headers);
        // A null body becomes an empty stream, so readers reach end of data instead of meeting a
        // null.
        holder.inputStreamRef.set(new ByteArrayInputStream(body == null ? new byte[0] : body));
        holder.haveStatus.countDown();
        holder.haveHeaders.countDown();
        holder.haveData.countDown();
    }

    private synchronized void store(String url, byte[] body) {
        File target = fileOf(url);
        // Writing to a side file and then renaming it means an IO error never leaves a
        // half-written file under the real name for a later intercept to serve.
        File tmp = new File(dir, target.getName() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(body);
        } catch (IOException e) {
            tmp.delete();
            return;
        }
        if (!tmp.renameTo(target)) {
            tmp.delete();
            return;
        }
        // Trimming after each store brings the directory back under maxSize before the next write.
        trim();
    }

    private synchronized void trim() {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        // Example with maxSize 100: files of 60, 50 and 30 bytes total 140, so trimming starts.
        if (total <= maxSize) {
            return;
        }
        // Sorted oldest first. If the 60-byte file is oldest, deleting it leaves 80 and the loop
        // stops, keeping the 50- and 30-byte files.
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (File f : files) {
            if (total <= maxSize) {
                break;
            }
            total -= f.length();
            // A single new file larger than maxSize is deleted too, once every older file is gone.
            f.delete();
        }
    }

    private static byte[] readAll(InputStream in) {
        // try-with-resources closes the given stream whether reading ends normally or fails.
        try (InputStream s = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[16384];
            int n;
            // read returns -1 at the end, and with a 16 KB buffer it never returns 0, so the loop
            // ends only at end of data.
            while ((n = s.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            // A read error returns null rather than a partial body, so a broken transfer is never
            // stored.
            return null;
        }
    }

    private static Map<String, String> corsHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Access-Control-Allow-Origin", "*");
        return headers;
    }

    private static String mimeOf(String url) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(stripQuery(url));
        String mime = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        // Used when MimeTypeMap has no type for the extension. Unknown extensions and paths
        // without one become application/octet-stream.
        if (mime == null) {
            if ("js".equalsIgnoreCase(ext)) {
                return "application/javascript";
            }
            if ("json".equalsIgnoreCase(ext)) {
                return "application/json";
            }
            return "application/octet-stream";
        }
        return mime;
    }
}
