/*
 * Marks byte-range items that share a URL for multi-range download, when the group's config
 * enables multi-range. process filters items, buckets them by targeturl and sorts each bucket by
 * start offset. It then packs consecutive items into runs bounded by mergemax bytes and 1000
 * items, with no gap or overlap check. Each run's first item becomes a Parent with multiChildTasks
 * and a comma-separated multiRange of every member's range, then is replaced in
 * groupTask.itemTasks by a MultiRangeItemTask.
 */
package com.dev.downloader.utils;

import com.dev.downloader.constant.MultiRangeState;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.ConfigModel2;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.task.MultiRangeItemTask;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class MultiRangeMerger2 {

    private static int getSizeLimit(GroupTask groupTask) {
        return groupTask.base.mergemax;
    }

    /**
     * cnt counts down from this limit, so a run holds at most 1000 items before the next item
     * opens a new one.
     */
    private static final short CNT_LIMIT = 1000;

    public static void process(final GroupTask groupTask) {
        BaseModel base = groupTask.base;
        // Any group type except the other type qualifies; RAM mode or merge mode off skips the
        // group.
        if (base.isOtherType() || base.rammode || !base.mergemode) { return ; }
        ConfigModel2 config = base.config;
        // A missing config or multiRange section counts as disabled.
        if (null != config && null != config.multiRange && config.multiRange.enable) { ; }
        else {
            LogUtil.i(MultiRangeMerger2.class.getSimpleName(), "config multi-range disabled");
            return ;
        }

        int sizeLimit = getSizeLimit(groupTask);

        final List<ItemTask> itemTasks = groupTask.itemTasks;

        // filter un-mergeable items
        List<ItemTask> rlist = new LinkedList<ItemTask>();
        for (final ItemTask e : itemTasks) {
            if (!e.downFile.isFirstLastType()) { continue; }
            // Items are kept if they have a range, are renewed or have no positive fmFileLength,
            // and are under mergemax.
            if (0 < e.downFile.fmFileLength() && !e.downFile.isRenew()) {
                continue;
            }
            if (e.downFile.size() >= sizeLimit) { continue; }
            rlist.add(e);
        }

        HashMap<String, List<ItemTask>> map = new HashMap<String, List<ItemTask>>();
        final Comparator<ItemTask> comparator = new Comparator<ItemTask>() {
            public int compare(ItemTask o1, ItemTask o2) {
                long a = o1.downFile.first, b = o2.downFile.first;
                return a < b ? -1 : (a == b ? 0 : 1);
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
            // Single-item buckets are sorted too; the packing loop below skips them.
            Collections.sort(list, comparator);
        }



        for (List<ItemTask> list : map.values()) {
            if (1 >= list.size()) { continue; }

            ItemTask itemTask = null;
            // An item joins when its size fits within left and the run still has count room.
            // Example with budget 1000: ranges 0-400, 500-900 and 1000-1300 have sizes 400, 400
            // and 300. The first opens (left 600), the second joins (left 200), the third opens a
            // new run.
            int left = 0;
            short cnt = 0;
            for (ItemTask item : list) {
                DownFile downFile = item.downFile;
                long last = downFile.last;
                // Items with a negative last are skipped entirely: they keep their state and do
                // not become the previous item.
                if (0 > last) {
                    continue;
                }
                long size = last - downFile.first;

                // 开启新的合并: 剩余大小不足 / 合并数目达到 CNT_LIMIT
                boolean openNewOne = true;
                if (size <= left && cnt > 0) {
                    openNewOne = false;
                }

                if (openNewOne) {
                    // A Parent whose next packed item opens a new run gathered no children and is
                    // demoted to None; the check after the loop does the same for the final item.
                    if (null != itemTask && MultiRangeState.Parent == itemTask.multiRangeState) {
                        itemTask.multiRangeState = MultiRangeState.None;
                    }
                    cnt = CNT_LIMIT;
                    left = sizeLimit;
                }

                item.multiRangeState = openNewOne ?
                        MultiRangeState.Parent : MultiRangeState.Child;
                left -= size;
                cnt--;
                itemTask = item;
            }

            if (null != itemTask && MultiRangeState.Parent == itemTask.multiRangeState) {
                itemTask.multiRangeState = MultiRangeState.None;
            }

            // Second pass: attaches each Parent's Child items. A Parent with none gathered is
            // demoted to None rather than throwing.
            List<ItemTask> childList = new LinkedList<ItemTask>();
            ItemTask parent2 = null;
            for (ItemTask item : list) {
                if (MultiRangeState.Parent == item.multiRangeState) {
                    if (null != parent2) {
                        if (childList.size() > 0) {
                            parent2.multiChildTasks = childList.toArray(new ItemTask[0]);
                            String strRanges = getRange(parent2);
                            parent2.multiRange = strRanges;
                        } else {
                            parent2.multiRangeState = MultiRangeState.None;
                        }
                    }

                    childList.clear();
                    childList = new LinkedList<ItemTask>();
                    parent2 = item;
                } else if (MultiRangeState.Child == item.multiRangeState) {
                    childList.add(item);
                }
            }

            if (null != parent2) {
                if (childList.size() > 0) {
                    parent2.multiChildTasks = childList.toArray(new ItemTask[0]);
                    String strRanges = getRange(parent2);
                    parent2.multiRange = strRanges;
                } else {
                    parent2.multiRangeState = MultiRangeState.None;
                }
            }
        }


        // Only Parents are wrapped; their children stay in the list as separate entries.
        ListIterator<ItemTask> iterator = itemTasks.listIterator();
        while (iterator.hasNext()) {
            final ItemTask itemTask = iterator.next();
            if (MultiRangeState.Parent == itemTask.multiRangeState) {
                iterator.set(new MultiRangeItemTask(itemTask));
            }
        }
    }

    /**
     * Lists the parent's range and then each child's, in order, as first-(last-1), e.g. parent
     * 0-400 and child 500-900 give "0-399, 500-899".
     */
    private static String getRange(ItemTask parent) {
        StringBuilder builder = new StringBuilder();
        DownFile downFile = parent.downFile;
        builder.append(downFile.first).append("-").append(downFile.last - 1);
        for (ItemTask childTask1 : parent.multiChildTasks) {
            DownFile downFile1 = childTask1.downFile;
            builder.append(", ").append(downFile1.first).append("-").append(downFile1.last - 1);
        }
        return builder.toString();
    }
}
