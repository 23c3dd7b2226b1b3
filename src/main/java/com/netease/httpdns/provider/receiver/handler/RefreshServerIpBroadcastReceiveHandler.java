/*
 * Handles a broadcast saying the server address has changed for a network type. It looks up the
 * stored DNSServer record for the request's network type. When a record exists, it puts that
 * record into the server cache and marks the shared HttpDnsRequestManager as having a successful
 * server request.
 */
package com.netease.httpdns.provider.receiver.handler;

import com.netease.httpdns.cache.ServerCacheManager;
import com.netease.httpdns.provider.dal.manager.DNSServerManager;
import com.netease.httpdns.provider.dal.model.DNSServer;
import com.netease.httpdns.provider.receiver.request.RefreshServerIpBroadcastRequest;
import com.netease.httpdns.request.HttpDnsRequestManager;
import com.netease.httpdns.util.S;

/**
 * 服务器IP地址变更广播处理
 */
@Deprecated
public class RefreshServerIpBroadcastReceiveHandler implements IReceiveHandler<RefreshServerIpBroadcastRequest> {

    @Override
    public void handle(RefreshServerIpBroadcastRequest broadcastRequest) {
        //获取网络连接类型
        String networkType = broadcastRequest.getNetworkType();

        DNSServer dnsServer = DNSServerManager.getInstance().query(networkType);
        // No stored record for this network type leaves the cache and the success flag untouched.
        if (dnsServer == null) {
            return;
        }

        if (S.LOG.showLog()) {
            S.LOG.i("[RefreshServerIpBroadcastReceiveHandler]handle, broadcastRequest: " + networkType + ", dnsServer: " + dnsServer);
        }
        // The cache is filled before serverRequestSuccess, which resets freezing and re-adds the
        // pre-loaded domains.
        ServerCacheManager.saveDnsServer(dnsServer);
        HttpDnsRequestManager.getInstance().serverRequestSuccess();
    }
}
