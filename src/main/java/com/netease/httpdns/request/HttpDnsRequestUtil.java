/*
 * Builds and sends the HTTPS requests for the server list and for batched domain resolution.
 * Server-list URLs are the default request address from ServerCacheManager plus a fixed path.
 * Domain URLs take a server address chosen with the task's used-server list, join the task's
 * domains with commas after removing any scheme, and may add a scope parameter.
 * executeDomainRequest tries twice and calls triggerDowngrade into FreezeManager when both tries
 * fail; every request carries the same generic headers.
 */
package com.netease.httpdns.request;

import android.text.TextUtils;

import com.netease.httpdns.HttpDnsService;
import com.netease.httpdns.cache.ServerCacheManager;
import com.netease.httpdns.configuration.DnsOptions;
import com.netease.httpdns.http.FreezeManager;
import com.netease.httpdns.http.HttpUtil;
import com.netease.httpdns.http.RequestManager;
import com.netease.httpdns.listener.RequestStatusListener;
import com.netease.httpdns.module.NAHttpEntity;
import com.netease.httpdns.module.NetworkEnvironment;
import com.netease.httpdns.util.S;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * http请求工具类
 */
public class HttpDnsRequestUtil {

    private static final String TAG = "[" + HttpDnsRequestUtil.class.getSimpleName() + "]";

    private static final String VERSION = "?v=";
    private static final String D_DOMAIN = "/httpdns/v2/d?domain=";
    private static final String SCOPE = "&scope=";
    private static final String FREE = "&free=on";
    private static final String SERVER_LIST_PATH = "/httpdns/v2/s";
    private static final String HTTPS = "https://";
    private static final String HTTP = "http://";
    private static final String SESSION_ERROR = "getSessionError";
    /**
     * Sent as the X-SDK-VERSION header.
     */
    private static final String SDK_VERSION = "1.3.0.10";

    private static final String X_SDK_VERSION = "X-SDK-VERSION";
    private static final String X_OS_TYPE = "X-OS-TYPE";
    private static final String X_OS_TYPE_VALUE = "android";
    private static final String X_SESSION_ID = "X-SESSION-ID";
    private static final String ACCEPT_ENCODING = "Accept-Encoding";
    private static final String GZIP = "gzip";


    /**
     * 发送server请求
     *
     * @param isIpv6Request         是否为ipv6请求
     * @param requestStatusListener 监听器
     */
    public static NAHttpEntity executeServerRequest(boolean isIpv6Request, RequestStatusListener requestStatusListener) {
        //得到server请求的初始地址
        String requestUrl = getDnsServerListUrl(isIpv6Request);
        // With no default address there is nothing to request, and the caller stores nothing.
        if (TextUtils.isEmpty(requestUrl)) {
            return null;
        }
        return HttpUtil.httpRequestWithGet(requestUrl, getGenericDnsRequestHeader(), requestStatusListener);
    }

    /**
     * 发送域名请求
     *
     * @param task 域名请求Task
     */
    public static NAHttpEntity executeDomainRequest(final DomainRequestTask task) {
        if (task == null) {
            if (S.LOG.showLog()) {
                S.LOG.i(TAG + "getDomainResult, domainRequestTask is null !");
            }
            return null;
        }

        NAHttpEntity nHttpEntity = null;
        // Building the URL also records the chosen server in the task's used list.
        String requestUrl = getDomainRequestServerAddress(task);
        if (TextUtils.isEmpty(requestUrl)) {
            return null;
        }

        RequestManager requestManager = RequestManager.getInstance();

        //第一次发送域名解析请求
        nHttpEntity = requestManager.executeRequest(requestUrl, getDNSResolveRequestHeader(), task.getListener());

        //如果请求失败则进行重试，即继续请求
        if (nHttpEntity == null) {
            // Rebuilt after the first address was recorded, and getRequestUrl receives that used
            // list when picking the retry address.
            String retryRequestUrl = getDomainRequestServerAddress(task);
            //第二次发送域名解析请求
            nHttpEntity = requestManager.executeRequest(retryRequestUrl, getDNSResolveRequestHeader(), task.getListener());
        }

        // Both attempts failed.
        if (nHttpEntity == null) {
            triggerDowngrade();
        }
        return nHttpEntity;
    }

