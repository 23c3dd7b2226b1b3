/*
 * Lists the device's network interfaces as a JSON array of objects with name, up, loopback and
 * virtual, built fresh on each getInfo call.
 */
package com.netease.ntunisdk.extend;

import com.netease.ntunisdk.SdkExtend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.NetworkInterface;
import java.util.Collections;

/** The device's network interfaces (name, up, loopback, virtual), for the extend channel. */
public final class NetworkCardInfo {
    private static final NetworkCardInfo INSTANCE = new NetworkCardInfo();

    private SdkExtend sdkExtend;

    private NetworkCardInfo() {
    }

    public static NetworkCardInfo getInstance() {
        return INSTANCE;
    }

    public void setSdkExtend(SdkExtend sdkExtend) {
        this.sdkExtend = sdkExtend;
    }

    public JSONArray getInfo() {
        JSONArray cards = new JSONArray();
        try {
            // getNetworkInterfaces can return null; Collections.list then throws, and the catch
            // below yields an empty array.
            for (NetworkInterface card : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                JSONObject json = new JSONObject();
                json.put("name", card.getName());
                json.put("up", card.isUp());
                json.put("loopback", card.isLoopback());
                json.put("virtual", card.isVirtual());
                // If isUp or another query throws midway, the cards added so far are returned and
                // the rest are skipped.
                cards.put(json);
            }
        } catch (Exception ignored) {
            // no interface list: an empty one
        }
        return cards;
    }
}
