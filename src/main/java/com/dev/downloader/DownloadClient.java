/*
 * Hands out shared OkHttp clients for downloads and config fetches, all derived from one lazily
 * built root client. getClient rebuilds the root when there is none or the cache option changed,
 * raises the dispatcher's per-host limit to the job's thread count, and caches one derived client
 * per connect/read timeout pair. getBackupClient derives from getClient's result and caches one
 * client per retry mode, each with a fresh connection pool. destroy empties every cache, so the
 * next getClient call builds a new root, and all cached clients derive from the current root.
 * Every public method is synchronized on the class, which guards the static fields.
 */
package com.dev.downloader;

import com.dev.downloader.interceptor.HeaderInterceptor;
import com.dev.downloader.interceptor.NetworkCheckInterceptor;
import com.dev.downloader.interceptor.OrbitClientBackupDns;
import com.dev.downloader.interceptor.OrbitClientDns;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.GlobalOptions;
import com.dev.downloader.thread.Worker;
import com.dev.downloader.utils.Untitles;
import com.netease.ntunisdk.okhttp3.ConnectionPool;
import com.netease.ntunisdk.okhttp3.Dispatcher;
import com.netease.ntunisdk.okhttp3.OkHttpClient;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The HTTP clients of the downloader. One root client holds the dispatcher (download threads),
 * the interceptors (network check, headers), the Orbit DNS, the cache and the protocols of the
 * global options; per-job clients only change its timeouts. Backup clients resolve through the
 * HTTPDNS addresses only, with a connection pool per HTTPDNS round so that no old connection is
 * reused.
 */
public class DownloadClient {
    /**
     * Milliseconds used for connect, read and write when no model is given.
     */
    private static final int DEFAULT_TIMEOUT = 30000;
    private static OkHttpClient root;
    /**
     * Keyed by "connect_read" in milliseconds; every entry shares the root's dispatcher and
     * interceptors.
     */
    private static final Map<String, OkHttpClient> clients = new HashMap<>();
    /**
     * Keyed by retry mode alone, so the timeouts of the first model that created a mode's client
     * stay for that mode until destroy.
     */
    private static final Map<Integer, OkHttpClient> backups = new HashMap<>();

    public static synchronized OkHttpClient getClient(BaseModel base) {
        // destroy also clears the derived clients, so none of them outlives the root it was built
        // from.
        if (null == root || GlobalOptions.isCacheChanged()) {
            destroy();
            root = newRoot();
        }
        int connect = null == base ? DEFAULT_TIMEOUT : base.connectTimeout;
        int read = null == base ? DEFAULT_TIMEOUT : base.readTimeout;
        // Only ever raises the limit, capped at the dispatcher's total, and the raise stays on the
        // shared dispatcher. Example in low mode (total 4, per host 2): threadnum 6 sets the
        // per-host limit to min(6, 4) = 4.
        if (null != base && base.threadnum > root.dispatcher().getMaxRequestsPerHost()) {
            root.dispatcher().setMaxRequestsPerHost(Math.min(base.threadnum, root.dispatcher().getMaxRequests()));
        }
        // Example: null model gives key "30000_30000".
        String key = connect + "_" + read;
        OkHttpClient client = clients.get(key);
        if (null == client) {
            client = root.newBuilder()
                    .connectTimeout(connect, TimeUnit.MILLISECONDS)
                    .readTimeout(read, TimeUnit.MILLISECONDS)
                    .writeTimeout(read, TimeUnit.MILLISECONDS)
                    .build();
            clients.put(key, client);
        }
        return client;
    }

    public static synchronized OkHttpClient getBackupClient(BaseModel base, int retryMode) {
        OkHttpClient backup = backups.get(retryMode);
        if (null == backup) {
            // getClient may rebuild the root and clear this map first; the new backup is then
            // stored in the emptied map.
            backup = getClient(base).newBuilder()
                    .dns(OrbitClientBackupDns.getInstance())
                    .connectionPool(new ConnectionPool())
                    .build();
            backups.put(retryMode, backup);
        }
        return backup;
    }

    /**
     * Drops the clients (on an energy mode or cache change); calls already running finish on the
     * old ones.
     */
    public static synchronized void destroy() {
        root = null;
        clients.clear();
        backups.clear();
    }

    private static OkHttpClient newRoot() {
        // No core threads and a hand-off queue, so each dispatched call gets a thread at once and
        // idle threads end after 60 seconds; the dispatcher limits below are what bound
        // concurrency.
        Dispatcher dispatcher = new Dispatcher(new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), Untitles.threadFactory("Orbit Dispatcher", false)));
        // Worker.lowMode is read only when the root is built, so a change takes effect after
        // destroy.
        dispatcher.setMaxRequests(Worker.lowMode ? 4 : 64);
        dispatcher.setMaxRequestsPerHost(Worker.lowMode ? 2 : 8);
        return new OkHttpClient.Builder()
                .dispatcher(dispatcher)
                .addInterceptor(new NetworkCheckInterceptor())
                .addInterceptor(new HeaderInterceptor())
                .dns(OrbitClientDns.instance)
                .cache(GlobalOptions.getCache())
                .protocols(GlobalOptions.getProtocols())
                .build();
    }
}
