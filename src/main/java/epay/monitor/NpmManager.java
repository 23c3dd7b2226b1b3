/*
 * attach installs an event listener factory on the OkHttp builder, so every call of the built
 * client gets its own Listener, but timing begins only after start(). callStart creates an NpmInfo
 * keyed by the Call in running, and the body events stamp times and sizes on that entry. callEnd
 * removes the entry, stamps callEnd and hands it to matching observers and to the data callback. A
 * failed call is dropped without telling anyone.
 */
package epay.monitor;

import com.netease.epay.okhttp3.Call;
import com.netease.epay.okhttp3.EventListener;
import com.netease.epay.okhttp3.OkHttpClient;
import com.netease.epay.sdk.base.npm.NpmInfo;
import com.netease.epay.sdk.base.npm.NpmObserver;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Network performance monitoring: times each call of the client it is attached to (once started)
 * and tells the observers and the data callback.
 */
public class NpmManager {
    private final List<NpmObserver> observers = new CopyOnWriteArrayList<>();
    /**
     * Holds in-flight calls only. Entries are removed on end or failure, and the map is concurrent
     * so calls on different threads can add and remove entries.
     */
    private final Map<Call, NpmInfo> running = new ConcurrentHashMap<>();
    /**
     * Volatile, so a start() on any thread is seen by the listeners of later calls. There is no
     * way back: once true, it stays true.
     */
    private volatile boolean started;
    private NpmDataCallback dataCallback;

    /**
     * Must run before the builder builds the client. A later attach replaces the data callback
     * used for every call.
     */
    public void attach(OkHttpClient.Builder builder, NpmDataCallback callback) {
        dataCallback = callback;
        builder.eventListenerFactory(call -> new Listener());
    }

    public void start() {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    public void registerObserver(NpmObserver observer) {
        // Null and duplicates are ignored, so each observer is notified at most once per call.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(NpmObserver observer) {
        observers.remove(observer);
    }

    private void finish(Call call) {
        // Because the entry is removed, a second end for the same call, or a call begun before
        // start(), finds nothing and returns.
        NpmInfo info = running.remove(call);
        if (info == null) {
            return;
        }
        info.callEnd = System.currentTimeMillis();
        for (NpmObserver observer : observers) {
            List<String> focus = observer.focusUrls();
            if (focus == null) {
                continue;
            }
            for (String f : focus) {
                if ("*".equals(f) || (info.url != null && info.url.contains(f))) {
                    observer.onNpmInfo(info);
                    break;
                }
            }
        }
        if (dataCallback != null) {
            dataCallback.onData(info.toString());
        }
    }

    private class Listener extends EventListener {
        private NpmInfo info(Call call) {
            return running.get(call);
        }

        @Override
        public void callStart(Call call) {
            // Calls that start before start() get no entry, so all their later events are ignored
            // as well.
            if (!started) {
                return;
            }
            NpmInfo info = new NpmInfo();
            info.url = call.request().url().toString();
            info.callStart = System.currentTimeMillis();
            running.put(call, info);
        }

        @Override
        public void requestBodyStart(Call call) {
            NpmInfo info = info(call);
            if (info != null) {
                info.requestBodyStart = System.currentTimeMillis();
            }
        }

        @Override
        public void requestBodyEnd(Call call, long byteCount) {
            NpmInfo info = info(call);
            if (info != null) {
                info.requestBodyEnd = System.currentTimeMillis();
                info.upwardBodySize = byteCount;
            }
        }

        @Override
        public void responseBodyStart(Call call) {
            NpmInfo info = info(call);
            if (info != null) {
                info.responseBodyStart = System.currentTimeMillis();
            }
        }

        @Override
        public void responseBodyEnd(Call call, long byteCount) {
            NpmInfo info = info(call);
            if (info != null) {
                info.responseBodyEnd = System.currentTimeMillis();
                info.downwardBodySize = byteCount;
            }
        }

        @Override
        public void callEnd(Call call) {
            finish(call);
        }

        @Override
        public void callFailed(Call call, IOException ioe) {
            // A failed call is forgotten without the observers or the data callback hearing of it.
            running.remove(call);
        }
    }
}
