/*
 * Schedules round-trip scoring of a domain's resolved IPs and publishes the ranked results. sort()
 * starts the worker, records the domain's outstanding IPs in WAIT_SCORE_CACHE, and queues one
 * RttModel per IP on a shared blocking queue. The RttScoreTask submitted by start() probes them
 * and calls back rttScoreSuccess or rttScoreFail. Under the same lock as finishCurrentScore, these
 * callbacks keep RTT_SCORE_RESULT_CACHE sorted by rtt and write the sorted IPs into the domain
 * cache. Once no IP is outstanding, they mark the domain as not pending and notify.
 */
package com.netease.httpdns.score.socketScore;

import android.text.TextUtils;

import com.netease.httpdns.cache.DomainCacheManager;
import com.netease.httpdns.cache.ServerCacheManager;
import com.netease.httpdns.ipc.ResultNotifyService;
import com.netease.httpdns.module.DomainInfo;
import com.netease.httpdns.module.NetworkEnvironment;
import com.netease.httpdns.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class RttScoreManager implements RttScoreTask.RttScoreListener {

    /**
     * Size of the fixed pool; start() submits a single RttScoreTask into it.
     */
    private static final int MAX_SOCKET_NUM = 10;

    private static volatile RttScoreManager instance;

    private volatile boolean running = false;

    private ExecutorService socketThreadPool;

    private volatile BlockingQueue<RttModel> mRequestQueue;

    private RttScoreTask rttScoreTask;

    //存放排队中的域名解析任务，key是域名,value是已分派IP
    private static final Map<String, List<String>> WAIT_SCORE_CACHE = new ConcurrentHashMap<>();
    //存放测速完成的结果，key是域名,value是按rtt排序的测速成功记录
    private static final Map<String, List<RttModel>> RTT_SCORE_RESULT_CACHE = new ConcurrentHashMap<>();

    private static final int DELAY_ZERO = 0;

    /**
     * Guards the result cache, the waiting lists and queue pruning, so finishing a domain cannot
     * interleave with a callback.
     */
    private static final byte[] lock = new byte[1];

    public static RttScoreManager getInstance() {
        if (instance == null) {
            synchronized (RttScoreManager.class) {
                if (instance == null) {
                    instance = new RttScoreManager();
                }
            }
        }
        return instance;
    }

    private RttScoreManager() {
        mRequestQueue = new LinkedBlockingQueue<>();
        socketThreadPool = Executors.newFixedThreadPool(MAX_SOCKET_NUM);
    }

    public void sort(DomainInfo domainInfo) {
        // The worker is started before the null check, so even a null call leaves it running.
        start();

        if (domainInfo == null) {
            return;
        }
        // Results from an earlier round are dropped so that the new ranking is built only from
        // this round's probes.
        RTT_SCORE_RESULT_CACHE.remove(domainInfo.getHost());

        List<String> ipv4s = domainInfo.getIps();
        List<String> ipv6s = domainInfo.getIpv6s();

        int ipv4sSize = ipv4s == null ? 0 : ipv4s.size();
        int ipv6sSize = ipv6s == null ? 0 : ipv6s.size();

        NetworkEnvironment env = ServerCacheManager.getCurrentNetworkEnvironment();
        switch (env) {
            case NETWORK_IPV4:
                domainInfo.setScoreCount(ipv4sSize);
                addRttScoreTask(domainInfo, ipv4s, DELAY_ZERO);
                break;
            case NETWORK_IPV6:
                domainInfo.setScoreCount(ipv6sSize);
                addRttScoreTask(domainInfo, ipv6s, DELAY_ZERO);
                break;
            case NETWORK_IPV4_AND_IPV6:
                // On a dual-stack network, IPv6 probes carry no delay. When the domain prefers
                // ipv6, IPv4 probes carry ipv4ScoreDelay, which is added to their measured rtt.
                // For example, a delay of 50 and a measured 30 give 80, which ranks behind an IPv6
                // address measured at 60.
                String scorePrefer = domainInfo.getScorePrefer();
                int ipv4Delay = domainInfo.getIpv4ScoreDelay();
                domainInfo.setScoreCount(ipv4sSize + ipv6sSize);
                addRttScoreTask(domainInfo, ipv6s, DELAY_ZERO);
                if (TextUtils.equals(scorePrefer, "ipv6")) {
                    addRttScoreTask(domainInfo, ipv4s, ipv4Delay);
                } else {
                    addRttScoreTask(domainInfo, ipv4s, DELAY_ZERO);
                }
                break;
        }

    }

    private void addRttScoreTask(DomainInfo domainInfo, List<String> ips, int delay) {
        if (CollectionUtil.isEmpty(ips)) {
            return;
        }

        // The waiting list is a synchronized copy, so removing IPs as results arrive does not
        // alter the domain's own IP lists.
        WAIT_SCORE_CACHE.put(domainInfo.getHost(), Collections.synchronizedList(new ArrayList<>(ips)));

        for (String ip : ips) {
            RttModel model = new RttModel(domainInfo.getHost(), ip, delay);
            try {
                mRequestQueue.add(model);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //结束当前域名的测速，并清空排队中的测速任务
    public void finishCurrentScore(String domain) {
        synchronized (lock) {
            DomainCacheManager.finishCurrentDomainScore(domain);
            // Removes only the probes queued for this domain.
            Iterator<RttModel> iterator = mRequestQueue.iterator();
            // A probe the worker has already taken is no longer in the queue and still reports
            // back through the callbacks.
            while (iterator.hasNext()) {
                RttModel queued = iterator.next();
                if (queued != null && TextUtils.equals(domain, queued.getDomain())) {
                    iterator.remove();
                }
            }
        }
    }

    public void start() {
        if (!running) {
            // stop() shuts the pool down, so a restart needs a fresh pool. The queue is kept, so
            // probes queued before stop() are picked up by the new task.
            if (socketThreadPool.isShutdown()) {
                socketThreadPool = Executors.newFixedThreadPool(MAX_SOCKET_NUM);
            }
            rttScoreTask = new RttScoreTask(mRequestQueue, this);
            socketThreadPool.submit(rttScoreTask);
            running = true;
        }
    }

    public void stop() {
        if (running) {
            rttScoreTask.stop();
            // The pool is shut down; a later start() creates a new pool.
            socketThreadPool.shutdown();
            // Clearing the flag lets the next start() or sort() submit a new task.
            running = false;
        }
    }

    private List<String> getIPs(List<RttModel> dataList) {
        // Returns null rather than an empty list when there are no models. Null entries are
        // skipped, and the input order (here, ascending rtt) is kept.
        if (dataList == null || dataList.isEmpty()) {
            return null;
        }

        List<String> ipList = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            RttModel model = dataList.get(i);
            if (model == null) {
                continue;
            }
            ipList.add(model.getIp());
        }
        return ipList;
    }

    private void rttSort(List<RttModel> list) {
        // Sorts by ascending rtt: models at 80 and 30 compare as 50, so 30 comes first.
        Collections.sort(list, new Comparator<RttModel>() {
            @Override
            public int compare(RttModel o1, RttModel o2) {
                if (o1 != null && o2 != null) {
                    return o1.getRtt() - o2.getRtt();
                }
                return -1;
            }
        });
    }

    @Override
    public void rttScoreSuccess(RttModel model) {
        synchronized (lock) {
            if (model == null) {
                return;
            }
            String domain = model.getDomain();
            List<RttModel> successModels = RTT_SCORE_RESULT_CACHE.get(domain);
            // The first success starts a one-element list that needs no sort. Later successes are
            // appended and the whole list is re-sorted; for example, 40 then 25 gives [25, 40].
            if (CollectionUtil.isEmpty(successModels)) {
                successModels = Collections.synchronizedList(new ArrayList<>(Collections.singletonList(model)));
            } else {
                successModels.add(model);
                rttSort(successModels);
            }

            RTT_SCORE_RESULT_CACHE.put(domain, successModels);
            // Each success or failure removes only its own IP from the domain's waiting list.
            removeWaitingIp(model);

            DomainInfo domainInfo = DomainCacheManager.getDomainCache(domain);
            if (domainInfo != null) {
                // The domain's available IPs are replaced after every success, so callers see a
                // partial ranking before all probes finish.
                domainInfo.setAvailableIps(getIPs(successModels));
                DomainCacheManager.addDomainCache(domain, domainInfo);
            }
            checkoutIfScoreFinish(domain);
        }
    }


    @Override
    public void rttScoreFail(RttModel model) {
        synchronized (lock) {
            if (model == null) {
                return;
            }
            String domain = model.getDomain();
            // A failure adds nothing to the ranking; it only counts toward completion.
            removeWaitingIp(model);
            checkoutIfScoreFinish(domain);
        }
    }

    private void removeWaitingIp(RttModel model) {
        List<String> waitScoreList = WAIT_SCORE_CACHE.get(model.getDomain());
        if (waitScoreList != null) {
            waitScoreList.remove(model.getIp());
        }
    }

    private void checkoutIfScoreFinish(String domain) {
        List<String> waitScoreList = WAIT_SCORE_CACHE.get(domain);
        // Scoring counts as finished once the domain's waiting list is empty, with each IP removed
        // on success or failure.
        boolean isScoreFinish = CollectionUtil.isEmpty(waitScoreList);
        if (isScoreFinish) {
            DomainInfo domainInfo = DomainCacheManager.getDomainCache(domain);
            if (domainInfo != null) {
                // Pending is cleared and the info stored again before notifying, so the notified
                // DomainInfo already shows completion.
                domainInfo.setPending(false);
                DomainCacheManager.addDomainCache(domain, domainInfo);
                ResultNotifyService.getInstance().notifyDomainResult(domainInfo);
            }
        }
    }

}