    /**
     * Uses one timestamp for both judgeFreeze calls. Code 100 is passed only when on dual stack
     * with IPv6 preferred and not yet downgraded; code 101 is passed on every failure.
     */
    private static void triggerDowngrade() {
        long timeMillis = System.currentTimeMillis();
        NetworkEnvironment currentEnvironment = ServerCacheManager.getCurrentNetworkEnvironment();
        if (currentEnvironment == NetworkEnvironment.NETWORK_IPV4_AND_IPV6
                && ServerCacheManager.isIpv6Prefer()
                && !FreezeManager.getInstance().isDowngrade()) {
            FreezeManager.getInstance().judgeFreeze(timeMillis, 100);
        }
        FreezeManager.getInstance().judgeFreeze(timeMillis, 101);
    }

    /**
     * 得到域名请求初始请求地址
     *
     * @param domainRequestTask 域名请求Task
     */
    private static String getDomainRequestServerAddress(DomainRequestTask domainRequestTask) {
        if (domainRequestTask == null) {
            return null;
        }
        //httpdns批量解析
        String totalDomainString = getTotalDomainString(domainRequestTask.getDomains());
        if (TextUtils.isEmpty(totalDomainString)) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        //该地址不包含网络协议
        String serverAddress = ServerCacheManager.getRequestUrl(domainRequestTask.isIpv6Request(), domainRequestTask.getUsedServerList());
        if (TextUtils.isEmpty(serverAddress)) {
            return null;
        }

        domainRequestTask.addUsedServerAddress(serverAddress);

        builder.append(HTTPS);
        builder.append(serverAddress);
        builder.append(D_DOMAIN);
        builder.append(totalDomainString);

        DnsOptions options = HttpDnsService.getInstance().getOptions();
        //是否开启大网标示
        if (options.isOpenScope()) {
            builder.append(SCOPE);
        }

        return builder.toString();
    }

    /**
     * 域名请求拼接
     *
     * @param domainList 域名List集合
     */
    private static String getTotalDomainString(List<String> domainList) {
        if (domainList == null || domainList.isEmpty()) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < domainList.size(); i++) {
            builder.append(modifyDomain(domainList.get(i))).append(",");
        }
        String totalDomainString = builder.toString();
        if (TextUtils.isEmpty(totalDomainString)) {
            return null;
        }
        // Drops the trailing comma, leaving a.com,b.com.
        return totalDomainString.substring(0, totalDomainString.length() - 1);
    }

    /**
     * 得到server服务器请求列表
     *
     * @param isIpv6Request 是否为ipv6请求
     */
    private static String getDnsServerListUrl(boolean isIpv6Request) {
        String requestUrl = ServerCacheManager.getDefaultRequestUrl(isIpv6Request);
        if (TextUtils.isEmpty(requestUrl)) {
            return null;
        }

        requestUrl = HTTPS + requestUrl + SERVER_LIST_PATH;
        return requestUrl;
    }

    /**
     * 得到一个通用的httpdns请求头
     */
    private static Map<String, String> getGenericDnsRequestHeader() {
        // A new map is built on each call, so callers never share header state.
        Map<String, String> genericHeaderMap = new HashMap<>();

        genericHeaderMap.put(ACCEPT_ENCODING, GZIP);
        genericHeaderMap.put(X_SDK_VERSION, SDK_VERSION);
        genericHeaderMap.put(X_OS_TYPE, X_OS_TYPE_VALUE);

        // This fixed Host value is sent whatever server address the URL holds.
        genericHeaderMap.put("Host", "httpdns.example");
        return genericHeaderMap;
    }

    /**
     * 得到域名解析的请求头
     */
    private static Map<String, String> getDNSResolveRequestHeader() {
        // Domain resolution uses exactly the generic headers.
        return getGenericDnsRequestHeader();
    }

    /**
     * 域名修改，去掉网络协议
     */
    private static String modifyDomain(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return null;
        }

        if (domain.contains(HTTP)) {
            domain = domain.replace(HTTP, "");
        }

        if (domain.contains(HTTPS)) {
            domain = domain.replace(HTTPS, "");
        }

        return domain;
    }
}
