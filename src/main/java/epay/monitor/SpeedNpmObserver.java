/*
 * Keeps a rolling sample of recent network requests, one record per URL, holding upload, download
 * and overall throughput, and judges from it whether every sampled request met a speed threshold.
 * onNpmInfo updates the sample and isDegraded reads it, both under the same class-wide lock, with
 * sample size and threshold taken from LoadingDelayManager.
 */
package epay.monitor;

import com.netease.epay.sdk.base.npm.NpmInfo;
import com.netease.epay.sdk.base.npm.NpmObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SpeedNpmObserver implements NpmObserver {

    /**
     * Insertion order is kept, so the first key is the oldest record, which onNpmInfo evicts
     * first.
     */
    private Map<String, RequestStats> records = new LinkedHashMap<>(8);

    private RequestStats buildRecord(NpmInfo info) {
        RequestStats record = new RequestStats();
        record.url = info.url;
        record.callTime = info.callTime();

        // Speeds are body bytes divided by body time in the units NpmInfo reports; a zero or
        // negative time divides by 1, so the speed equals the byte count. For example, 2,000 bytes
        // up in 4 and 6,000 down in 8 give upward 500, downward 750 and overall 8,000 / 12, about
        // 666.
        long requestDuration = info.requestBodyTime();
        if (requestDuration > 0) {
            record.upwardSpeed = info.upwardBodySize / requestDuration;
        } else {
            record.upwardSpeed = info.upwardBodySize / 1;
        }

        long responseDuration = info.responseBodyTime();
        if (responseDuration > 0) {
            record.downwardSpeed = info.downwardBodySize / responseDuration;
        } else {
            record.downwardSpeed = info.downwardBodySize / 1;
        }

        long duration = requestDuration + responseDuration;
        if (duration > 0) {
            record.speed = (info.upwardBodySize + info.downwardBodySize) / duration;
        } else {
            record.speed = (info.upwardBodySize + info.downwardBodySize) / 1;
        }

        record.timestamp = System.currentTimeMillis();
        return record;
    }

    @Override
    public List<String> focusUrls() {
        return Collections.singletonList("*");
    }

    @Override
    public void onNpmInfo(NpmInfo npmInfo) {
        synchronized (SpeedNpmObserver.class) {
            // Removing before the later put moves a repeated URL to the newest position instead of
            // keeping its old place.
            if (records.containsKey(npmInfo.url)) {
                records.remove(npmInfo.url);
            }
            // When the sample is full the oldest record goes, so after the new put at most
            // sampleCount records remain.
            if (records.size() >= LoadingDelayManager.getInstance().getSampleCount()) {
                records.remove(records.keySet().iterator().next());
            }

            // 将300s之前的数据抛弃
            List<String> removedKeys = new ArrayList<>();
            for (Map.Entry<String, RequestStats> record : records.entrySet()) {
                RequestStats item = record.getValue();
                if ((System.currentTimeMillis() - item.timestamp) > 300000L) {
                    removedKeys.add(record.getKey());
                }
            }
            for (String removedKey : removedKeys) {
                records.remove(removedKey);
            }

            // 保存和当前请求相关的网络请求
            RequestStats record = buildRecord(npmInfo);
            records.put(npmInfo.url, record);
        }
    }


    public boolean isDegraded() {
        synchronized (SpeedNpmObserver.class) {
            // Gives true only when the sample is full and each record is at or above the threshold
            // and no older than 300,000 ms; one slow or stale record makes it false.
            if (records.size() < LoadingDelayManager.getInstance().getSampleCount()) {
                return false;
            }
            long now = System.currentTimeMillis();
            long threshold = LoadingDelayManager.getInstance().getSpeedThreshold();
            for (RequestStats record : records.values()) {
                if (record.speed < threshold || (now - record.timestamp) > 300000L) {
                    return false;
                }
            }
            return true;
        }
    }

}
