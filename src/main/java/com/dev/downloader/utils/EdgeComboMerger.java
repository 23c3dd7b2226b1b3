/*
 * Rewrites a patch group's item list so that small whole-file downloads from the same host are
 * fetched together through one combined edgecombo URL. process filters eligible items, buckets
 * them by host prefix and sorts each bucket by the file's simpleHashCode. It then walks each
 * bucket, packing items into runs bounded by a byte budget, an item count and a URL length. Each
 * run of two or more becomes an EdgeComboItemTask, which replaces the run's first item in
 * groupTask.itemTasks; a run of one is reset to MultiRangeState.None.
 */
package com.dev.downloader.utils;

import com.dev.downloader.constant.MultiRangeState;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.task.EdgeComboItemTask;
import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ItemTask;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class EdgeComboMerger {
    private static final String TAG = EdgeComboMerger.class.getSimpleName();
    private static final int MAX_URL_LENGTH = 4096;
    /**
     * The byte budget per combined request is the group's mergemax, capped at 4 * 1024 * 1024 =
     * 4194304 bytes.
     */
    private static final int MAX_SIZE_LIMIT = 4 * 1024 * 1024;
    private static final String STUPID_PATTERN = "://";

    private static int getSizeLimit(GroupTask groupTask) {
        return Math.min(groupTask.base.mergemax, MAX_SIZE_LIMIT);
    }

    private static int getCntLimit(GroupTask groupTask) {
        return groupTask.base.mergefile;
    }





    /**
     * Statistics for the closing log line: process resets them and markGroup adds to them. Being
     * static, they are shared by every call.
     */
    private static int cnt = 0;
    private static long totals = 0;
    public static void process(final GroupTask groupTask) {
        BaseModel base = groupTask.base;
        // Only patch-type groups that are outside RAM mode, have merge mode on and have a positive
        // mergefile count are combined; anything else returns with the list untouched.
        if (base.isPatchType() && !base.rammode && base.mergemode && base.mergefile > 0) {
            ;
        } else {
            return ;
        }
        cnt = 0;
        totals = 0;
        int sizeLimit = getSizeLimit(groupTask);
        int cntLimit = getCntLimit(groupTask);
        final List<ItemTask> itemTasks = groupTask.itemTasks;

        // filter un-mergeable items
        List<ItemTask> list = new LinkedList<ItemTask>();
        for (final ItemTask e : itemTasks) {
            final long size = e.downFile.size();

            // Items with a first/last byte range are left out. Of the rest, an item is kept only
            // when it is renewed or its fmFileLength is not positive.
            if (e.downFile.isFirstLastType()) { continue; }
            if (e.downFile.isRenew() ||
                    (e.downFile.fmFileLength() <= 0)) ;
            else {
                continue;
            }

            // size 不能超过 进程内传输 大小限制
            if (size >= sizeLimit) { continue; }

            // Together with the budget check above, only sizes from 1 to sizeLimit - 1 survive;
            // with the 4194304 cap, a 4194304-byte file is dropped.
            if (size <= 0) { continue; }
            list.add(e);
        }

        if (list.isEmpty()) {
            LogUtil.w(TAG, "no valid item for edge combo mode");
            return ;
        }

        // group by host
        HashMap<String, List<ItemTask>> map = new HashMap<String, List<ItemTask>>();
        // Orders items by simpleHashCode. Equal codes keep their input order, because
        // Collections.sort is stable.
        final Comparator<ItemTask> comparator = new Comparator<ItemTask>() {
            public int compare(ItemTask o1, ItemTask o2) {
                int code1 = o1.downFile.simpleHashCode();
                int code2 = o2.downFile.simpleHashCode();
                if (code1 < code2) { return -1; }
                else if (code1 == code2) { return 0; }
                else { return 1; }
            }
        };
        for (final ItemTask e : list) {
            // The host key is the URL up to and including the first slash after the scheme, as
            // stupidGetHost returns it.
            String host = stupidGetHost(e.downFile.targeturl);
            List<ItemTask> items = map.get(host);
            if (null == items) {
                items = new LinkedList<ItemTask>();
                map.put(host, items);
            }

            items.add(e);
        }

        // sort each host group by simple hash code
        for (List<ItemTask> items : map.values()) {
            if (1 >= items.size()) { continue; }
            Collections.sort(items, comparator);
        }

        // combine
        final HashMap<ItemTask, EdgeComboItemTask> tasksMap = new HashMap<ItemTask, EdgeComboItemTask>();
        Set<Map.Entry<String, List<ItemTask>>> entrySet = map.entrySet();
        for (Map.Entry<String, List<ItemTask>> e : entrySet) {
            final String host = e.getKey();
            final List<ItemTask> items = e.getValue();

            // A host with one eligible item has nothing to combine with, so that item keeps
            // whatever state it already had.
            if (1 >= items.size()) { continue; }

            long left = 0L;
            List<ItemTask> currentList = null;
            StringBuilder targeturl = null;
            // This local count shadows the static cnt and holds how many more items the open run
            // may take.
            int cnt = 0;
            for (ItemTask item : items) {
                final long size = item.downFile.size();

                // 开启新的合并: 剩余大小不足 / 合并文件数目达到 limit / url 超过 MAX_URL_LENGTH
                // 追加到 url 的部分不含 host
                String target = item.downFile.targeturl.replace(host, "");

                // A new run opens unless the item is strictly smaller than the remaining bytes,
                // the run has slots left, and the URL stays within 4096 characters. The first item
                // always opens, because left starts at 0. Example with budget 1000: items of 400,
                // 500 and 200 bytes give 400 opens (left 600), 500 joins (left 100), 200 opens a
                // new run.
                boolean openNewOne = true;
                if (size < left && cnt > 0 && targeturl.length() + target.length() <= MAX_URL_LENGTH) {
                    openNewOne = false;
                }

                if (openNewOne) {
                    if (null != currentList) {
                        // Closes the previous run. A run of one gets no combined task and drops
                        // back to None. A longer run goes to markGroup with the bytes it used,
                        // sizeLimit - left, which is 1000 - 100 = 900 in the example.
                        if (1 == currentList.size()) {
                            currentList.get(0).multiRangeState = MultiRangeState.None;
                        } else {
                            markGroup(currentList, targeturl.toString(), sizeLimit - left, tasksMap);
                        }
                    }

                    currentList = new LinkedList<ItemTask>();
                    left = sizeLimit;
                    cnt = cntLimit;
                    targeturl = new StringBuilder();
                    // The combined URL starts as host plus "edgecombo?". The host-stripped paths
                    // follow, joined by "&".
                    targeturl.append(host).append("edgecombo?");
                }

                // The run's first item is marked Parent and later items Child; markGroup then
                // turns the Parent into Child as well.
                item.multiRangeState = openNewOne ? MultiRangeState.Parent : MultiRangeState.Child;
                left -= size;
                cnt --;

                targeturl.append(openNewOne ? "" : "&").append(target);

                currentList.add(item);
            }

            // The last run of the bucket is closed the same way after the loop. currentList is set
            // here because the bucket has at least two items.
            if (1 == currentList.size()) {
                currentList.get(0).multiRangeState = MultiRangeState.None;
            } else {
                markGroup(currentList, targeturl.toString(), sizeLimit - left, tasksMap);
            }
        }

        // Each combined run's first item is replaced in place by its EdgeComboItemTask; the other
        // members stay in the list, marked Child.
        ListIterator<ItemTask> iterator = itemTasks.listIterator();
        while (iterator.hasNext()) {
            EdgeComboItemTask task = tasksMap.get(iterator.next());
            if (null != task) {
                iterator.set(task);
            }
        }

        // Logs the number of combined requests, their total bytes and the average size. Here cnt
        // is the static field again.
        LogUtil.e(TAG, cnt + ", " + totals + ", " + (cnt > 0 ? totals / cnt : 0));
    }





    /**
     * Builds one combined download for a run of at least two items. Through DownFile.newInstance,
     * with the parent's base, it creates a file with the combined URL, -1/-1 as first/last, the
     * summed length, and a path in the parent's directory named by the hex of the URL's hashCode.
     * The same combined URL therefore always yields the same file name. The task is stored in
     * tasksMap under the run's first item, and the static statistics are updated.
     */
    private static void markGroup(
            final List<ItemTask> itemTasks, final String targeturl, final long size,
            final HashMap<ItemTask, EdgeComboItemTask> tasksMap) {
        if (null == itemTasks) { return ; }
        if (2 > itemTasks.size()) { return ; }

        cnt++;
        totals += size;

        ItemTask parent = itemTasks.get(0);
        parent.multiRangeState = MultiRangeState.Child;

        DownFile downFile = parent.downFile;
        File file = new File(downFile.filepath).getParentFile();
        file = new File(file, Integer.toHexString(targeturl.hashCode()));

        // The array values reach DownFile.newInstance in the order URL, first, last, length, hash,
        // path, with the literal NotMD5 as hash.
        String hash = "NotMD5";
        String first = "" + "-1";
        String last = "" + "-1";
        String length = "" + size;

        DownFile mergedDownFile = DownFile.newInstance(
                parent.downFile.base,
                new String[]{ targeturl, first, last, length, hash, file.getPath() }
        );
        mergedDownFile.targeturl = targeturl;

        EdgeComboItemTask task = new EdgeComboItemTask(parent, mergedDownFile, itemTasks.toArray(new ItemTask[0]));
        tasksMap.put(parent, task);
    }

    private static String stupidGetHost(final String url) {
        int index = url.indexOf(STUPID_PATTERN);
        if (0 > index) { return url; }
        index += STUPID_PATTERN.length();

        int index1 = url.indexOf("/", index + 1);
        if (0 > index1) { return url; }
        index1 += 1;

        return url.substring(0, index1);
    }






    /**
     * Reorders tasks in place by taking items alternately from the front and the back. For
     * example, [A,B,C,D,E] becomes [A,E,B,D,C]: even positions come from the front iterator, odd
     * ones from the back.
     */
    private static void process(List<ItemTask> tasks) {
        List<ItemTask> list = new LinkedList<ItemTask>(tasks);
        tasks.clear();
        ListIterator<ItemTask> it1 = list.listIterator();
        ListIterator<ItemTask> it2 = list.listIterator(list.size());
        while (tasks.size() < list.size()) {
            boolean it = (0 == (tasks.size() & 1)) ? true : false;
            tasks.add(it ? it1.next() : it2.previous());
        }
        list.clear();
    }

}
