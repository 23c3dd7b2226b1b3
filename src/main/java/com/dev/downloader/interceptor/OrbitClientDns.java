/*
 * Resolves host names for OkHttp within a time limit, trying addresses from HttpDnsModel2 first
 * and falling back to system DNS, whose duration is recorded through DnsRecords.appendLocal.
 * lookup runs innerLookup on a single worker thread and waits up to timeout milliseconds;
 * subclasses override innerLookup and useHistory. When useHistory is set, non-empty results are
 * kept per host in history and served again when a later innerLookup throws. One thread serves all
 * lookups of an instance, so history is only touched from that thread, and a slow lookup delays
 * those queued behind it.
 */
package com.dev.downloader.interceptor;

import com.dev.downloader.exception.DnsTimeoutException;
import com.dev.downloader.model.DnsRecords;
import com.dev.downloader.model.HttpDnsModel2;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.okhttp3.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class OrbitClientDns implements Dns {

    public final static OrbitClientDns instance = new OrbitClientDns();

    /**
     * Takes milliseconds and applies only to waits that start after the change.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    private int timeout = 10 * 1000;

    protected boolean useHistory = true;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final HashMap<String, List<InetAddress>> history = new HashMap<>();

    protected OrbitClientDns() {
    }

    protected List<InetAddress> innerLookup(String hostname) throws Exception {
        //use server dns
        List<InetAddress> mIPs = (List<InetAddress>) HttpDnsModel2.get(hostname);
        if (mIPs != null && !mIPs.isEmpty()) {
            return mIPs;
        }
        // use system dns
        long st = System.currentTimeMillis();
        List<InetAddress> localIPs = Dns.SYSTEM.lookup(hostname);
        DnsRecords.appendLocal(hostname, localIPs, System.currentTimeMillis() - st);
        return localIPs;
    }

    @Override
    public List<InetAddress> lookup(final String hostname) throws UnknownHostException {

        Callable<List<InetAddress>> task = new Callable<List<InetAddress>>() {
            @Override
            public List<InetAddress> call() throws Exception {

                List<InetAddress> res = null;
                Exception ex = null;
                try {
                    res = innerLookup(hostname);
                    if (!res.isEmpty() && useHistory) {
                        history.put(hostname, res);
                    }
                } catch (Exception e) {
                    ex = e;
                }

                // res is null only when innerLookup threw; an empty result without an exception is
                // returned as it is.
                if (null == res) {
                    res = history.get(hostname);
                }

                // Example: a host resolved earlier whose next innerLookup throws gets the cached
                // list; with nothing cached, the original exception propagates.
                if ((null == res || res.isEmpty()) && ex != null) {
                    throw ex;
                }

                return res;
            }
        };

        Future<List<InetAddress>> future = executor.submit(task);
        List<InetAddress> ips = null;
        try {
            ips = future.get(timeout, TimeUnit.MILLISECONDS);

            StringBuilder ipAddress = new StringBuilder();
            for (InetAddress address : ips) {
                if (ipAddress.length() > 0) {
                    ipAddress.append(",");
                }
                ipAddress.append(address.getHostAddress());
            }
            LogUtil.i("OrbitClientDns", "DNS result " + hostname + " : " + ipAddress);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof UnknownHostException) {
                throw (UnknownHostException) cause;
            }
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
            throw new DnsTimeoutException(e.getMessage());
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new UnknownHostException(e.getMessage());
        }

        if (ips == null) {
            return new ArrayList<>(0);
        }
        return ips;
    }
}
