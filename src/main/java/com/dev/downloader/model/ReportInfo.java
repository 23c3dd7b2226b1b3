/*
 * Collects the statistics of one download group and turns them into JSON report payloads for three
 * phases: start, in progress and end. newInstance binds the report to a GroupTask, totals its file
 * count and size, and sets itself as the report of each item. appendSegment folds finished
 * appended segments into the cached counters, so later snapshots still include them. The
 * in-progress and end payloads begin with the start payload and add DNS results, counts, byte
 * totals, costs, speeds and per-code records. saveSelf and eraseSelf keep an in-progress snapshot
 * in shared preferences under the orbit id, alongside a comma-separated index of the stored ids.
 */
package com.dev.downloader.model;

import android.text.TextUtils;
import android.util.Base64;

import com.dev.downloader.DownloadManager;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.SpUtil;
import com.dev.downloader.utils.TimeRecordUtil;
import com.dev.downloader.utils.UniBaseUtil;
import com.dev.downloader.utils.Untitles;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportInfo {
    private static final String TAG = ReportInfo.class.getSimpleName();
    private static final String REPORT_URL = "https://report.example/live";
    // 检查点记录(ts)
    public static final String KEY_STORE_IDS = "store_report_ids";
    public static final long PERIOD_UPDATE_DELAY = 30 * 1000;// 30s
    public static final long APPEND_SEND_DELAY = 60 * 1000;// 60s

    /**
     * Chooses the payload in getJson2Post: Start gives only the start fields, End reports the
     * final status, and Ing reports the InTheMiddle code.
     */
    public enum State {
        Start, End, Ing,
    }

    // 透传信息（直接码本返回）
    public String transid;
    // 媒体信息（直接码本返回）
    public String udid;
    public String orbit_id;
    public String os_name;
    public String os_ver;
    public String mobile_type;
    public String timezone;
    public String areazone;

    // 网络信息（直接码本返回）
    public String network = "";
    public String network_isp = "";
    public short network_signal = -1;

    // unisdk信息（直接码本返回）
    public String unisdk_ver = "";
    public String app_channel = "";
    public String udt_ver;

    // 连接信息
    public String project;
    public int dl_files;
    public long dl_sizes;
    public String dl_type;

    /**
     * A value of -1 means no final state has been set yet; the end payload turns -1 into 0 before
     * it reports it.
     */
    public short status = -1;
    /**
     * Seconds since the epoch, set once by markStartIf; 0 means the start has not been marked yet.
     */
    private long dl_begin_time = 0;

    public String dl_params_type;// 下载json参数了 type字段

    public GroupTask groupTask;

    public short network_lost = 0;// 总网络掉线次数
    public short network_switch = 0;// 总网络切换次数（跨网络类型）
    public short app_switch = 0;// 总是否发生过应用切换
    public short dl_retry = 0;// 大重试次数（针对失败条目）
    public int localCheckTime = 0;// 本地校验耗时
    public int localCheckCnt = 0;// 本地校验数量，仅做了crc校验的，
    public int appendSegmentTime = 0;// 所有片段下载总用时
    public String url;

    public short testlog;

    /**
     * 0 means no limit has been recorded; setNetLimit keeps the smallest positive value seen, and
     * the value is reported only when it is above 0.
     */
    private int netlimit = 0;

    /******************  统计使用 *****************************************************************/
    // 存储已下载文件数量，文件大小
    public int cachedDlFiles = 0;
    public long cachedDlSizes = 0;
    public long cachedBytesTransfer = 0;
    public long cachedBytesTotal = 0;

    /**
     * Per-code counts and sample lines gathered from folded appended segments; snapshots work on a
     * copy before they add the current items.
     */
    public RtHttpCodeRecordInfo record = new RtHttpCodeRecordInfo();// 记录

    private ReportCostTimeModel costTimeModel;// 统计耗时模型

    private ReportInfo() {
    }

    /**
     * Needs a non-null task with a base and a non-null jsonObject. dl_sizes is the sum of
     * downFile.size() over the items, and each item's groupReport points back to the new report.
     * The cost model is built before UniBaseUtil.setOnStart receives the report.
     */
    public static ReportInfo newInstance(GroupTask task, JSONObject jsonObject) {
        ReportInfo ri = new ReportInfo();
        final BaseModel base = task.base;
        ri.groupTask = task;

        ri.orbit_id = task.orbitId.value();

        ri.project = base.projectid;
        ri.dl_params_type = jsonObject.optString("type");
        ri.dl_type = base.type;

        ri.dl_sizes = 0;
        if (task.itemTasks != null) {
            ri.dl_files = task.itemTasks.size();
            for (ItemTask it : task.itemTasks) {
                ri.dl_sizes += it.downFile.size();
                it.groupReport = ri;
            }
        } else {
            ri.dl_files = 0;
        }

        ri.testlog = (short) (DownloadManager.debugOpen() ? 1 : 0);

        // 记录开始
        ri.costTimeModel = new ReportCostTimeModel(ri);
        UniBaseUtil.setOnStart(ri);

        return ri;
    }

    /**
     * Adds the current appendedItemTasks to the cached counters and the record with no check for
     * batches already added, so each batch must be passed in only once. Only items whose state is
     * 0 add their bytesTotal; every item adds bytesTransfer.
     */
    public void appendSegment() {
        Collection<ItemTask> itemTasks = groupTask.appendedItemTasks;
        if (itemTasks != null && itemTasks.size() > 0) {
            cachedDlFiles += itemTasks.size();
            for (ItemTask it : itemTasks) {
                cachedDlSizes += it.downFile.size();
                cachedBytesTransfer += it.bytesTransfer;
                if (0 == it.state) {
                    cachedBytesTotal += it.bytesTotal;
                }
                record.append(it);
            }
            appendSegmentTime += TimeRecordUtil.getConsumedMilSec(groupTask.appendedItemTasks);
        }
    }

    /**
     * Fills the task parameters only when groupTask and its base are non-null; the identity and
     * device fields are always written. Because org.json putOpt skips null values, unset string
     * fields leave no key. On an exception it logs the error and returns the fields written so
     * far.
     */
    private JSONObject getStartJsonObj() {
        JSONObject json = new JSONObject();
        try {
            if (groupTask != null && groupTask.base != null) {
                final BaseModel base = groupTask.base;
                // Concatenating with "" sends these numbers and flags as strings, while string
                // fields such as configurl pass through unchanged.
                json.putOpt("dl_params_threadnum", base.threadnum + "")
                        .putOpt("dl_params_downloadid", base.downloadid + "")
                        .putOpt("dl_params_wifionly", base.wifionly + "")
                        .putOpt("dl_params_oversea", base.oversea + "")
                        .putOpt("dl_params_isrenew", base.isrenew + "")
                        .putOpt("dl_params_type", dl_params_type)
                        .putOpt("dl_params_logopen", base.logopen + "")
                        .putOpt("dl_params_configurl", base.configurl)
                        .putOpt("dl_params_network_timeout", base.networkTimeout + "")
                        .putOpt("dl_params_connect_timeout", base.connectTimeout + "")
                        .putOpt("dl_params_read_timeout", base.readTimeout + "")
                        .putOpt("dl_params_dns_timeout", base.dnsTimeout + "")
                        .putOpt("dl_params_priority", base.priority + "")
                        .putOpt("dl_params_rootpath", base.rootpath)
                        .putOpt("dl_params_rooturl", base.rooturi == null ? "" : base.rooturi + "")
                        .putOpt("dl_params_callback_interval", base.callbackInterval + "")
                        .putOpt("dl_params_retry", base.retry + "")
                        .putOpt("dl_params_rammode", base.rammode + "")
                        .putOpt("dl_params_ramlimit", base.ramlimit + "")
                        .putOpt("dl_params_env", base.env)
                        .putOpt("dl_params_needrefresh", base.needrefresh + "")
                        .putOpt("dl_params_callback_finish_filter", base.callbackFinishFilter + "")
                        .putOpt("dl_params_callback_finish_interval", base.callbackFinishInterval + "")
                        .putOpt("dl_params_callback_finish_count", base.callbackFinishCount + "")
                        .putOpt("dl_params_mergemode", base.mergemode + "")
                        .putOpt("dl_params_mergespace", base.mergespace + "")
                        .putOpt("dl_params_mergemax", base.mergemax + "")
                        .putOpt("dl_params_mergefile", base.mergefile + "")
                        .putOpt("dl_params_appendmode", base.appendmode + "")
                        .putOpt("dl_options_netlimit", base.netlimit + "")
                        .putOpt("dl_options_mode", GlobalOptions.mode.value)
                        .putOpt("dl_options_cache", GlobalOptions.cache2String())
                        .putOpt("dl_scene", base.appendmode ? 1 : 0);
            }
            // status is always -1 in this payload; the in-progress and end builders overwrite it.
            json.putOpt("transid", transid)
                    .putOpt("udid", udid)
                    .putOpt("orbit_id", orbit_id)
                    .putOpt("os_name", os_name)
                    .putOpt("os_ver", os_ver)
                    .putOpt("mobile_type", mobile_type)
                    .putOpt("timezone", timezone)
                    .putOpt("areazone", areazone)
                    .putOpt("network", network)
                    .putOpt("network_isp", network_isp)
                    .putOpt("network_signal", network_signal)
                    .putOpt("unisdk_ver", unisdk_ver)
                    .putOpt("app_channel", app_channel)
                    .putOpt("udt_ver", udt_ver)
                    .putOpt("project", project)
                    .putOpt("dl_files", dl_files)
                    .putOpt("dl_sizes", dl_sizes)
                    .putOpt("dl_type", dl_type)
                    .putOpt("status", -1)
                    .putOpt("testlog", testlog);
            // The first payload built fixes dl_begin, and every later payload reuses that same
            // time.
            markStartIf();
            json.putOpt("dl_begin", dl_begin_time);
        } catch (Exception e) {
            LogUtil.e(TAG, "getStartJsonObj exception: " + e);
        }
        return json;
    }

    @SuppressWarnings({"unchecked"})
    private JSONObject getEndJsonObj() {
        // The status argument 0 is ignored, because isEnd makes the builder report this.status
        // instead.
        return getIngJsonObj(true, 0);
    }

    @SuppressWarnings({"unchecked"})
    private JSONObject getIngJsonObj(boolean isEnd, final int status) {
        final JSONObject startJsonObj = getStartJsonObj();

        try {
            // Turning -1 into 0 changes the field itself, so every later payload also reports 0.
            if (isEnd) {
                if (-1 == this.status) {// 没有终态
                    this.status = 0;
                }
                startJsonObj.putOpt("status", this.status);
            } else {
                startJsonObj.putOpt("status", status);
            }

            final Collection<ItemTask> itemTasks;
            // In append mode, earlier segments are already held in the cached fields, so only the
            // current appended collection is walked.
            if (groupTask.base.appendmode) {
                // 仅记录非增量内部的统计值，
                itemTasks = groupTask.appendedItemTasks;
            } else {
                itemTasks = groupTask.itemTasks;
            }

            // 开始转换数据各项数据
            final Set<String> allHosts = DnsRecords.getAllHosts();
            final JSONObject localdns_ips = new JSONObject();
            final JSONObject localdns_cost = new JSONObject();
            final JSONObject resolve_ips = new JSONObject();
            final JSONObject resolve_cost = new JSONObject();
            for (String host : allHosts) {
                {
                    DnsRecords.DnsRecordInfo record = DnsRecords.getLocal(host);
                    if (record != null) {
                        final JSONArray jsonArray = new JSONArray();
                        for (String ip : record.ips) {
                            jsonArray.put(ip);
                        }
                        localdns_ips.putOpt(host, jsonArray);
                        localdns_cost.putOpt(host, record.time);
                    }
                }
                {
                    DnsRecords.DnsRecordInfo record = DnsRecords.getHttpDns(host);
                    if (record != null) {
                        final JSONArray jsonArray = new JSONArray();
                        for (String ip : record.ips) {
                            jsonArray.put(ip);
                        }
                        resolve_ips.putOpt(host, jsonArray);
                        resolve_cost.putOpt(host, record.time);
                    }
                }
            }
            startJsonObj.putOpt("localdns_ips", localdns_ips);
            startJsonObj.putOpt("localdns_cost", localdns_cost);
            startJsonObj.putOpt("resolve_ips", resolve_ips);
            startJsonObj.putOpt("resolve_cost", resolve_cost);
            allHosts.clear();

            startJsonObj.putOpt("network_lost", network_lost);// 总网络掉线次数
            startJsonObj.putOpt("network_switch", network_switch);//总网络切换次数（跨网络类型）
            startJsonObj.putOpt("app_switch", app_switch);// 总是否发生过应用切换
            startJsonObj.putOpt("dl_retry", dl_retry);// 大重试次数（针对失败条目）
            // Works on a copy, so the counts added for the current items stay out of this.record's
            // counts.
            final RtHttpCodeRecordInfo currStateInfo = new RtHttpCodeRecordInfo(this.record);

            // 文件数量
            {
                final JSONObject job_files = new JSONObject();
                // Successes are finished items minus failed ones, and transfer also subtracts the
                // locally checked files; for example, 10 finished, 2 failed and 3 checked give a
                // total of 8 and a transfer of 5.
                int success = groupTask.finishCnt.get() - groupTask.failCnt.get();
                job_files.putOpt("total", success);
                job_files.putOpt("transfer", success - localCheckCnt);
                startJsonObj.putOpt("dl_job_files", job_files);
            }

            // 文件大小
            long transferSize = cachedBytesTransfer;
            long totalSize = cachedBytesTotal;
            {
                final JSONObject job_sizes = new JSONObject();
                for (ItemTask it : itemTasks) {
                    transferSize += it.bytesTransfer;
                    if (0 == it.state) {
                        totalSize += it.bytesTotal;
                    }
                    currStateInfo.append(it);
                }
                job_sizes.putOpt("transfer", transferSize);
                job_sizes.putOpt("total", totalSize);
                startJsonObj.putOpt("dl_job_sizes", job_sizes);
            }

            // 时间耗费
            long[] costs = costTimeModel.getCost();
            long totalCost = costs[0];
            long transferCost = costs[1];
            {
                final JSONObject job_cost = new JSONObject();
                job_cost.putOpt("total", totalCost);
                job_cost.putOpt("transfer", transferCost);
                startJsonObj.putOpt("dl_job_cost", job_cost);
            }

            // 速度数值
            {
                final JSONObject job_speed = new JSONObject();
                // Speed is bytes × 1000 / cost, and a cost of zero or less gives 0; for example,
                // 5,000,000 bytes over a cost of 2,000 gives 2,500,000.
                job_speed.putOpt("transfer", Math.max(0, transferCost <= 0 ? 0 : transferSize * 1000 / transferCost));
                job_speed.putOpt("total", Math.max(0, totalCost <= 0 ? 0 : totalSize * 1000 / totalCost));
                startJsonObj.putOpt("dl_job_speed", job_speed);
            }

            // 下载文件数量，大小
            dl_files = itemTasks.size() + cachedDlFiles;
            startJsonObj.putOpt("dl_files", dl_files);
            dl_sizes = cachedDlSizes;
            for (ItemTask it : itemTasks) {
                dl_sizes += it.downFile.size();
            }
            startJsonObj.putOpt("dl_sizes", dl_sizes);

            // Computed in float: 8 successes out of 10 files give 0.8 before Untitles.get2 is
            // applied; with no files the rate stays 0.
            float currCompleteRate = 0;
            if (dl_files > 0) {
                currCompleteRate = groupTask.finishCnt.get() - groupTask.failCnt.get();
                currCompleteRate /= dl_files;
            }
            startJsonObj.put("complete_rate", Untitles.get2(currCompleteRate));

            // Adds the retcode and httpcode counts and the sample file lists from the copied
            // record.
            currStateInfo.appendResult(startJsonObj);

            if (this.netlimit > 0) {
                startJsonObj.putOpt("netlimit", this.netlimit);
            }

            // 当前下载上报时间
            startJsonObj.putOpt("dl_now", System.currentTimeMillis() / 1000);

        } catch (Exception e) {
            LogUtil.e(TAG, "getEndJsonObj exception: " + e);
        }

        return startJsonObj;
    }

    /**
     * Returns the chosen payload as a string, or "{}" if none was built. The End and Ing payloads
     * also update dl_files, dl_sizes and, for End, status.
     */
    public String getJson2Post(State type) {
        JSONObject jsonObj = null;

        switch (type) {
            case Start:
                jsonObj = getStartJsonObj();
                break;
            case End:
                jsonObj = getEndJsonObj();
                break;
            case Ing:
                jsonObj = getIngJsonObj(false, ErrorState.InTheMiddle.code);
                break;
        }

        if (null == jsonObj) {
            jsonObj = new JSONObject();
        }

        return jsonObj.toString();
    }

    /**
     * Keeps the smallest positive limit: starting from 0, calls with 500, then 300, then 800 leave
     * 300.
     */
    public void setNetLimit(int netlimit) {
        if (this.netlimit > 0) {
            this.netlimit = Math.min(this.netlimit, netlimit);
        } else {
            this.netlimit = Math.max(0, netlimit);
        }
    }

    public void markStartIf() {
        if (0 == dl_begin_time) {
            dl_begin_time = System.currentTimeMillis() / 1000;
        }
    }

    /**
     * With a task, the URL is chosen by Untitles.getUrl from the task's oversea flag; without a
     * task, the constant is used.
     */
    private String getDefaultUrl() {
        if (groupTask != null) {
            return Untitles.getUrl(groupTask.base.oversea, REPORT_URL);
        }
        return REPORT_URL;
    }

    /**
     * A non-empty url field takes precedence over the default.
     */
    public String getUrl() {
        return TextUtils.isEmpty(this.url) ? getDefaultUrl() : this.url;
    }

    /********************** 定时任务任务检查点操作  ************************************************************************************/
    public static Set<String> idToSet(String split) {
        Set<String> set = new HashSet<>();
        if (split == null) {
            return set;
        }
        String[] idInfos = split.split(",");
        for (String id : idInfos) {
            if (!TextUtils.isEmpty(id)) {
                set.add(id);
            }
        }
        return set;
    }

    /**
     * Joins the ids with commas; HashSet iteration order is not fixed, so the order of the ids can
     * change between saves. A null or empty set gives an empty string.
     */
    public static String idToString(Set<String> newIds) {
        StringBuilder sb = new StringBuilder();
        if (newIds != null && !newIds.isEmpty()) {
            for (String id : newIds) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(id);
            }
        }
        return sb.toString();
    }

    /**
     * Adds the orbit id to the stored index and stores an in-progress payload, which also carries
     * its target URL, as NO_WRAP Base64 of the platform-charset bytes. Saving again replaces the
     * value and does not duplicate the id. Building the payload updates dl_files, dl_sizes and the
     * start time as a side effect.
     */
    public void saveSelf() {
        String mergedInfo = SpUtil.getString(KEY_STORE_IDS, "");
        Set<String> idSet = ReportInfo.idToSet(mergedInfo);

        final String key = this.orbit_id;
        idSet.add(key);

        try {
            JSONObject param = getIngJsonObj(false, ErrorState.InTheMiddle.code);
            param.putOpt("__target_url", this.getUrl());

            // sp with base64
            byte[] byteArray = param.toString().getBytes();
            String value = Base64.encodeToString(byteArray, Base64.NO_WRAP);

            SpUtil.append(key, value, KEY_STORE_IDS, ReportInfo.idToString(idSet));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "saveSelf: " + e);
        }
    }

    /**
     * Removes the orbit id from the index and passes null as that key's value in the same
     * SpUtil.append call.
     */
    public void eraseSelf() {
        String mergedInfo = SpUtil.getString(KEY_STORE_IDS, "");
        Set<String> idSet = ReportInfo.idToSet(mergedInfo);
        String key = this.orbit_id;
        idSet.remove(key);
        SpUtil.append(key, null, KEY_STORE_IDS, ReportInfo.idToString(idSet));
    }

}
