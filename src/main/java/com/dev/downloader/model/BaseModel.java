/*
 * Builds one download request's parameters from a JSON object and answers questions about them.
 * newInstance is the only way to create an instance: it reads each key with a default and derives
 * some defaults from other values (group-callback limits from mergemode and appendmode, thread
 * count from GlobalOptions.mode). It then flags a type that is missing or unrecognised and drops a
 * config URL that is not HTTPS. fetchConfig later attaches a ConfigModel2, reusing the one
 * registered for projectid unless a refresh is asked for.
 */
package com.dev.downloader.model;

import android.net.Uri;
import android.text.TextUtils;

import com.dev.downloader.constant.DownloadType;
import com.dev.downloader.constant.ThreadMode;
import com.dev.downloader.utils.CpuCoreUtil;
import com.dev.downloader.utils.DownloadTypeUtil;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.Untitles;

import java.util.Locale;

import org.json.JSONObject;

public class BaseModel {

    private static final String TAG = "BaseModel";

    protected String type;

    /* clearly delivered param */
    public String projectid;
    public boolean wifionly;
    public boolean logopen;
    /**
     * isOversea treats only values above 0 as oversea, so the default of -1 and an explicit 0 both
     * mean not oversea.
     */
    public short oversea;
    public String downloadid;
    public short threadnum;
    public boolean isrenew;
    public String configurl;
    public String chf;
    public int networkTimeout;
    public int connectTimeout;
    public int readTimeout;
    public int dnsTimeout;
    public short priority;
    public String rootpath;
    public Uri rooturi;
    public int callbackInterval;
    public short retry;
    public short failover;
    public boolean rammode;
    public int ramlimit;
    public String env;
    public boolean needrefresh;
    public boolean callbackFinishFilter;
    public int callbackFinishInterval;
    public int callbackFinishCount;
    public boolean mergemode;
    public int mergespace;
    public int mergemax;
    public int mergefile;
    /* downlist */
    public String dltFilelist = null;
    public long dltSize = 0;
    public int dltCount = 0;
    public int dltOffset = 0;
    public boolean dltValid = true;
    public long availableSpaceLeft;
    public boolean appendmode;
    public boolean invalidInitType = false;
    public boolean notusecdn;

    public int netlimit = 0;
    public ConfigModel2 config = null;

    /**
     * Private, so instances only come from newInstance, which fills every parsed field.
     */
    private BaseModel() {

    }

