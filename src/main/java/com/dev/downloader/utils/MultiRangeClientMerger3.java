/*
 * Groups small byte-range items of a patch group that share a URL and lie close together into
 * client-side merged downloads. process keeps eligible items, buckets them by targeturl and sorts
 * each bucket by start offset. It then marks runs, each a Parent plus Child items, under a byte
 * budget and a maximum gap. Each Parent with children gets multiChildTasks and a multiRange
 * spanning the whole run, and is then replaced in groupTask.itemTasks by a ClientMergeItemTask.
 */
package com.dev.downloader.utils;

import com.dev.downloader.constant.MultiRangeState;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.ConfigModel2;
import com.dev.downloader.task.ClientMergeItemTask;
import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ItemTask;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class MultiRangeClientMerger3 {

    /**
     * When mergemax reaches a positive fileSplit threshold, it is lowered to threshold - 1 with a
     * warning; e.g. mergemax 2000000 with threshold 1048576 gives 1048575.
     */
    private static int getSizeLimit(GroupTask groupTask) {
        int mergemax = groupTask.base.mergemax;
        ConfigModel2 config = groupTask.base.config;
        if (null != config && null != config.fileSplit &&
                0 < config.fileSplit.threshold && mergemax >= config.fileSplit.threshold) {
            LogUtil.w(
                    MultiRangeClientMerger3.class.getSimpleName(),
                    "mergemax(" + mergemax + ") should not larger than file split threshold");
            mergemax = (int)(config.fileSplit.threshold - 1);
        }
        return mergemax;
    }

    private static int getDistance(GroupTask groupTask) {
        return groupTask.base.mergespace;
    }

    public static void process(final GroupTask groupTask) {
        BaseModel base = groupTask.base;
        if (!base.isPatchType() || base.rammode || !base.mergemode) { return ; }
        int sizeLimit = getSizeLimit(groupTask);
        int distantLimit = getDistance(groupTask);

        final List<ItemTask> itemTasks = groupTask.itemTasks;

        // filter un-mergeable items
        List<ItemTask> rlist = new LinkedList<ItemTask>();
        for (final ItemTask e : itemTasks) {
            // An eligible item has a first/last range, is renewed or has no positive fmFileLength,
            // is under the budget, is not finished, and has no sub-tasks of its own.
            if (!e.downFile.isFirstLastType()) { continue; }
            if (0 < e.downFile.fmFileLength() && !e.downFile.isRenew()) { continue; }
            if (e.downFile.size() >= sizeLimit) { continue; }
            if (e.downFile.dlFinished()) { continue; }
            if (null != e.tasks) { continue; } // 已有分包任务的不参与合并
            rlist.add(e);
        }

        HashMap<String, List<ItemTask>> map = new HashMap<String, List<ItemTask>>();
        final Comparator<ItemTask> comparator = new Comparator<ItemTask>() {
            public int compare(ItemTask o1, ItemTask o2) {
                // Orders by start offset, comparing the long values directly.
                long f1 = o1.downFile.first, f2 = o2.downFile.first;
                return f1 < f2 ? -1 : (f1 == f2 ? 0 : 1);
            }
        };

        for (final ItemTask e : rlist) {
            String key = e.downFile.targeturl;
            List<ItemTask> list = map.get(key);
            if (null == list) {
                list = new LinkedList<ItemTask>();
                map.put(key, list);
            }

            list.add(e);
        }

        // sort
        for (List<ItemTask> list : map.values()) {
            if (1 >= list.size()) { continue; }

            Collections.sort(list, comparator);
        }



        for (List<ItemTask> list : map.values()) {
            if (1 >= list.size()) { continue; }

            /**
             * |------|
             *   |--|
             *          |-|
             *      |-|
             *        |---|
             *              |---|
             */
            long left = 0L;
            // left is the open run's remaining budget and last the previous item's end. An item
            // joins only if it fits within left, left is positive, it starts at most distantLimit
            // past that end, and it does not start before that end. Example with budget 1000 and
            // gap limit 100: items 0-300, 350-600 and 900-1000 give a join for the second (gap 50)
            // and a new run for the third (gap 300).
            long last = 0L;
            ItemTask itemTask = null;
            for (ItemTask item : list) {
                long size = item.downFile.size();

                // 开启新的合并: 剩余大小不足 / 与上一段间距超过 distance / 与上一段重叠
                boolean openNewOne = true;
                if (size <= left && 0L < left && item.downFile.first - last <= distantLimit) {
                    if (item.downFile.first >= last) { openNewOne = false; }
                }

                if (openNewOne) {
                    // Before a new run opens, the previous item is demoted to None if it is still
                    // a Parent, meaning its run gathered no children.
                    if (null != itemTask && MultiRangeState.Parent == itemTask.multiRangeState) {
                        itemTask.multiRangeState = MultiRangeState.None;
                    }
                    left = sizeLimit;
                }

                item.multiRangeState = openNewOne ? MultiRangeState.Parent : MultiRangeState.Child;
                left -= size;
                last = item.downFile.last;
                itemTask = item;
            }

            // The same demotion applies to the bucket's final item.
            if (null != itemTask && MultiRangeState.Parent == itemTask.multiRangeState) {
                itemTask.multiRangeState = MultiRangeState.None;
            }

            // Second pass: gathers each Parent's following Child items. multiRange spans from the
            // parent's first to the last child's last minus one, e.g. 0 and 600 give "0-599".
            List<ItemTask> childList = new LinkedList<ItemTask>();
            ItemTask last2 = null, parent2 = null;
            for (ItemTask item : list) {
                if (MultiRangeState.Parent == item.multiRangeState) {
                    if (null != parent2 && childList.size() > 0) {
                        parent2.multiChildTasks = childList.toArray(new ItemTask[0]);
                        parent2.multiRange = parent2.downFile.first + "-" + (last2.downFile.last - 1);
                    }

                    // Throws when a Parent is reached with no children gathered since the previous
                    // Parent, once any child has been seen. The first pass demotes childless
                    // Parents, so this guards that rule.
                    if (null != last2 && childList.isEmpty()) {
                        throw new IllegalStateException("children is empty");
                    }

                    childList.clear();
                    childList = new LinkedList<ItemTask>();
                    parent2 = item;
                } else if (MultiRangeState.Child == item.multiRangeState) {
                    childList.add(item);
                    last2 = item;
                }
            }

            if (null != parent2 && childList.size() > 0) {
                parent2.multiChildTasks = childList.toArray(new ItemTask[0]);
                parent2.multiRange = parent2.downFile.first + "-" + (last2.downFile.last - 1);
            }
        }

        // Only Parents are wrapped; their children stay in the list as separate entries.
        ListIterator<ItemTask> iterator = itemTasks.listIterator();
        while (iterator.hasNext()) {
            final ItemTask itemTask = iterator.next();
            if (MultiRangeState.Parent == itemTask.multiRangeState) {
                iterator.set(new ClientMergeItemTask(itemTask));
            }
        }
    }
}
