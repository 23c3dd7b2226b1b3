/*
 * Holds one project's download configuration, which copy parses from JSON: mirror units of scored
 * CDN hosts, HTTP DNS resolve lists, and settings for file split, removal, report and multi-range.
 * append registers configs per project id in a static map, and getInstance looks them up;
 * createAndFetch only builds one and starts a ConfigTask2 with it. Mirror lookups choose the unit
 * whose tag the download URL contains, then an item index: pickIndex keeps a usable index,
 * changeIndex falls back to the first usable one, and fail blanks an item so later picks skip it.
 * pickHighest caches its answer per items array, and fail drops that cached entry.
 */
package com.dev.downloader.model;

import android.text.TextUtils;

import com.dev.downloader.task.ConfigTask2;
import com.dev.downloader.utils.LogUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigModel2 {

    /* from Mirror.xxx */
    private static HashMap<Mirror.Item[], Short> tScoreMap = null;
    /* project id */
    public String projectid;
    public String md5;
    public String etag;
    public short oversea;
    public Mirror mirror;
    public Removable removable;
    public FileSplit fileSplit;
    public Report report;
    public Resolve resolve;
    public MultiRange multiRange;
    public boolean useDefault = false;
    public boolean didStateCallback = false;
    // static
    private static HashMap<String, ConfigModel2> configs = null;

    private ConfigModel2(String projectid) {
        this.projectid = projectid;
    }

    public static final class MultiRange {
        public boolean enable;
    }

    public static final class Report {
        public boolean enable;
        public String url;
    }

    public static final class Resolve {
        public String update[];
        public String httpdns[];
    }

    public static final class FileSplit {
        public long threshold;
    }

    public static final class Removable {
        public boolean enable;
        public float SlowCDNPercent;
        public int SlowCDNSpeed;
        public int SlowCDNTime;
    }

    public static final class Mirror {
        public List<Unit> units;
        public Unit updateUnit;

        public static final class Unit {
            public Item[] items;
            public String tag;
            /**
             * Starts as the item count and drops by one each time fail blanks a live item; at 0
             * the pick methods return -1 without scanning.
             */
            public int validCnt = 0;
        }

        public static final class Item {
            public String address;
            public int score;
        }
    }

    /**
     * Each section is optional, and a missing one leaves its field as it was, which is null on a
     * fresh instance. construct runs last to strip schemes from the mirror addresses.
     */
    public void copy(JSONObject cfg) {
        /* FileSplit */
        JSONObject item = cfg.optJSONObject("FileSplit");
        if (null != item) {
            fileSplit = new FileSplit();
            fileSplit.threshold = item.optInt("threshold");
        }

        /* tmp var*/
        Comparator<Mirror.Item> sort = new Comparator<Mirror.Item>() {
            @Override
            public int compare(Mirror.Item o1, Mirror.Item o2) {
                // Descending score: 30, 90, 60 sort to 90, 60, 30, so index 0 holds the
                // best-scored host.
                return o2.score - o1.score;
            }
        };
        /* Mirror */
        JSONObject tmp = cfg.optJSONObject("Mirror");
        if (null != tmp) {
            JSONArray tmpArray;
            mirror = new Mirror();
            mirror.units = new LinkedList<>();
            // Each key under Mirror whose value is an array becomes one unit, in the order the
            // JSONObject iterator yields the keys.
            Iterator<String> iter = tmp.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                tmpArray = tmp.optJSONArray(key);
                if (null == tmpArray) continue;
                Mirror.Unit unit = new Mirror.Unit();
                // An entry that is not an array gets an empty item (no address, score 0), which
                // the pick and change loops skip as they skip a failed one.
                unit.items = new Mirror.Item[tmpArray.length()];
                JSONArray ipscore;
                for (int index = 0; index != tmpArray.length(); ++index) {
                    ipscore = tmpArray.optJSONArray(index);
                    unit.items[index] = new Mirror.Item();
                    if (null != ipscore) {
                        unit.items[index].address = ipscore.optString(0);
                        unit.items[index].score = ipscore.optInt(1);
                    }
                }
                // An empty array gives a unit with validCnt 0, which the pick methods treat as
                // having no host.
                if (unit.items.length > 0) {
                    unit.validCnt = unit.items.length;
                    Arrays.sort(unit.items, sort);
                }
                // [.update.] | [.xxx.]  -- close to url domain
                unit.tag = "." + key + ".";
                mirror.units.add(unit);
                if (TextUtils.equals("update", key)) {
                    mirror.updateUnit = unit;
                }
            }
        }

        /* Removable */
        item = cfg.optJSONObject("Removable");
        if (null != item) {
            removable = new Removable();
            removable.enable = item.optBoolean("enable");
            removable.SlowCDNPercent = (float) item.optDouble("SlowCDNPercent");
            removable.SlowCDNSpeed = item.optInt("SlowCDNSpeed");
            removable.SlowCDNTime = item.optInt("SlowCDNTime");
        }

        /* Resolve */
        JSONObject resolve = cfg.optJSONObject("Resolve");
        if (null != resolve) {
            JSONArray array;
            this.resolve = new Resolve();
            array = resolve.optJSONArray("update");
            if (null != array) {
                this.resolve.update = new String[array.length()];
                for (int index = 0; index != array.length(); ++index) {
                    this.resolve.update[index] = array.optString(index);
                }
            }
            array = resolve.optJSONArray("httpdns");
            if (null != array) {
                this.resolve.httpdns = new String[array.length()];
                for (int index = 0; index != array.length(); ++index) {
                    this.resolve.httpdns[index] = array.optString(index);
                }
                // Hands this config's current oversea value and the httpdns list to
                // HttpDnsServiceModel2 while parsing, on each copy whose Resolve section has an
                // httpdns array.
                HttpDnsServiceModel2.update(oversea, this.resolve.httpdns);
            }
        }

        /* Report */
        item = cfg.optJSONObject("Report");
        if (null != item) {
            report = new Report();
            // Reporting is on by default when the Report section exists but has no enable key.
            report.enable = item.optBoolean("enable", true);
            report.url = item.optString("url");
        }

        /* MultiRange */
        item = cfg.optJSONObject("MultiRange");
        if (null != item) {
            multiRange = new MultiRange();
            multiRange.enable = item.optBoolean("enable");
        }

        construct();
    }

    private void construct() {
        if (null != mirror) {
            for (Mirror.Unit unit : mirror.units) {
                for (Mirror.Item item : unit.items) {
                    if (!TextUtils.isEmpty(item.address)) {
                        // Each occurrence of either scheme is removed, so an address given with a
                        // scheme keeps only what follows it; empty or blanked addresses are
                        // skipped.
                        item.address = item.address.replace("https://", "");
                        item.address = item.address.replace("http://", "");
                    }
                }
            }
        }
    }

    public static ConfigModel2 getInstance(String projectid) {
        // Returns null when nothing was ever registered or projectid is empty.
        return (null != configs && !TextUtils.isEmpty(projectid)) ? configs.get(projectid) : null;
    }

    public static Collection<ConfigModel2> getAll() {
        return null != configs ? configs.values() : null;
    }

    /**
     * configs is shared by all instances; a second append for the same projectid replaces the
     * earlier config.
     */
    public void append() {
        if (null == configs) {
            configs = new HashMap<>();
        }
        configs.put(projectid, this);
    }

    /**
     * Each unit whose tag the URL contains has the item at failIndex blanked (no address, score
     * 0), and an out-of-range index changes nothing. The cached pickHighest entry for the last
     * blanked array is removed so that it is worked out again.
     */
    public void fail(String downloadUrl, int failIndex) {
        if (!TextUtils.isEmpty(downloadUrl) && null != mirror) {
            Mirror.Item[] failedItems = null;
            for (Mirror.Unit unit : mirror.units) {
                if (downloadUrl.contains(unit.tag)) {
                    if (null != unit.items) {
                        if (failIndex >= 0 && failIndex < unit.items.length) {
                            // validCnt drops once per item: a later failure of an already blanked
                            // index (another file on the same mirror) leaves it as it is.
                            if (null != unit.items[failIndex].address) {
                                unit.validCnt--;
                            }
                            unit.items[failIndex].address = null;
                            unit.items[failIndex].score = 0;
                            failedItems = unit.items;
                        }
                    }
                }
            }
            if (null != tScoreMap && null != failedItems) {
                tScoreMap.remove(failedItems);
            }
        }
    }

    /**
     * Returns as soon as the task is started, and the instance is not registered here.
     */
    public static ConfigModel2 createAndFetch(BaseModel item) {
        ConfigModel2 ret = new ConfigModel2(item.projectid);
        ret.fetch(item);
        return ret;
    }

    public static ConfigModel2 createAndFetch(JSONObject item) {
        ConfigModel2 ret = null;
        // Any exception is logged instead of thrown; the result is null if it happened before the
        // instance was built.
        try {
            String projectid = item.optString("projectid");
            short oversea = (short) item.optInt("oversea", -1);
            String configurl = item.optString("configurl");
            String env = item.optString("env");
            ret = new ConfigModel2(projectid);
            ret.fetch(projectid, oversea, configurl, env);
        } catch (Exception e) {
            LogUtil.e("ConfigModel2", "createAndFetch error: " + e);
        }
        return ret;
    }

    private void fetch(BaseModel item) {
        new ConfigTask2(this, item).start();
    }

    private void fetch(String projectid, short oversea, String configurl, String env) {
        new ConfigTask2(this, projectid, oversea, configurl, env).start();
    }

    /**
     * 按index取可用项(有效,非黑名单)
     */
    public short pickIndex(String downloadUrl, short index, MirrorBit bl) {
        // The first unit whose tag appears in the URL decides; -1 comes back when no unit matches
        // or index is outside its items.
        if (!TextUtils.isEmpty(downloadUrl) && null != mirror) {
            for (Mirror.Unit unit : mirror.units) {
                // Tags are the mirror key wrapped in dots, so key update matches a URL containing
                // .update. but not one containing only updates.
                if (downloadUrl.contains(unit.tag)) {
                    if (null != unit.items) {
                        if (index >= 0 && index < unit.items.length) {
                            return pickIndex(unit.items, index, unit.validCnt, bl);
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Unlike pickIndex, index is not range-checked here, and below only its sign matters.
     */
    public short changeIndex(String downloadUrl, int index, MirrorBit bl) {
        if (!TextUtils.isEmpty(downloadUrl) && null != mirror) {
            for (Mirror.Unit unit : mirror.units) {
                if (downloadUrl.contains(unit.tag)) {
                    if (null != unit.items) {
                        return changeIndex(unit.items, index, unit.validCnt, bl);
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns the stored address, which is null once fail has blanked it and has no scheme after
     * construct.
     */
    public String pickHost(String downloadUrl, int index) {
        if (!TextUtils.isEmpty(downloadUrl) && null != mirror) {
            for (Mirror.Unit unit : mirror.units) {
                if (downloadUrl.contains(unit.tag)) {
                    if (null != unit.items) {
                        if (index >= 0 && index < unit.items.length) {
                            return unit.items[index].address;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 取最优CDN的index
     */
    public static short pickHighest(Mirror.Item[] items) {
        // A null or empty array gives -1, and a single item gives 0 without checking that item or
        // using the cache.
        if (null == items || 0 == items.length) return -1;
        if (1 == items.length) return 0;
        if (null == tScoreMap) {
            tScoreMap = new HashMap<>();
        }
        // tScoreMap is keyed by array identity, since Java arrays use identity equals and
        // hashCode, so each unit's items array has its own entry.
        Short tScore = tScoreMap.get(items);
        // Items are sorted by descending score, so the first one with a positive score and an
        // address is the best left: for scores 0 (blanked), 80, 50 the loop stops at 1. If none
        // qualifies the answer is -1, which is cached as well.
        if (null == tScore) {
            tScore = 0;
            /* 高至低，有分数&非空选第1 */
            for (Mirror.Item item : items) {
                if (item.score > 0 && !TextUtils.isEmpty(item.address)) {
                    break;
                }
                ++tScore;
            }
            if (tScore >= items.length) {
                tScore = -1;
            }
            tScoreMap.put(items, tScore);
        }
        return tScore;
    }

    public boolean isHttpDnsResolveEmpty() {
        // True when there is no Resolve section, no httpdns array, or an empty one.
        return !(null != resolve && null != resolve.httpdns && resolve.httpdns.length > 0);
    }

    /**
     * 按index取可用项(有效,非黑名单), 无效时另选
     */
    static private short pickIndex(Mirror.Item[] items, short index, int validCnt, MirrorBit bit) {
        if (null == items) {
            LogUtil.e("Mirror", "invalid mirror item");
            return -1;
        }
        // A validCnt of 0 or less means every item has been blanked, so -1 is returned at once.
        if (validCnt <= 0)
            return -1;
        if (index < items.length && index >= 0) {
            // An item that still has an address and a positive score is kept even if bit marks its
            // index; only the fallback in changeIndex consults bit.
            if (!(TextUtils.isEmpty(items[index].address) || items[index].score <= 0)) {
                return index;
            }
            return changeIndex(items, index, validCnt, bit);
        }
        return -1;
    }

    static private short changeIndex(Mirror.Item[] items, int index, int validCnt, MirrorBit bit) {
        if (null == items) {
            LogUtil.e("Mirror", "invalid mirror item");
            return -1;
        }
        if (validCnt <= 0)
            return -1;
        if (index < 0)
            return -1;
        /* 跳过黑名单或无效项, 取第一个可用项 */
        short tIndex;
        // The scan always starts at 0, not at index, so the result is the lowest index that bit
        // does not mark and that still has an address and a positive score. Example: bit marking 0
        // and item 1 blanked gives 2; if nothing qualifies the result is -1.
        for (tIndex = 0; tIndex < items.length; ++tIndex) {
            if ((null != bit && bit.get(tIndex)) || TextUtils.isEmpty(items[tIndex].address) || items[tIndex].score <= 0) {
                continue;
            }
            break;
        }
        return tIndex < items.length ? tIndex : -1;
    }

}
