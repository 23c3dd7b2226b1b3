/*
 * Removes every host that the DNS options mark for filtering, keeps the rest in their original
 * order, and passes the remainder to the next handler in the domain filter chain. It keeps no
 * state, so its release step does nothing.
 */
package com.netease.httpdns.request.filter;

import com.netease.httpdns.HttpDnsService;
import com.netease.httpdns.configuration.DnsOptions;
import com.netease.httpdns.request.filter.chainhandler.IChainHandler;
import com.netease.httpdns.util.S;

import java.util.ArrayList;
import java.util.List;

public class BlackListFilter implements IDomainFilterHandler {

    private static final String TAG = "[" + BlackListFilter.class.getSimpleName() + "]";

    @Override
    public void release(List<String> hosts) throws Exception {

    }

    @Override
    public List<String> handler(IChainHandler.Chain<List<String>, List<String>> chain) throws Exception {
        List<String> domains = chain.handlerObj();
        List<String> afterFilter = new ArrayList<>();

        int size = domains.size();
        DnsOptions options = HttpDnsService.getInstance().getOptions();
        for (int i = 0; i < size; i++) {
            String host = domains.get(i);
            if (!options.isDomainNeedFilter(host)) {
                afterFilter.add(host);
            }
        }

        if (S.LOG.showLog()) {
            S.LOG.i(TAG + "after filter : " + afterFilter);
        }

        // The reduced list, which may be empty, is what later handlers receive.
        return chain.proceed(afterFilter);
    }
}
