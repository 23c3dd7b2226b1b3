/*
 * Rewrites each outgoing request's headers before the rest of the chain runs. The User-Agent is
 * always set; requests tagged with both an ItemTask and a DownFile also get a group id, an
 * encoding choice and a Range header built from the file's resume and first/last state, which is
 * also copied into task.range in bracket form.
 */
package com.dev.downloader.interceptor;

import com.dev.downloader.constant.MultiRangeState;
import com.dev.downloader.constant.Version;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.DownloadTypeUtil;
import com.netease.ntunisdk.okhttp3.CacheControl;
import com.netease.ntunisdk.okhttp3.Interceptor;
import com.netease.ntunisdk.okhttp3.Request;
import com.netease.ntunisdk.okhttp3.Response;

import java.io.IOException;

public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        builder.header("User-Agent", Version.UA);

        // update headers
        ItemTask task = request.tag(ItemTask.class);
        DownFile file = request.tag(DownFile.class);

        if (file != null && task != null) {
            if (task.groupRef.get() != null) {
                builder.addHeader("X-Ntes-Orbit-ID", task.groupRef.get().orbitId.value());
            }

            boolean contine_resume = DownloadTypeUtil.shouldContinueFromBreakPoint(file);
            boolean range_only = DownloadTypeUtil.shouldFirstLast(file);

            boolean is_get_method = request.method().equalsIgnoreCase("GET");

            // An explicit identity encoding stops OkHttp from asking for gzip, so lengths and
            // offsets match the raw bytes. HEAD and first/last requests always get it; patch files
            // get it when not in append mode or when resuming.
            if (request.method().equalsIgnoreCase("HEAD") || range_only) {
                builder.addHeader("Accept-Encoding", "identity");
            } else {
                if (file.isPatchType() && (!file.base.appendmode || contine_resume)) {
                    builder.addHeader("Accept-Encoding", "identity");
                }
            }

            // A multi-range parent sends its stored range text as it is and takes priority;
            // task.range is left unchanged in that case.
            if (MultiRangeState.Parent == task.multiRangeState && task.multiRange != null) {
                builder.addHeader("Range", "bytes=" + task.multiRange);
            } else if (is_get_method && (contine_resume || range_only)) {
                String requestRange = "";
                long begin = 0;
                // Example: resuming with 500 bytes on disk for a file with first 1000 and last
                // 2000 gives begin 1500 and end 1999, so bytes=1500-1999; resuming alone gives the
                // open-ended bytes=500-.
                if (contine_resume) {
                    begin += file.tmpFileLength();
                }
                if (range_only) {
                    begin += file.first;
                    requestRange += file.last - 1;
                }
                task.range = "[" + begin + "-" + requestRange + "]";
                builder.addHeader("Range", "bytes=" + begin + "-" + requestRange);
            }

            if (file.isListType()) {
                builder.cacheControl(CacheControl.FORCE_NETWORK);
            }
        }

        return chain.proceed(builder.build());
    }
}
