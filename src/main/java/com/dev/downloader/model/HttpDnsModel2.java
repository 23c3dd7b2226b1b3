/*
 * Keeps a static map from domain name to a queue of addresses built from supplied IP strings.
 * update resolves the list into a queue starting at a random position, and get hands that queue
 * out. rotate moves each queue's head to its tail, but only when called with a flag greater than
 * the last accepted one, so repeated requests carrying the same flag rotate once.
 */
package com.dev.downloader.model;

import android.text.TextUtils;

import com.dev.downloader.utils.LogUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;

public class HttpDnsModel2 {
    private static HashMap<String, Queue<InetAddress>> map;
    private static short preFlag;

    public static Queue<InetAddress> get(String domain) {
        if (null == map) {
            return null;
        }
        if (TextUtils.isEmpty(domain)) {
            return null;
        }
        return map.get(domain);
    }

    /**
     * 各域名的地址队列轮转一位，即队首地址移到队尾
     * 仅当flag大于上次的flag时进行操作
     */
    public static boolean rotate(short flag) {
        boolean ret = false;
        if (null != map) {
            LogUtil.w("HttpDnsModel", flag + ", " + preFlag);
            // preFlag starts at 0 and returns there via resetFlag, so the first rotation needs a
            // flag of at least 1.
            ret = preFlag < flag;
            if (ret) {
                preFlag = flag;
                for (Queue<InetAddress> ads : map.values()) {
                    rotate(ads);
                }
            }
        }
        return ret;
    }

    public static void resetFlag() {
        preFlag = 0;
    }

    private static void rotate(Queue<InetAddress> queue) {
        InetAddress first = queue.poll();
        queue.offer(first);

    }

    public static void update(String domain, String[] ips) {
        if (TextUtils.isEmpty(domain)) {
            return;
        }
        if (null == map) {
            map = new HashMap<>();
        }
        // A null or empty list removes the domain rather than storing an empty queue.
        if (null == ips || 0 >= ips.length) {
            map.remove(domain);
        } else {
            Queue<InetAddress> ads = new LinkedList<>();
            Random random = new Random(System.currentTimeMillis());
            // The start index is random and wraps around, e.g. ips a, b, c with k 1 give the order
            // b, c, a.
            int k = random.nextInt(ips.length) % ips.length;
            for (int i = 0; i < ips.length; ++i, ++k) {
                String ip = ips[k % ips.length];
                try {
                    // One entry may yield several addresses; an entry that cannot be resolved is
                    // skipped and the rest are still added.
                    InetAddress[] inets = InetAddress.getAllByName(ip);
                    List<InetAddress> list = Arrays.asList(inets);
                    ads.addAll(list);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
            }
            map.put(domain, ads);
        }
    }

    public static void updateWhenNone(String domain, String[] ips) {
        // Fills only domains with no entry, keeping an existing queue and its rotation order.
        if (null == map || !map.containsKey(domain)) {
            update(domain, ips);
        }
    }

}
