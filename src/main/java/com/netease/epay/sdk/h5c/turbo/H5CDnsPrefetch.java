/*
 * Warms DNS lookups for domains a web page is expected to use. start hands work to a background
 * thread, which first resolves the built-in domain list and then asks the server config endpoint
 * for an extra list. When the response carries the matching config key, its value is parsed as a
 * JSON array of domain names and each name is resolved the same way. Every lookup runs as its own
 * background task, its result is discarded, and a failed lookup is skipped silently.
 */
package com.netease.epay.sdk.h5c.turbo;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.qconfig.ConfigObj;
import com.netease.epay.sdk.base.qconfig.ConfigQueryNetCallback;
import com.netease.epay.sdk.base.qconfig.ConfigResponse;
import com.netease.epay.sdk.base.util.BackgroundDispatcher;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * webview页面中域名dns预取
 */
public class H5CDnsPrefetch {
    /**
     * 默认的需要dns预取的域名
     */
    private String[] defaultDomains = new String[]{"wallet.example", "img.wallet-cdn.example", "captcha-static.example", "report.example", "analytics.example", "assets.wallet-cdn.example", "storage.example", "login-assets.example", "analytics-js.example", "sentry.wallet.example"};

    /**
     * Submits one task per domain so that a slow or unknown host does not hold up the others; only
     * UnknownHostException is caught.
     */
    private void execute(List<String> domainList) {
        for (int index = 0; index < domainList.size(); index++) {
            String domain = domainList.get(index);
            BackgroundDispatcher.getInstance().execute(() -> {
                try {
                    InetAddress.getAllByName(domain);
                    LogUtil.i("dns prefetch success: %s", domain);
                } catch (UnknownHostException e) {
                    // ignore
                }
            });
        }
    }

    /**
     * 从服务器获取配置的dns预取的域名列表
     */
    private void fetchDomainsConfig() {
        // Builds a request without a session that carries a configQuery array with a single entry
        // for the DNS domain config key; JSON errors are reported with their own codes, and the
        // request is sent anyway.
        JSONObject requestParams = new JsonBuilder().addNoSession().build();
        JSONArray configQuery = new JSONArray();
        JSONObject chooseObj = new JSONObject();
        try {
            chooseObj.put("configKey", "EP_SDK_AOS_H5C_DNS_Prefetch_Domains_Config");
            chooseObj.put("configValueHash", "");
        } catch (JSONException e) {
            ExceptionUtil.handleException(e, "EP01FC");
        }
        configQuery.put(chooseObj);
        try {
            requestParams.put("configQuery", configQuery);
        } catch (JSONException e) {
            ExceptionUtil.handleException(e, "EP01FD");
        }

        HttpClient.startRequest("query_config.data", requestParams, false, null, new ConfigQueryNetCallback<ConfigResponse>() {
            @Override
            public boolean parseFailureBySelf(NewBaseResponse errorResponse) {
                return super.parseFailureBySelf(errorResponse);
            }

            @Override
            public void success(FragmentActivity owner, ConfigResponse response) {
                // A null, empty or unrelated response prefetches nothing; every entry whose key
                // matches is handled, so a duplicated key triggers a second round of lookups.
                if (response != null && response.configInfos != null && response.configInfos.size() != 0) {
                    for (ConfigObj obj : response.configInfos) {
                        if ("EP_SDK_AOS_H5C_DNS_Prefetch_Domains_Config".equals(obj.key)) {
                            handleDomainsConfig(obj.val);
                        }
                    }
                }
            }
        }, false);
    }

    /**
     * 解析服务器下发的域名列表，并解析dns并缓存
     */
    private void handleDomainsConfig(String config) {
        // All entries are parsed before any lookup starts, so one malformed value drops the whole
        // server list and only the error is logged.
        if (TextUtils.isEmpty(config)) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(config);
            List<String> domainList = new ArrayList<>();
            for (int index = 0; index < jsonArray.length(); index++) {
                domainList.add(jsonArray.getString(index));
            }
            LogUtil.i("start config domains DNS prefetch");
            execute(domainList);
        } catch (JSONException e) {
            LogUtil.e("parse domains config error", e);
        }
    }

    /**
     * Returns a fixed-size list view over the array, so adding or removing elements throws.
     */
    public List<String> getDefaultDomainList() {
        return Arrays.asList(defaultDomains);
    }

    /**
     * 启动dns预取
     */
    public void start() {
        // Runs on a background thread so the default lookups are queued and the config request is
        // issued without blocking the caller.
        BackgroundDispatcher.getInstance().execute(() -> {
            // 首先对默认域名进行预取
            LogUtil.i("start default DNS prefetch");
            execute(getDefaultDomainList());
            // 然后请求服务器获取需要预取的域名列表并进行预取
            fetchDomainsConfig();
        });
    }

}
