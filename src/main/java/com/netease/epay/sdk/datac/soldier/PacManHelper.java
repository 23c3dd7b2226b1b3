/*
 * Turns a Watch into JSON and queues it with DataCollect. The watch's interceptor runs first, and
 * a true result stops there. Otherwise the main pairs become top-level keys and the extra pairs
 * become a nested "extra" object.
 */
package com.netease.epay.sdk.datac.soldier;

import com.netease.epay.sdk.base.datacoll.DataCollect;
import com.netease.epay.sdk.base.util.LogUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * Takes records: each passes its interceptor (which may drop it or report it further), then joins
 * the data collector's queue.
 */
public class PacManHelper {

    public static void eat(Watch watch) {
        // A null record is ignored silently.
        if (watch == null) {
            return;
        }
        try {
            Watch.Interceptor interceptor = watch.getInterceptor();
            if (interceptor != null && interceptor.intercept(watch)) {
                return;
            }
            JSONObject json = new JSONObject();
            for (Map.Entry<String, String> e : watch.getMainPairs().entrySet()) {
                json.put(e.getKey(), e.getValue());
            }
            if (watch.getExtraInfo() != null && watch.getExtraInfo().extraPairs != null) {
                json.put("extra", new JSONObject(watch.getExtraInfo().extraPairs));
            }
            DataCollect.append(json);
        } catch (Exception e) {
            LogUtil.e("PacManHelper", "eat: %s", e.getMessage());
        }
    }
}
