/*
 * Keeps in-memory pools of resolver server addresses and hands out a randomly chosen one per
 * request. Two default lists are filled once, at class load, from REQUEST_URL_IPV4 and
 * REQUEST_URL_IPV6 on port 443. Two domain lists start empty and are replaced through
 * refreshIpv4ServerAddresses and refreshIpv6ServerAddresses, mainly from saveDnsServer when it
 * parses a server record. getRequestUrl picks from the domain lists and returns null when nothing
 * is cached. getDefaultRequestUrl and getSurveyUrl pick only from the default lists. Alongside the
 * lists the class keeps the last refresh time, the network environment and the address-family
 * preference from the latest saved record; list access is serialized on the class lock, while the
 * environment and preference fields are volatile.
 */
package com.netease.httpdns.cache;

import android.text.TextUtils;

import com.netease.httpdns.configuration.DNSRequestUrl;
import com.netease.httpdns.module.NetworkEnvironment;
import com.netease.httpdns.module.ServerAddress;
import com.netease.httpdns.provider.dal.manager.DNSServerManager;
import com.netease.httpdns.provider.dal.model.DNSServer;
import com.netease.httpdns.request.HttpDnsRequestManager;
import com.netease.httpdns.util.CollectionUtil;
import com.netease.httpdns.util.NetworkUtil;
import com.netease.httpdns.util.S;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ServerCacheManager implements DNSRequestUrl {

    private static final String TAG = "[" + ServerCacheManager.class.getSimpleName() + "]";

    private static final int INIT_LIST_SIZE = 8;

    /**
     * Equals 1,800,000 ms; updateServerCacheFromDataBase ignores a stored record once its
     * createdAt is older than this.
     */
    private static final long MAX_CACHE_TIME = 1000 * 60 * 30; // 30min

    /**
     * -1 means no record has been saved yet, so any non-negative createdAt passes the "created
     * before last refresh" test until refreshCacheTime first runs.
     */
    private static long cacheRefreshTime = -1;

    private static final String SERVER_PREFER_IPV4 = "ipv4";
    private static final String SERVER_PREFER_IPV6 = "ipv6";

    private static volatile NetworkEnvironment currentNetworkEnvironment = NetworkEnvironment.NETWORK_UNKNOWN;

    /**
     * Starts as "ipv4" and is overwritten by each successful saveDnsServer; it can become null
     * when a record carries no preference, and then isIpv4Prefer and isIpv6Prefer both return
     * false.
     */
    private static volatile String requestPrefer = SERVER_PREFER_IPV4;

    /**
     * Filled only by the static block; no method in this class changes these lists afterwards.
     */
    private static final List<ServerAddress> DEFAULT_ADDRESSES_IPV4 = new ArrayList<>(INIT_LIST_SIZE);

    private static final List<ServerAddress> DEFAULT_ADDRESSES_IPV6 = new ArrayList<>(INIT_LIST_SIZE);

    /**
     * Replaced as a whole, never merged, and read only through a random pick or a defensive copy.
     */
    private static final List<ServerAddress> DOMAIN_ADDRESSES_IPV4 = new ArrayList<>(INIT_LIST_SIZE);

    private static final List<ServerAddress> DOMAIN_ADDRESSES_IPV6 = new ArrayList<>(INIT_LIST_SIZE);


    static {
        // A static initializer runs before any static method, so the default lists are ready by
        // the first getDefaultRequestUrl or getSurveyUrl call.
        initIpv4Address();
        initIpv6Address();
    }

    private static void initIpv4Address() {
        for (String address : REQUEST_URL_IPV4) {
            DEFAULT_ADDRESSES_IPV4.add(new ServerAddress(address, "443"));
        }
    }

    private static void initIpv6Address() {
        for (String address : REQUEST_URL_IPV6) {
            DEFAULT_ADDRESSES_IPV6.add(new ServerAddress(address, "443"));
        }
    }

    /**
     * 获取随机0 -dataLength范围的值
     *
     * @return range random int
     */
    private static synchronized int randomUrlIndex(int dataLength) {
        // Returns a value in [0, dataLength), for example 0..2 for three addresses; every caller
        // checks for size 0 first, because nextInt rejects a bound of zero.
        Random random = new Random();
        return random.nextInt(dataLength);
    }

    /**
     * 获取服务端访问地址
     *
     * @param isIpv6 是否为ipv6请求
     * @return 随机获取服务端访问地址
     */
    public static synchronized String getDefaultRequestUrl(boolean isIpv6) {
        return isIpv6 ? getIpv6DefaultRequestUrl() : getIpv4DefaultRequestUrl();
    }

    /**
     * Falls back to the first configured IPv4 host plus ":443" when the list is empty or the
     * chosen entry is null; otherwise the entry formats itself with getRequestUrl(false).
     */
    private static String getIpv4DefaultRequestUrl() {
        List<ServerAddress> ipv4Addresses = DEFAULT_ADDRESSES_IPV4;
        int addressSize = ipv4Addresses.size();
        if (addressSize == 0) {
            return REQUEST_URL_IPV4[0] + ":443";
        }
        int index = randomUrlIndex(addressSize);
        ServerAddress ipv4Address = ipv4Addresses.get(index);
        if (ipv4Address == null) {
            return REQUEST_URL_IPV4[0] + ":443";
        } else {
            return ipv4Address.getRequestUrl(false);
        }
    }


    private static String getIpv6DefaultRequestUrl() {
        List<ServerAddress> ipv6Addresses = DEFAULT_ADDRESSES_IPV6;
        int addressSize = ipv6Addresses.size();
        if (addressSize == 0) {
            // The IPv6 literal is wrapped in brackets so the port colon cannot be confused with
            // the colons inside the address, as in "[::1]:443".
            return "[" + REQUEST_URL_IPV6[0] + "]:443";
        }
        int index = randomUrlIndex(addressSize);
        ServerAddress ipv6Address = ipv6Addresses.get(index);
        if (ipv6Address == null) {
            return "[" + REQUEST_URL_IPV6[0] + "]:443";
        } else {
            return ipv6Address.getRequestUrl(true);
        }
    }

    /**
     * Unlike the default getters, this has no built-in fallback: it returns null when the domain
     * list is empty or the picked entry is null, and the caller must choose another source.
     */
    public static synchronized String getRequestUrl(boolean isIpv6) {
        List<ServerAddress> domainServers = isIpv6 ? DOMAIN_ADDRESSES_IPV6 : DOMAIN_ADDRESSES_IPV4;
        int addressSize = domainServers.size();
        if (addressSize == 0) {
            return null;
        }
        int index = randomUrlIndex(addressSize);
        ServerAddress ipAddress = domainServers.get(index);
        if (ipAddress == null) {
            return null;
        } else {
            return ipAddress.getRequestUrl(isIpv6);
        }
    }

    /**
     * 获取服务端访问地址
     *
     * @param isIpv6                  是否为ipv6请求
     * @param isBothStackRefreshCache 需要排除的请求地址，为空时随机返回一个地址
     * @return 获取请求的 ip 地址
     */
    public static synchronized String getRequestUrl(boolean isIpv6, List<String> isBothStackRefreshCache) {
        // A null or empty exclusion list behaves exactly like the plain random pick.
        if (isBothStackRefreshCache == null || isBothStackRefreshCache.size() == 0) {
            return getRequestUrl(isIpv6);
        }

        List<ServerAddress> domainServers = isIpv6 ? DOMAIN_ADDRESSES_IPV6 : DOMAIN_ADDRESSES_IPV4;
        int addressSize = domainServers.size();
        if (addressSize == 0) {
            return null;
        }
        List<ServerAddress> validAddresses = new ArrayList<>();
        // Exclusion compares each server's formatted request URL, so the strings passed in must
        // use the same form getRequestUrl returns; with two servers and one excluded the other is
        // returned, and with both excluded the result is null.
        for (ServerAddress server : domainServers) {
            if (!isBothStackRefreshCache.contains(server.getRequestUrl(isIpv6))) {
                validAddresses.add(server);
            }
        }
        if (validAddresses.size() == 0) {
            return null;
        }
        // Shuffling and then taking the first element is a uniform random pick among the remaining
        // addresses.
        Collections.shuffle(validAddresses);
        ServerAddress ipAddress = validAddresses.get(0);
        if (ipAddress == null) {
            return null;
        } else {
            return ipAddress.getRequestUrl(isIpv6);
        }
    }


    /**
     * Uses only the default lists and returns the bare host from getUrl, with no port or brackets;
     * the fallback is the raw first array entry.
     */
    public static synchronized String getSurveyUrl(boolean isIpv6) {
        return isIpv6 ? getIpv6SurveyUrl() : getIpv4SurveyUrl();
    }

    private static String getIpv4SurveyUrl() {
        List<ServerAddress> ipv4Addresses = DEFAULT_ADDRESSES_IPV4;
        int addressSize = ipv4Addresses.size();
        if (addressSize == 0) {
            return REQUEST_URL_IPV4[0];
        }
        int index = randomUrlIndex(addressSize);
        ServerAddress ipv4Address = ipv4Addresses.get(index);
        if (ipv4Address == null) {
            return REQUEST_URL_IPV4[0];
        } else {
            return ipv4Address.getUrl();
        }
    }

    private static String getIpv6SurveyUrl() {
        List<ServerAddress> ipv6Addresses = DEFAULT_ADDRESSES_IPV6;
        int addressSize = ipv6Addresses.size();
        if (addressSize == 0) {
            return REQUEST_URL_IPV6[0];
        }
        int index = randomUrlIndex(addressSize);
        ServerAddress ipv6Address = ipv6Addresses.get(index);
        if (ipv6Address == null) {
            return REQUEST_URL_IPV6[0];
        } else {
            return ipv6Address.getUrl();
        }
    }

    /**
     * Not synchronized itself; the cache mutation is guarded inside saveDnsServer, and the request
     * manager is told of success only after a record passes both age checks.
     */
    public static void updateServerCacheFromDataBase() {
        DNSServer dnsServer = DNSServerManager.getInstance().query(NetworkUtil.getNetworkType());
        if (dnsServer == null) {
            if (S.LOG.showLog()) {
                S.LOG.i(TAG + "updateServerCacheFromDataBase, dnsServer is empty.");
            }
            return;
        }
        long currentTime = System.currentTimeMillis();
        long createTime = dnsServer.getCreatedAt();

        // The record is rejected if it was created before the last refresh or is past 30 minutes
        // old. Example: with the last refresh at t=1000, a record created at 900 is rejected. A
        // record created at 2000 is rejected once the current time passes 2000+1,800,000.
        if (createTime < getCacheRefreshTime() || createTime + MAX_CACHE_TIME < currentTime) {
            if (S.LOG.showLog()) {
                S.LOG.i(TAG + "updateServerCacheFromDataBase, dnsServer is old.");
            }
            return;
        }

        if (S.LOG.showLog()) {
            S.LOG.i(TAG + "updateServerCacheFromDataBase");
        }
        saveDnsServer(dnsServer);
        HttpDnsRequestManager.getInstance().serverRequestSuccess();
    }

    /**
     * Returns false for a null record, for a null or empty parsed map, and for any Throwable,
     * which is logged. A null environment makes the enum switch throw, so it also ends up in the
     * catch and returns false.
     */
    public static synchronized boolean saveDnsServer(DNSServer dnsServer) {
        if (dnsServer == null) {
            return false;
        }
        try {
            NetworkEnvironment networkEnvironment = dnsServer.getEnvironment();
            Map<NetworkEnvironment, List<ServerAddress>> addressMap = ServerAddress.getServerAddressesFromResponse(dnsServer.getContentJson());
            if (addressMap == null || addressMap.isEmpty()) {
                return false;
            }
            // An environment with no matching case refreshes no list but still updates the refresh
            // time, environment and preference below.
            switch (networkEnvironment) {
                case NETWORK_IPV4:
                    ServerCacheManager.refreshIpv4ServerAddresses(addressMap.get(NetworkEnvironment.NETWORK_IPV4));
                    break;
                case NETWORK_IPV6:
                    ServerCacheManager.refreshIpv6ServerAddresses(addressMap.get(NetworkEnvironment.NETWORK_IPV6));
                    break;
                case NETWORK_IPV4_AND_IPV6:
                    ServerCacheManager.refreshIpv4ServerAddresses(addressMap.get(NetworkEnvironment.NETWORK_IPV4));
                    ServerCacheManager.refreshIpv6ServerAddresses(addressMap.get(NetworkEnvironment.NETWORK_IPV6));
                    break;
            }

            // Reached even when a refresh was handed a null list; such a refresh keeps the old
            // addresses, but the refresh time still moves forward.
            refreshCacheTime();
            setCurrentNetworkEnvironment(networkEnvironment);
            String prefer = null;
            // The preference comes only from the first entry of the dual-stack list; without one,
            // null is stored.
            List<ServerAddress> addresses = addressMap.get(NetworkEnvironment.NETWORK_IPV4_AND_IPV6);
            if (!CollectionUtil.isEmpty(addresses)) {
                ServerAddress address = addresses.get(0);
                if (address != null) {
                    prefer = address.getPrefer();
                }

            }
            ServerCacheManager.setRequestPrefer(prefer);

            return true;
        } catch (Throwable t) {
            S.LOG.e(TAG + "saveDnsServer, error: ", t);
        }
        return false;
    }

    public static synchronized void refreshIpv4ServerAddresses(List<ServerAddress> addresses) {
        // A null or empty list leaves the current cache in place, so a response missing one family
        // does not wipe that family's cached addresses; removal is done only through the clear
        // methods.
        if (addresses != null && addresses.size() > 0) {
            DOMAIN_ADDRESSES_IPV4.clear();
            DOMAIN_ADDRESSES_IPV4.addAll(addresses);
        }
    }

    public static synchronized void refreshIpv6ServerAddresses(List<ServerAddress> addresses) {
        if (addresses != null && addresses.size() > 0) {
            DOMAIN_ADDRESSES_IPV6.clear();
            DOMAIN_ADDRESSES_IPV6.addAll(addresses);
        }
    }

    public static synchronized void clearAllServerAddress() {
        clearIpv4ServerAddress();

        clearIpv6ServerAddress();
    }

    public static synchronized void clearIpv4ServerAddress() {
        DOMAIN_ADDRESSES_IPV4.clear();
    }

    public static synchronized void clearIpv6ServerAddress() {
        DOMAIN_ADDRESSES_IPV6.clear();
    }

    public static synchronized List<ServerAddress> getDomainAddressesIpv4() {
        // Returns a new list, so callers can iterate without holding the lock; the ServerAddress
        // elements themselves are the cached instances.
        return new ArrayList<>(DOMAIN_ADDRESSES_IPV4);
    }

    public static synchronized List<ServerAddress> getDomainAddressesIpv6() {
        return new ArrayList<>(DOMAIN_ADDRESSES_IPV6);
    }

    public static NetworkEnvironment getCurrentNetworkEnvironment() {
        return currentNetworkEnvironment;
    }

    public static void setCurrentNetworkEnvironment(NetworkEnvironment currentNetworkEnvironment) {
        ServerCacheManager.currentNetworkEnvironment = currentNetworkEnvironment;
    }

    public static String getRequestPrefer() {
        return requestPrefer;
    }

    public static void setRequestPrefer(String requestPrefer) {
        ServerCacheManager.requestPrefer = requestPrefer;
    }

    public static boolean isIpv6Prefer() {
        return TextUtils.equals(requestPrefer, SERVER_PREFER_IPV6);
    }

    public static boolean isIpv4Prefer() {
        return TextUtils.equals(requestPrefer, SERVER_PREFER_IPV4);
    }

    /**
     * Resets only the preference and environment; the address lists and refresh time are kept.
     */
    public static void resetAllStatusCache() {
        requestPrefer = SERVER_PREFER_IPV4;
        currentNetworkEnvironment = NetworkEnvironment.NETWORK_UNKNOWN;
    }

    /**
     * Set after each successful parse in saveDnsServer; records created before this moment are
     * later rejected by updateServerCacheFromDataBase.
     */
    public static void refreshCacheTime() {
        cacheRefreshTime = System.currentTimeMillis();
    }

    public static long getCacheRefreshTime() {
        return cacheRefreshTime;
    }

}
