/*
 * Coordinates fetching the HTTPDNS server list and choosing IPv4 or IPv6 for the domain requests
 * that follow. initServerRequest clears the stored server table first, while serverRequest waits a
 * delay; both hand handlerServerListRequest to ResultNotifyService.tryServerRequest with the
 * configured HTTP timeout. That step mints a fresh session ID, and handleServerRequest probes IPv4
 * and IPv6 reachability when IPv6 is enabled, picks a NetworkEnvironment, fetches the list, and
 * stores and broadcasts a DNSServer only if the session ID still matches. The singleton holds the
 * connectivity flags, success flag and session ID shared across these calls.
 */
package com.netease.httpdns.request;

import android.text.TextUtils;

import com.netease.android.extension.func.NFunc0;
import com.netease.httpdns.HttpDnsService;
import com.netease.httpdns.cache.ServerCacheManager;
import com.netease.httpdns.configuration.DnsOptions;
import com.netease.httpdns.configuration.ThreadPool;
import com.netease.httpdns.http.FreezeManager;
import com.netease.httpdns.ipc.ResultNotifyService;
import com.netease.httpdns.listener.RequestStatusListener;
import com.netease.httpdns.module.NAHttpEntity;
import com.netease.httpdns.module.NetworkEnvironment;
import com.netease.httpdns.provider.dal.manager.DNSServerManager;
import com.netease.httpdns.provider.dal.model.DNSServer;
import com.netease.httpdns.score.speedtest.impl.Socket80SpeedTest;
import com.netease.httpdns.util.NetworkUtil;
import com.netease.httpdns.util.S;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/**
 * HTTPDNS主要请求获取处理逻辑类。
 */
public class HttpDnsRequestManager {

    /**
     * Result of Socket80SpeedTest.speedTest that marks a failed probe.
     */
    private static final int ERROR = -1;

    private static final String TAG = "[" + HttpDnsRequestManager.class.getSimpleName() + "]";

    private static final int DELAY_CHANGE_NETWORK = 500;
    private static final int DELAY_ZERO = 0;

    /**
     * volatile, so the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private volatile static HttpDnsRequestManager instance;
    /**
     * ipv4是否可用
     */
    private boolean isIpv4Connect = false;
    /**
     * ipv6是否可用
     */
    private boolean isIpv6Connect = false;

    /**
     * 是否打开ipv6开关
     */
    private boolean mIsOpenIpv6Request = false;

    /**
     * Set by serverRequestSuccess and cleared by resetStatus at the start of every server-list
     * attempt.
     */
    private boolean isServerRequestSuccess = false;

    /**
     * Replaced on each attempt by handlerServerListRequest; serverRequest stores a response only
     * while its sessionID still equals this, so replies from an older attempt are dropped.
     */
    private String mSessionID = "";

