/*
 * Estimates peak memory for a group task as the largest total of any threadnum consecutive item
 * sizes, taken in item order, with non-positive sizes ignored. The constructor feeds every item's
 * size through update, and check reports whether the model's ramlimit covers that peak.
 */
package com.dev.downloader.model;

import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ItemTask;

import java.util.LinkedList;
import java.util.Queue;

public class RamLimitCount {
    private long accumulate = 0;
    private long max = 0;
    private final Queue<Long> cache = new LinkedList<>();
    private BaseModel base;

    public RamLimitCount(GroupTask task) {
        base = task.base;
        for (ItemTask itask : task.itemTasks) {
            long size = itask.downFile.size();
            if (0 >= size) {
                continue;
            }
            update(size);
        }
    }

    private long get() {
        return max;
    }

    public boolean check() {
        return base.ramlimit >= get();
    }

    public RamLimitCount update(long size) {
        if (0 >= size) {
            return this;
        }
        cache.offer(size);
        accumulate += size;
        // The window keeps at most threadnum sizes; e.g. threadnum 2 and sizes 10, 30, 20 give
        // sums 10, 40, 50, so max is 50.
        if (cache.size() > base.threadnum) {
            Long tSize = cache.poll();
            if (null != tSize) {
                accumulate -= tSize;
            }
        }
        max = Math.max(accumulate, max);
        return this;
    }
}
