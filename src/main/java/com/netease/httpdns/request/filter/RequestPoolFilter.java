/*
 * Suppresses duplicate lookups. A host passes only if it is not already marked as being requested,
 * or if its mark is at least twelve seconds old; passing refreshes the mark. Release clears the
 * marks so the next request for those hosts passes at once. The filtered list is returned directly
 * instead of through chain.proceed.
 */
package com.netease.httpdns.request.filter;

import com.netease.httpdns.request.filter.chainhandler.IChainHandler;
import com.netease.httpdns.util.CollectionUtil;
import com.netease.httpdns.util.S;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestPoolFilter implements IDomainFilterHandler {
    /**
     * Twelve seconds in milliseconds. For example, a host passed at t=0 is dropped at t=5000 and
     * passed again at t=12000.
     */
    private static final long MAX_CACHE_TIME = 12 * 1000;

    final private Map<String, Long> requestingPool = new HashMap<>();

    @Override
    public void release(List<String> hosts) throws Exception {

        if (CollectionUtil.isEmpty(hosts)) {
            return;
        }

        synchronized (requestingPool) {
            for (String host : hosts) {
                requestingPool.remove(host);
            }
        }
    }

    @Override
    public List<String> handler(IChainHandler.Chain<List<String>, List<String>> chain) throws Exception {
        List<String> domains = chain.handlerObj();
        List<String> afterFilter = new ArrayList<>();

        // The map is a plain HashMap, so reads and writes here and in release all hold its
        // monitor.
        synchronized (requestingPool) {
            for (String host : domains) {
                long timestamp = System.currentTimeMillis();
                if (requestingPool.containsKey(host)) {
                    if (timestamp - requestingPool.get(host) >= MAX_CACHE_TIME) {
                        requestingPool.put(host, timestamp);
                        afterFilter.add(host);
                    }
                } else {
                    requestingPool.put(host, timestamp);
                    afterFilter.add(host);
                }
            }
        }

        if (S.LOG.showLog()) {
            S.LOG.i("[RequestPoolFilter]after filter : " + afterFilter);
        }

        return afterFilter;
    }


}