    /**
     * The second null check inside the lock stops two racing threads from each building an
     * instance.
     */
    public static HttpDnsRequestManager getInstance() {
        if (instance == null) {
            synchronized (HttpDnsRequestManager.class) {
                if (instance == null) {
                    instance = new HttpDnsRequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * The IPv6 switch is read once here; with no options it stays off for the life of the
     * singleton.
     */
    private HttpDnsRequestManager() {
        //设置使用ipv6开关，默认关闭
        DnsOptions options = HttpDnsService.getInstance().getOptions();
        if (options != null) {
            mIsOpenIpv6Request = options.isOpenIpv6Request();
        }
    }

    /**
     * 初始化server访问
     */
    public void initServerRequest() {

        // Fallback timeout used when HttpDnsService has no options.
        int timeOut = 12000;
        DnsOptions options = HttpDnsService.getInstance().getOptions();
        if (options != null) {
            timeOut = options.getHttpTimeOut();
        }

        //在规定的时限内尝试请求server
        ResultNotifyService.getInstance().tryServerRequest(timeOut, new NFunc0() {
            // Clears the table before fetching so that at most the newest server record is kept.
            @Override
            public void call() {
                //每次请求serve服务器之前清空表，即serve只存在一条数据
                DNSServerManager.getInstance().clearTable();
                handlerServerListRequest();
            }
        }, new NFunc0() {
            // Rebuilds the in-memory server cache from the stored table.
            @Override
            public void call() {
                //initServerRequest的第二个回调
                ServerCacheManager.updateServerCacheFromDataBase();
            }
        });
    }

    /**
     * 请求serve
     */
    public void serverRequest(long delayMs) {

        //延迟delayMs后重新请求server
        ThreadPool.schedule(new Runnable() {
            // Runs on ThreadPool after delayMs; unlike initServerRequest it keeps the table and
            // its second callback does nothing.
            @Override
            public void run() {

                // Same fallback timeout as initServerRequest.
                int timeOut = 12000;
                DnsOptions options = HttpDnsService.getInstance().getOptions();
                if (options != null) {
                    timeOut = options.getHttpTimeOut();
                }

                ResultNotifyService.getInstance().tryServerRequest(timeOut, new NFunc0() {
                    @Override
                    public void call() {
                        handlerServerListRequest();
                    }
                }, new NFunc0() {
                    @Override
                    public void call() {

                    }
                });
            }
        }, delayMs);
    }

    /**
     * Each call generates a new UUID session, which invalidates any attempt still in flight.
     */
    private void handlerServerListRequest() {

        if (S.LOG.showLog()) {
            S.LOG.i(TAG + "handlerServerListRequest");
        }

        //每次请求服务器生产sessionID
        mSessionID = UUID.randomUUID().toString();

        if (S.LOG.showLog()) {
            S.LOG.i(TAG + "server请求");
        }

        // The session passed here is later compared against mSessionID in serverRequest.
        getInstance().handleServerRequest(HttpDnsService.getInstance().getRequestStatusListener(), mSessionID);
    }

    /**
     * 请求server并更新server数据
     *
     * @param requestStatusListener 监听器
     * @param sessionID             当前session值
     */
    public void handleServerRequest(RequestStatusListener requestStatusListener, String sessionID) {
        // Clears flags and cached status first so results from the previous attempt cannot carry
        // over.
        resetStatus();

        //未打开ipv6请求，直接请求ipv4
        if (!mIsOpenIpv6Request) {

            // With IPv6 switched off, IPv4 is assumed reachable and no speed test is run.
            isIpv4Connect = true;
            serverRequest(requestStatusListener, sessionID, NetworkEnvironment.NETWORK_IPV4);
            return;
        }

        //获取ipv4与ipv6请求地址
        final String ipv4Url = ServerCacheManager.getSurveyUrl(false);
        final String ipv6Url = ServerCacheManager.getSurveyUrl(true);

        //同步测速
        final CountDownLatch countDownLatch = new CountDownLatch(2);
        // One speed-test object is shared by both probes, and the latch starts at two, one count
        // per probe.
        final Socket80SpeedTest speedTest = new Socket80SpeedTest();

        ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                int ipv4Speed = speedTest.speedTest(ipv4Url);
                // A probe counts as reachable only if it did not fail and finished within the
                // test's timeout; if getTimeout() were 3000, a result of 3500 would leave the flag
                // false.
                if (ipv4Speed != ERROR && ipv4Speed <= speedTest.getTimeout()) {
                    isIpv4Connect = true;
                }
                // Counted down after the flag is written, so the await below sees the probe's
                // result.
                countDownLatch.countDown();
            }
        });

        ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                int ipv6Speed = speedTest.speedTest(ipv6Url);
                if (ipv6Speed != ERROR && ipv6Speed <= speedTest.getTimeout()) {
                    isIpv6Connect = true;
                }
                countDownLatch.countDown();
            }
        });

        try {
            // Blocks the calling thread until both probes finish; if interrupted, it continues
            // with whatever flags are already set.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        //优选使用ipv4与ipv6请求
        if (isIpv6Connect && isIpv4Connect) {
            // Both reachable gives the dual-stack environment, which is preferred over either
            // single stack.
            serverRequest(requestStatusListener, sessionID, NetworkEnvironment.NETWORK_IPV4_AND_IPV6);
        } else if (isIpv6Connect) {
            serverRequest(requestStatusListener, sessionID, NetworkEnvironment.NETWORK_IPV6);
        } else if (isIpv4Connect) {
            // When neither probe succeeds, no branch matches, so no server request is sent and
            // nothing is stored or notified.
            serverRequest(requestStatusListener, sessionID, NetworkEnvironment.NETWORK_IPV4);
        }
    }


    /**
     * 初始化网络类型以及当前网络请求成功的标志位
     */
    private void resetStatus() {
        isIpv4Connect = false;
        isIpv6Connect = false;
        isServerRequestSuccess = false;
        //重置serve缓存
        ServerCacheManager.resetAllStatusCache();
    }

    /**
     * 请求server，并且存储请求结果
     *
     * @param requestStatusListener 监听器
     * @param sessionID             唯一ID
     * @param environment           网络类型
     */
    private void serverRequest(RequestStatusListener requestStatusListener, String sessionID, NetworkEnvironment environment) {

        NAHttpEntity nHttpEntity = null;
        switch (environment) {
            case NETWORK_IPV4:
                // IPv4 uses the non-IPv6 default address.
                nHttpEntity = HttpDnsRequestUtil.executeServerRequest(false, requestStatusListener);
                break;
            case NETWORK_IPV6:
                nHttpEntity = HttpDnsRequestUtil.executeServerRequest(true, requestStatusListener);
                break;
            case NETWORK_IPV4_AND_IPV6:
                // Dual stack fetches over the IPv6 address, but the stored record still carries
                // NETWORK_IPV4_AND_IPV6.
                nHttpEntity = HttpDnsRequestUtil.executeServerRequest(true, requestStatusListener);
                break;
        }

        // A null entity, from a failed request or an empty URL, or a session replaced by a newer
        // attempt, discards the result.
        if (nHttpEntity != null && TextUtils.equals(sessionID, mSessionID)) {

            if (S.LOG.showLog()) {
                S.LOG.i("server response: " + nHttpEntity.getResponse());
            }

            // The record is keyed by the current network type and keeps the raw response with the
            // chosen environment.
            DNSServer dnsServer = new DNSServer(NetworkUtil.getNetworkType(), nHttpEntity.getResponse(), environment);

            //将最新的server记录存入表
            DNSServerManager.getInstance().createOrUpdate(dnsServer);
            // Listeners are notified only after the record is stored.
            ResultNotifyService.getInstance().notifyServerResult(dnsServer);
        }


    }

    /**
     * Marks the server list as usable, resets freezing, and reloads pre-loaded domains.
     */
    public void serverRequestSuccess() {
        isServerRequestSuccess = true;
        FreezeManager.getInstance().initFreeze();
        //serve请求成功，重新将预加载域名添加
        HttpDnsService.getInstance().refreshPreDomain();
    }

    /**
     * Chooses the address family for a domain request from the cached environment, then sends it
     * through HttpDnsRequestUtil.
     */
    public NAHttpEntity getDomainResult(final DomainRequestTask domainRequestTask) {
        if (domainRequestTask == null) {
            if (S.LOG.showLog()) {
                S.LOG.i(TAG + "getDomainResult, domainRequestTask is null !");
            }
            return null;
        }
        boolean isIpv6Request = false;
        NetworkEnvironment domainRequestEnvironment = ServerCacheManager.getCurrentNetworkEnvironment();
        // IPv6-only without IPv6 preference returns null with no IPv4 fallback. Dual stack uses
        // IPv6 only when it is preferred and FreezeManager has not downgraded; every other
        // environment uses IPv4.
        switch (domainRequestEnvironment) {
            case NETWORK_IPV6:
                if (ServerCacheManager.isIpv6Prefer()) {
                    isIpv6Request = true;
                } else {
                    return null;
                }
                break;
            case NETWORK_IPV4_AND_IPV6:
                if (ServerCacheManager.isIpv6Prefer()) {
                    isIpv6Request = !FreezeManager.getInstance().isDowngrade();
                }
                break;
            default:
                break;
        }

        // Set on the task before sending, because the request URL is built from the server address
        // for this family.
        domainRequestTask.setIpv6Request(isIpv6Request);
        return HttpDnsRequestUtil.executeDomainRequest(domainRequestTask);
    }

    public boolean isServerRequestSuccess() {
        return isServerRequestSuccess;
    }

}
