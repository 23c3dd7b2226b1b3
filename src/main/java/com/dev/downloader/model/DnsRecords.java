/*
 * Keeps the newest system-resolver and HTTPDNS answers per host, each with the lookup time passed
 * in, for later reporting. Each resolver has its own map, a newer answer replaces the older one
 * for that host, and all access is synchronized on the class.
 */
package com.dev.downloader.model;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The latest system DNS and HTTPDNS answers per host with their lookup cost, for the reports.
 */
public class DnsRecords {
    /**
     * Two maps keyed by host name: system resolver answers and HTTPDNS answers.
     */
    private static final Map<String, DnsRecordInfo> local = new HashMap<>();
    private static final Map<String, DnsRecordInfo> httpDns = new HashMap<>();

    public static class DnsRecordInfo {
        public final List<String> ips;
        public final long time;

        DnsRecordInfo(List<String> ips, long time) {
            this.ips = ips;
            this.time = time;
        }
    }

    /**
     * Addresses become text IPs; null gives an empty list, which still replaces the previous
     * entry.
     */
    public static synchronized void appendLocal(String host, List<InetAddress> addresses, long time) {
        List<String> ips = new ArrayList<>();
        if (addresses != null) {
            for (InetAddress address : addresses) {
                ips.add(address.getHostAddress());
            }
        }
        local.put(host, new DnsRecordInfo(ips, time));
    }

    /**
     * Null gives an empty list; the array is copied element by element into a new list.
     */
    public static synchronized void appendHttpDns(String host, String[] addresses, long time) {
        List<String> ips = new ArrayList<>();
        if (addresses != null) {
            for (String ip : addresses) {
                ips.add(ip);
            }
        }
        httpDns.put(host, new DnsRecordInfo(ips, time));
    }

    public static synchronized DnsRecordInfo getLocal(String host) {
        return local.get(host);
    }

    public static synchronized DnsRecordInfo getHttpDns(String host) {
        return httpDns.get(host);
    }

    /**
     * A copy of all hosts seen by either resolver; the caller may clear it.
     */
    public static synchronized Set<String> getAllHosts() {
        // Built fresh on each call, so clearing it leaves the records as they are.
        Set<String> hosts = new HashSet<>(local.keySet());
        hosts.addAll(httpDns.keySet());
        return hosts;
    }
}
