/*
 * Measures download throughput per domain for large patch-type group downloads and periodically
 * logs mirrors that look slow. Each item download has a SpeedRecord that is registered while in
 * progress and is folded into a per-domain StatisticsRecord by update when it finishes. start
 * posts a -400 message on the logger Worker; once init has registered SpeedCheckCallback, each
 * -400 sums speeds into a short history, checks every config's mirror units, calls reset and posts
 * itself again. stop removes the pending check and sends -401, which only resets. Every method
 * that reads or writes records and ingRecords is synchronized.
 */
package com.dev.downloader.model;

import android.os.Handler;
import android.os.Message;

import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.thread.Worker;
import com.dev.downloader.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class SpeedStatistics {

    private static boolean init = false;

    //初始化
    public static void init(){
        // The flag keeps the callback registered on the logger Worker at most once, however often
        // init is called.
        if(!init){
            init = true;

            Worker.registerCallback(Worker.getLoggerInstance(), new SpeedCheckCallback());
        }
    }




    private static final String TAG = SpeedStatistics.class.getSimpleName();

    private static final int THRESHOLD = 4194304; //4MB as file-large-threshold

    /**
     * Progress of one item download against one domain: edSize is the latest byte count, and
     * cutSize with cutTime mark where the current measurement period began, so earlier bytes are
     * excluded.
     */
    public static class SpeedRecord{
        public long startTime;
        public long endTime;
        public long edSize;
        public long cutTime;
        public long cutSize;
        public  String domain;
        public  WeakReference<ItemTask> taskRef;

        public SpeedRecord(String domain, ItemTask task){
            this.domain = domain;
            startTime = System.currentTimeMillis();

            // Held weakly, so this record does not keep the task reachable; checkIngTasks skips
            // tasks that have already been collected.
            taskRef = new WeakReference<ItemTask>(task);
        }

        public void update(long progress){
            edSize = progress;
            endTime = System.currentTimeMillis();
        }

        public void cut(){
            cutSize = edSize;
            cutTime = System.currentTimeMillis();
        }


        public long speed(){
            if(endTime <= startTime) return 0;

            // The later of start and cut is the period start: start 0, cut at 2000 ms with 1000
            // bytes, update at 4000 ms with 5000 bytes gives 4000*1000/2000 = 2000 bytes per
            // second.
            long begin = Math.max(startTime, cutTime);
            if(endTime <= begin) return 0;

            return (edSize - cutSize)*1000/((endTime - begin));
        }
    }

    /**
     * Aggregate of the finished records for one domain in the current period: their total bytes
     * and the widest time window they cover.
     */
    private static class StatisticsRecord{
        public long startTime = 0 ;
        public long endTime = 0;
        public long amount = 0;

        StatisticsRecord(){
            long now = System.currentTimeMillis();
            // Both ends start at now, so an empty aggregate has a zero period and reports speed 0.
            startTime = endTime = now;
        }


        public void update(SpeedRecord record){
            amount += (record.edSize - record.cutSize);
            // Each record's window starts at its cut point when that is later than its start,
            // matching the bytes counted from cutSize.
            startTime = Math.min(startTime, Math.max(record.cutTime, record.startTime));
            endTime = Math.max(endTime, record.endTime);
        }

        public long speed(){
            long period = endTime - startTime;
            if(0 >= period) return 0;

            return amount * 1000/period;
        }

        /**
         * Adds in-progress records into a local total without storing them; a null set falls back
         * to finished records only, and records never updated are skipped.
         */
        public long speed(HashSet<SpeedRecord> src){
            if(null == src) return speed();

            long size = amount;
            long beg = startTime;
            long end = endTime;

            for(SpeedRecord ele: src){
                if(ele.endTime <= ele.startTime) continue;
                beg = Math.min(beg, Math.max(ele.startTime, ele.cutTime));
                end = Math.max(end, ele.endTime);
                size += (ele.edSize - ele.cutSize);
            }

            if(beg >= end) return 0;
            return size *  1000l/(end - beg);
        }
    }



    //---------code above is for single record---------------


    private static HashMap<String, StatisticsRecord> records = null;

    /**
     * In-progress records by domain; update removes a record once it is folded into records, and
     * reset cuts these records instead of dropping them. Both maps are created lazily, so every
     * reader checks for null.
     */
    private static HashMap<String, HashSet<SpeedRecord>> ingRecords = null;


    //用于记录速度历史
    private static Queue<Long> maxSpeedHistory = null;

    /**
     * Number of periods kept in maxSpeedHistory; until that many exist, updateHistory reports a
     * maximum of 0.
     */
    private static final int MAX_QUEUE = 3;



    /**
     * 某个domain进入任务队列
     */
    public static void start(GroupTask t){
        BaseModel baseModel = t.base;
        if(!baseModel.isPatchType()){
            LogUtil.i(TAG, "not patch type, no statistics");
            return;
        }

        if(GlobalOptions.netlimit > 0) {
            LogUtil.i(TAG, "netlimit set, no statistics");
            return;
        }

        // Averages only files with a positive size: sizes 2 MB, 8 MB and 0 give cnt 2 and an
        // average of 5 MB, which passes the 4 MB threshold.
        long tot = 0;
        int cnt = 0;
        for(ItemTask e : t.itemTasks){
            long fileSize = e.downFile.size();
            if(0 < fileSize) {
                tot += fileSize;
                ++cnt;
            }
        }

        if(0 >= cnt) {
            LogUtil.i(TAG, "no valid cnt calculated, no statistics");
            return;
        }

        if(tot/cnt < THRESHOLD){
            LogUtil.i(TAG, "pre file size limit, no statistics");
            return;
        }

        ConfigModel2 config = baseModel.config;
        if(null == config || null == config.removable) return;

        // -400: periodic speed check message
        Worker worker = Worker.getLoggerInstance();
        // Removing any pending -400 first keeps a single check loop even when start runs for
        // several groups.
        worker.removeMessages(-400);
        int  interval = config.removable.SlowCDNTime;
        // The interval is carried in arg1 so the callback can post the next check with the same
        // delay.
        worker.sendMessageDelayed(Message.obtain(worker, -400, interval, 0), interval);

    }

    public static void stop(GroupTask t){
        BaseModel baseModel = t.base;
        if(!baseModel.isPatchType()) return;

        ConfigModel2 config = baseModel.config;
        if(null != config){
            // -401: speed check cancel message
            Worker worker = Worker.getLoggerInstance();
            // Without a pending -400 nothing posts the next round, and the -401 branch resets
            // without rescheduling, so the loop ends.
            worker.removeMessages(-400);
            worker.sendEmptyMessage(-401);
        }
    }


    public static synchronized long speed(String domain){
        StatisticsRecord record = null;
        if(null != records){
            record = records.get(domain);
        }
        if(null == record){
            // An empty aggregate contributes nothing, so the result then comes from in-progress
            // records alone.
            record = new StatisticsRecord();//initial a "virtual" object
        }

        if(null != ingRecords){
            // A domain with no in-progress set yields null here, which speed(HashSet) treats as
            // finished records only.
            return record.speed(ingRecords.get(domain));
        }
        else return  record.speed();
    }



    public static synchronized void update(SpeedRecord speedRecord){
        if(null == records) records = new HashMap<String, StatisticsRecord>();

        StatisticsRecord record = records.get(speedRecord.domain);
        if(null == record){
            record = new StatisticsRecord();
            records.put(speedRecord.domain, record);
        }

        record.update(speedRecord);

        if(null != ingRecords) {
            HashSet<SpeedRecord> ing = ingRecords.get(speedRecord.domain);
            if (null != ing) {
                // SpeedRecord does not override equals, so this removes the same instance that
                // register added.
                ing.remove(speedRecord);
            }
        }
    }

    public static synchronized void register(SpeedRecord record){
        if(null == ingRecords) ingRecords = new HashMap<String, HashSet<SpeedRecord>>();
        HashSet<SpeedRecord> set = ingRecords.get(record.domain);//引用

        if(null == set) {
            set = new HashSet<SpeedRecord>();
            ingRecords.put(record.domain, set);
        }

        set.add(record);
    }


    public static synchronized void checkIngTasks(String domain){
        if(null == ingRecords) return;

        // The whole set is detached before its tasks restart, so those records no longer count
        // toward the domain's speed.
        HashSet<SpeedRecord> set = ingRecords.remove(domain);
        if(null == set) return;

        for(SpeedRecord record : set){
            WeakReference<ItemTask> ref= record.taskRef;

            if(null != ref && null != ref.get()){
                ref.get().restart();
            }
        }

        set.clear();
    }




    /**
     * Returns {total speed for this period, highest total over the last MAX_QUEUE periods}.
     */
    private static synchronized long[] updateHistory(){

        if(null == maxSpeedHistory) maxSpeedHistory = new LinkedList<Long>();

        long cur = 0;

        //get total
        if(null != records) {
            for (Map.Entry<String, StatisticsRecord> entry : records.entrySet()) {
                String key = entry.getKey();
                StatisticsRecord value  = entry.getValue();

                // A domain with finished records merges its in-progress ones into the same window.
                cur += ((null != ingRecords && ingRecords.containsKey(key))? value.speed(ingRecords.get(key)) : value.speed());
            }
        }

        if(null != ingRecords){//no-done but not cleaned
            for(String domain : ingRecords.keySet()){
                if(null != records && records.containsKey(domain)) continue;
                else{
                    // Domains with only in-progress records add each record's own speed, so
                    // parallel downloads sum instead of sharing one window.
                    for(SpeedRecord record : ingRecords.get(domain)){
                        cur += record.speed();
                    }
                }
            }
        }

        maxSpeedHistory.offer(cur);
        // Keeps the last three totals: history [100, 300, 200] plus 150 becomes [300, 200, 150],
        // giving mx 300.
        if(MAX_QUEUE < maxSpeedHistory.size())  maxSpeedHistory.poll();

        //find the max
        long mx = 0;
        if(MAX_QUEUE > maxSpeedHistory.size()){//抖动
            LogUtil.i(TAG, "no result due to period num less than " + MAX_QUEUE);
        }
        else{
            for(long lt : maxSpeedHistory)
                mx = Math.max(mx, lt);
        }

        final long[] ans = new long[]{cur, mx};
        return ans;

    }

    /**
     * clean history data for speed statistics
     */
    private static synchronized void reset(){

        // Finished totals are dropped, while in-progress records are cut so the next period counts
        // only bytes after this point.
        if(null != records) records.clear();

        if(null != ingRecords){
            for(HashSet<SpeedRecord> set : ingRecords.values()){
                for(SpeedRecord record : set){
                    record.cut();
                }
            }
        }

    }



    /**
     * 定时记录速度历史，只保留N次
     *
     */
    private static class SpeedCheckCallback implements Handler.Callback{

        /**
         * -401 resets without rescheduling; -400 runs one round and posts itself again. With no
         * configs it returns before reset and rescheduling, so the loop stops; any other message
         * is ignored.
         */
        @Override
        public boolean handleMessage(Message msg) {

            if(-401 == msg.what){//记录下速度结束的情况 无需延时再判断
                reset();
                return false;
            }

            if(-400 != msg.what) return false;

            long[] record = updateHistory();//更新这一轮速度，获取总速度和窗口内最大速度

            LogUtil.i(TAG, "updated speed for this period is " + Arrays.toString(record));

            Collection<ConfigModel2> all = ConfigModel2.getAll();
            if(null == all || all.isEmpty()) return false;

            for(ConfigModel2 model : all)
                checkSpeed(model);

            reset();

            // The copy keeps the original target and arg1, so the interval chosen in start holds
            // for every later round.
            Message next = Message.obtain(msg.getTarget(), msg.what, msg.arg1, msg.arg2);
            Worker.getLoggerInstance().sendMessageDelayed(next, next.arg1);

            return false;
        }
    }


    /**
     * check speed, based on config's Removable
     */
    private static void checkSpeed(ConfigModel2 config){
        if(null == config) return;

        ConfigModel2.Removable Rmb = config.removable;
        if(null != Rmb && Rmb.enable){
            // Each mirror unit of an enabled config is checked separately.
            Collection<ConfigModel2.Mirror.Unit> units = config.mirror.units;
            for(ConfigModel2.Mirror.Unit unit : units){
                check(unit.validCnt, unit.items, config, unit.tag);
            }
        }

    }


    private static void check(int validCnt, ConfigModel2.Mirror.Item[] cur, ConfigModel2 config, String alias){
        if(validCnt <= 0) return;

        // A unit with one valid mirror among several items is left unchecked.
        if(1 == validCnt && 1 != cur.length){
            LogUtil.w(TAG, "channel [" + alias + "] with only one mirror left, low speed control will not run(1)");
            return;
        }

        //check arrays
        long[] speeds = new long[cur.length];
        for(int i = 0; i != cur.length; i += 1){
            speeds[i] = 0;
        }

        long mx = 0;
        int j = 0;
        for(ConfigModel2.Mirror.Item mir : cur){
            ++j;
            if(0 >= mir.score || null == mir.address) continue;

            long nx = speed(mir.address);
            mx = Math.max(mx, nx);

            // j counts every item, so speeds stays index-aligned with cur; skipped items keep
            // speed 0.
            speeds[j-1] = nx;//编号是从1开始的
        }
        //check speed action
        long relativeLimit = (long)(mx*config.removable.SlowCDNPercent);
        long absoluteLimit = config.removable.SlowCDNSpeed;

        // A zero limit, for example when no mirror reported any speed, stops the check.
        if(0 >= relativeLimit || 0 >= absoluteLimit) return;

        // Walks the mirrors from last to first and skips those with no measured speed; a warning
        // is only logged, nothing else changes.
        for(int i = speeds.length - 1; i >= 0; i -= 1){

            ConfigModel2.Mirror.Item mir = cur[i];
            if(0 >= mir.score || null == mir.address) continue;

            long sz = speeds[i];
            if(0 >= sz) continue;


            LogUtil.i(TAG, mir.address + " # " + sz + " # " + relativeLimit + " : " + absoluteLimit);

            if(sz < relativeLimit && sz < absoluteLimit){
                LogUtil.w(TAG, "channel [" + mir.address + "] speed may be lower than expected");

            }

            // Reachable only when cur has one item, since the earlier guard returned otherwise; it
            // stops after the first examined mirror.
            if(1 == validCnt){
                LogUtil.w(TAG, "channel [" + alias + "] with only one mirror left, low speed control will not run(2)");
                return;
            }
        }

        return ;
    }


}