    public static BaseModel newInstance(JSONObject item) {
        BaseModel ret = new BaseModel();
        ret.projectid = item.optString("projectid");
        // Flags accept only a JSON true or the string "true" in any letter case; a missing key,
        // false or any other text gives false.
        ret.wifionly = "true".equalsIgnoreCase(item.optString("wifionly"));
        ret.logopen = "true".equalsIgnoreCase(item.optString("logopen"));
        ret.oversea = (short) item.optInt("oversea", -1);
        ret.downloadid = item.optString("downloadid");
        // When threadnum is absent the count follows the global performance mode through
        // getGlobalThreadNum; the int is narrowed to short.
        ret.threadnum = (short) item.optInt("threadnum", getGlobalThreadNum());
        ret.notusecdn = "true".equalsIgnoreCase(item.optString("notusecdn"));
        ret.isrenew = "true".equalsIgnoreCase(item.optString("isrenew"));
        ret.type = item.optString("type");
        ret.configurl = item.optString("configurl");
        // The hash name defaults to md5 and is lower-cased with Locale.US so the result does not
        // depend on the device locale's case rules.
        ret.chf = item.optString("chf", "md5").toLowerCase(Locale.US);
        ret.networkTimeout = item.optInt("network_timeout", 30000);
        ret.connectTimeout = item.optInt("connect_timeout", 30000);
        ret.readTimeout = item.optInt("read_timeout", 30000);
        ret.dnsTimeout = item.optInt("dns_timeout", 5000);
        ret.priority = (short) item.optInt("priority", getDefaultPriority());
        ret.rootpath = item.optString("rootpath");
        String rooturl = item.optString("rooturl");
        // rooturi stays null unless rooturl is non-empty, while rootpath is an empty string when
        // absent.
        if (!TextUtils.isEmpty(rooturl)) {
            ret.rooturi = Uri.parse(rooturl);
        }
        ret.callbackInterval = item.optInt("callback_interval", 500);
        // retry is at least 1: a missing key gives 2, and 0 or a negative value becomes 1.
        ret.retry = (short) Math.max(1, (short) item.optInt("retry", 2));
        ret.failover = (short) item.optInt("failover", 1);
        ret.rammode = "true".equalsIgnoreCase(item.optString("rammode"));
        ret.ramlimit = item.optInt("ramlimit", 32 * 1024 * 1024);
        ret.env = item.optString("env");
        ret.needrefresh = "true".equalsIgnoreCase(item.optString("needrefresh"));
        ret.mergemode = "true".equalsIgnoreCase(item.optString("mergemode"));
        ret.mergespace = item.optInt("mergespace", 0);
        ret.mergemax = item.optInt("mergemax", 500 * 1024);
        // mergefile is capped at 100, so 250 becomes 100, and a missing key gives 0.
        ret.mergefile = Math.min(item.optInt("mergefile", 0), 100);
        ret.callbackFinishFilter = "true".equalsIgnoreCase(item.optString("callback_finish_filter"));
        // These defaults read mergemode, so it must be parsed first: with mergemode on, a missing
        // interval is 1000 and a missing count is 20; otherwise both are 0 and useGroupCallback
        // stays false unless set explicitly.
        ret.callbackFinishInterval = item.optInt("callback_finish_interval", ret.mergemode ? 1000 : 0);
        ret.callbackFinishCount = item.optInt("callback_finish_count", ret.mergemode ? 20 : 0);
        ret.appendmode = "true".equalsIgnoreCase(item.optString("appendmode"));
        // In append mode a half-set pair is completed: interval 3000 with count 0 gets count 20,
        // and count 5 with interval 0 gets interval 2000; a pair that is both 0 or both set is
        // left alone.
        if (ret.appendmode) {
            if (ret.callbackFinishInterval != 0 && ret.callbackFinishCount == 0) {
                ret.callbackFinishCount = 20;
            }
            if (ret.callbackFinishInterval == 0 && ret.callbackFinishCount != 0) {
                ret.callbackFinishInterval = 2000;
            }
        }
        /* downlist */
        JSONObject result = item.optJSONObject("downlist");
        // Without a downlist object the dlt fields keep their initial values: a null list and
        // zeros.
        if (result != null) {
            ret.dltFilelist = result.optString("filelist");
            ret.dltSize = result.optLong("size");
            ret.dltCount = result.optInt("count");
            ret.dltOffset = result.optInt("offset");
        }
        ret.availableSpaceLeft = item.optLong("available_space_left", -1);
        // A missing type counts as invalid, as does one DownloadTypeUtil rejects; the model is
        // still returned.
        ret.invalidInitType = TextUtils.isEmpty(ret.type) || !DownloadTypeUtil.isValidBaseType(ret.type);
        // Runs after configurl is read, so a returned model never carries a config URL that
        // Untitles.isHttpsUrl rejects.
        checkUrl(ret);
        return ret;
    }

    /**
     * Maps GlobalOptions.mode to a ThreadMode for CpuCoreUtil: Low to Low, High to Good, Extreme
     * to Performance, and any other mode to Balance.
     */
    private static int getGlobalThreadNum() {
        switch (GlobalOptions.mode) {
            case Low:
                return CpuCoreUtil.getThreadNum(ThreadMode.Low);
            case High:
                return CpuCoreUtil.getThreadNum(ThreadMode.Good);
            case Extreme:
                return CpuCoreUtil.getThreadNum(ThreadMode.Performance);
            default:
                return CpuCoreUtil.getThreadNum(ThreadMode.Balance);
        }
    }

