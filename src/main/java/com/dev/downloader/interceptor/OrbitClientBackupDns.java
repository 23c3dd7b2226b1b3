/*
 * Provides a lazily created resolver that answers only from HttpDnsModel2 results and never from
 * system DNS. With useHistory off, the inherited lookup never stores results in history, so a
 * failed lookup cannot fall back to earlier addresses.
 */
package com.dev.downloader.interceptor;

import com.dev.downloader.model.HttpDnsModel2;
import com.dev.downloader.utils.LogUtil;

import java.net.InetAddress;
import java.util.LinkedList;
import java.util.List;

public class OrbitClientBackupDns extends OrbitClientDns {
    private final static String TAG = OrbitClientBackupDns.class.getSimpleName();
    private static OrbitClientBackupDns instance = null;
    public static OrbitClientBackupDns getInstance() {
        if (instance == null) {
            instance = new OrbitClientBackupDns();
        }
        return instance;
    }

    private OrbitClientBackupDns() {
        super();
        useHistory = false;
    }

    @Override
    protected List<InetAddress> innerLookup(String hostname) throws Exception {
        LogUtil.i(TAG, "innerLookup: "+hostname);

        List<InetAddress> inets = new LinkedList<>();
        List<InetAddress> mIPs = (List<InetAddress>) HttpDnsModel2.get(hostname);
        if (mIPs != null && !mIPs.isEmpty()) {
            inets.addAll(mIPs);
        } else {
            LogUtil.e(TAG, "no resolved ip address for [" + hostname + "]");
        }

        // An empty list is returned instead of an exception when no addresses are known.
        return inets;
    }
}
