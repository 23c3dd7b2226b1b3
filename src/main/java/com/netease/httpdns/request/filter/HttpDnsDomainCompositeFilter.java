/*
 * A lazily created singleton that bundles the domain filters into one chain handler. The
 * constructor registers the precondition, blacklist, IPC and request-pool filters in that order.
 * Release forwards the hosts to each registered filter so that any per-host state they hold can be
 * cleared.
 */
package com.netease.httpdns.request.filter;

import com.netease.httpdns.request.filter.chainhandler.CompositeHandler;
import com.netease.httpdns.request.filter.chainhandler.IChainHandler;
import com.netease.httpdns.util.CollectionUtil;

import java.util.List;

public class HttpDnsDomainCompositeFilter extends CompositeHandler<List<String>, List<String>> implements IDomainCompositeFilter {

    private static volatile HttpDnsDomainCompositeFilter instance;

    public static HttpDnsDomainCompositeFilter getInstance() {
        if (instance == null) {
            synchronized (HttpDnsDomainCompositeFilter.class) {
                if (instance == null) {
                    instance = new HttpDnsDomainCompositeFilter();
                }
            }
        }
        return instance;
    }

    private HttpDnsDomainCompositeFilter() {
        // hosts value precondition check
        addChainHandler(new PreconditionsFilter());

        // black list check
        addChainHandler(new BlackListFilter());

        // ipc request filter
        addChainHandler(new IPCRequestFilter());

        // requesting pool check
        addChainHandler(new RequestPoolFilter());

    }

    @Override
    public void release(List<String> hosts) throws Exception {
        // Nothing is forwarded for an empty host list.
        if (CollectionUtil.isEmpty(hosts)) {
            return;
        }
        List<IChainHandler<List<String>, List<String>>> chainHandlers = getChainHandlers();
        for (IChainHandler<List<String>, List<String>> chainHandler : chainHandlers) {
            ((IDomainFilterHandler) chainHandler).release(hosts);
        }
    }
}
