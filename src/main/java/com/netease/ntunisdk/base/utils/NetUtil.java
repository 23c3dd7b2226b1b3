/*
 * Fetches a url with a single GET and no retries on the shared "UniSDK" queue. The body goes to a
 * WgetDoneCallback on that queue's worker thread.
 */
package com.netease.ntunisdk.base.utils;

/** Plain GET on the "UniSDK" queue. */
public final class NetUtil {
    private NetUtil() {
    }

    public static void wget(String url, final WgetDoneCallback callback) {
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "GET";
        item.url = url;
        item.callback = new HTTPCallback() {
            @Override
            public boolean processResult(String res, String transParam) {
                if (callback != null) {
                    // HTTPQueue reports failure as "", so "" is mapped to null here; a 2xx answer
                    // with an empty body therefore looks like a failure to the caller.
                    callback.ProcessResult(res == null || res.isEmpty() ? null : res);
                }
                return false;
            }
        };
        HTTPQueue.getInstance("UniSDK").addItem(item);
    }
}
