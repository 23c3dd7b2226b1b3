/*
 * Loads a project's config into a ConfigModel2 synchronously on the caller's thread. start records
 * the region, fetches configurl when there is one, falls back to the built-in config for the
 * project and region and sets useDefault when the fetch gives nothing, copies the JSON into the
 * model and always ends with model.append. The fetch uses the shared download client with the
 * model's timeouts or the defaults when no model is given, bypasses the HTTP cache, and keeps the
 * ETag of a successful response.
 */
package com.dev.downloader.task;

import android.text.TextUtils;

import com.dev.downloader.DownloadClient;
import com.dev.downloader.constant.ConfigConst;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.ConfigModel2;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.okhttp3.CacheControl;
import com.netease.ntunisdk.okhttp3.Request;
import com.netease.ntunisdk.okhttp3.Response;

import org.json.JSONObject;

/**
 * Fetches a project's config JSON from its configurl, blocking the calling worker thread. When
 * there is no configurl or the fetch fails, the built-in config of the region is used and the model
 * is marked useDefault. Either way the model is cached for the project.
 */
public class ConfigTask2 {
    private static final String TAG = ConfigTask2.class.getSimpleName();

    private final ConfigModel2 model;
    private final BaseModel base;
    private final String projectid;
    private final short oversea;
    private final String configurl;
    private final String env;

    /**
     * Takes project, region, url and env from the job's model, whose timeouts are then used for
     * the fetch.
     */
    public ConfigTask2(ConfigModel2 model, BaseModel item) {
        this(model, item, item.projectid, item.oversea, item.configurl, item.env);
    }

    /**
     * No job model here, so the fetch uses the client's default timeouts.
     */
    public ConfigTask2(ConfigModel2 model, String projectid, short oversea, String configurl, String env) {
        this(model, null, projectid, oversea, configurl, env);
    }

    private ConfigTask2(ConfigModel2 model, BaseModel base, String projectid, short oversea, String configurl, String env) {
        this.model = model;
        this.base = base;
        this.projectid = projectid;
        this.oversea = oversea;
        this.configurl = configurl;
        this.env = env;
    }

    public void start() {
        // Region is set first so the model carries it even when the config fails.
        model.oversea = oversea;
        JSONObject config = null;
        if (TextUtils.isEmpty(configurl)) {
            LogUtil.w(TAG, "no configurl for project " + projectid + ", env " + env);
        } else {
            config = fetch();
        }
        try {
            // Covers both a missing configurl and a failed fetch.
            if (null == config) {
                model.useDefault = true;
                config = new JSONObject(ConfigConst.getConfig(projectid, oversea));
            }
            // A failure in the built-in config or in copy is only logged; append below still runs.
            model.copy(config);
        } catch (Exception e) {
            LogUtil.e(TAG, "config error: " + e);
        }
        model.append();
    }

    private JSONObject fetch() {
        // FORCE_NETWORK skips the HTTP cache, so a stored copy is never used.
        Request request = new Request.Builder().url(configurl).cacheControl(CacheControl.FORCE_NETWORK).get().build();
        // A null base gives 30-second timeouts; try-with-resources closes the response on every
        // path.
        try (Response response = DownloadClient.getClient(base).newCall(request).execute()) {
            if (!response.isSuccessful()) {
                LogUtil.e(TAG, "config fetch failed: " + response);
                return null;
            }
            String body = response.body().string();
            // The ETag is set only after a successful status and read, and is null when the header
            // is absent.
            model.etag = response.header("ETag");
            LogUtil.i(TAG, "config " + configurl + ": " + body);
            // Body that is not valid JSON ends up as null, which selects the built-in config.
            return new JSONObject(body);
        } catch (Exception e) {
            LogUtil.e(TAG, "config fetch failed: " + e);
            return null;
        }
    }
}