    private static void checkUrl(BaseModel item) {
        // An empty configurl is kept; a non-empty one that is not HTTPS is logged and set to null.
        if (!TextUtils.isEmpty(item.configurl) && !Untitles.isHttpsUrl(item.configurl)) {
            LogUtil.e(TAG, "invalid configurl: " + item.configurl);
            item.configurl = null;
        }
    }

    /**
     * When shouldDoConfig declines, config comes back unchanged, which is null unless it was set
     * earlier. Otherwise the registered config for projectid is reused, and a new one is created
     * and fetched when none is registered or needrefresh is set.
     */
    public ConfigModel2 fetchConfig() {
        if (DownloadTypeUtil.shouldDoConfig(this)) {
            config = ConfigModel2.getInstance(projectid);
            if (null == config || needrefresh) {
                config = ConfigModel2.createAndFetch(this);
            } else {
                LogUtil.i(TAG, config.useDefault ? "user default config" : "user local config");
            }
        }
        return config;
    }

    /**
     * True for the Other type, for notusecdn, or for an empty projectid, whatever the type is.
     */
    public boolean isOtherType() {
        return (!TextUtils.isEmpty(type) && DownloadType.Other.value.equalsIgnoreCase(type))
                || notusecdn
                || TextUtils.isEmpty(projectid);
    }

    public boolean isListType() {
        return (!TextUtils.isEmpty(type) && (DownloadType.Update.value.equalsIgnoreCase(type)
                || DownloadType.List.value.equalsIgnoreCase(type)));
    }

    public boolean isPatchType() {
        return (!TextUtils.isEmpty(type) && (DownloadType.Gdl.value.equalsIgnoreCase(type)
                || DownloadType.Gph.value.equalsIgnoreCase(type)
                || DownloadType.Gsf.value.equalsIgnoreCase(type)
                || DownloadType.Patch.value.equalsIgnoreCase(type)));
    }

    public boolean isOversea() {
        return oversea > 0;
    }

    /**
     * True when either limit is positive, including values that newInstance filled in for
     * mergemode or appendmode.
     */
    public boolean useGroupCallback() {
        return callbackFinishCount > 0 || callbackFinishInterval > 0;
    }

    public String getType() {
        return type;
    }

    /**
     * Logs the parsed parameters on one line; notusecdn, appendmode, availableSpaceLeft, dltValid,
     * invalidInitType, netlimit and config are left out.
     */
    public void print() {
        LogUtil.i(TAG,
                "Params projectid=" + projectid +
                        ", wifionly=" + wifionly +
                        ", logopen=" + logopen +
                        ", oversea=" + oversea +
                        ", downloadid=" + downloadid +
                        ", threadnum=" + threadnum +
                        ", isrenew=" + isrenew +
                        ", type=" + type +
                        ", configurl=" + configurl +
                        ", chf=" + chf +
                        ", networkTimeout=" + networkTimeout +
                        ", connectTimeout=" + connectTimeout +
                        ", readTimeout=" + readTimeout +
                        ", dnsTimeout=" + dnsTimeout +
                        ", priority=" + priority +
                        ", rootpath=" + rootpath +
                        ", rooturi=" + rooturi +
                        ", callbackInterval=" + callbackInterval +
                        ", retry=" + retry +
                        ", failover=" + failover +
                        ", rammode=" + rammode +
                        ", ramlimit=" + ramlimit +
                        ", env=" + env +
                        ", needrefresh=" + needrefresh +
                        ", callbackFinishFilter=" + callbackFinishFilter +
                        ", callbackFinishInterval=" + callbackFinishInterval +
                        ", callbackFinishCount=" + callbackFinishCount +
                        ", mergemode=" + mergemode +
                        ", mergespace=" + mergespace +
                        ", mergemax=" + mergemax +
                        ", mergefile=" + mergefile +
                        ", dltFilelist=" + dltFilelist +
                        ", dltSize=" + dltSize +
                        ", dltCount=" + dltCount +
                        ", dltOffset=" + dltOffset);
    }

    static short getDefaultPriority() {
        return 5;
    }
}
