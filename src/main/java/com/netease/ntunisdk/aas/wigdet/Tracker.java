/*
 * A lazily created singleton that forwards page, click, API and client-log events to
 * ClientLogAgent under "channel_aas". When that class is not installed, disabled is true and every
 * method returns an empty string, false or nothing without touching ClientLogAgent. Events carry
 * uni_transaction_id only after saveLoginUniTransactionId has stored a non-empty id.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mcount.ClientLogAgent;
import com.netease.ntunisdk.core.others.Utils;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile Tracker instance = null;
    private String loginUniTransactionId = "";
    /**
     * Checked once, when the singleton is built.
     */
    private final boolean disabled = !Utils.isClassInstalled("com.netease.mcount.ClientLogAgent");

    private Tracker() {
    }

    public static Tracker getInstance() {
        if (null == instance) {
            synchronized (Tracker.class) {
                if (null == instance) {
                    instance = new Tracker();
                }
            }
        }
        return instance;
    }

    public String getLoginUniTransactionId() {
        return loginUniTransactionId;
    }

    public String getTransId() {
        if (disabled) {
            return "";
        }
        return ClientLogAgent.getInst().getTransId();
    }

    public String getUniTransactionId() {
        if (disabled) {
            return "";
        }
        return ClientLogAgent.getInst().getUniTransactionId();
    }

    /**
     * Also asks the agent on each call, so tracking can turn off at run time.
     */
    public boolean isEnabled() {
        if (disabled) {
            return false;
        }
        return !ClientLogAgent.getInst().isDisabled();
    }

    public void logPageSwitch(Context context, String pageId) {
        if (!isEnabled()) {
            return;
        }

        Map<String, Object> extra = null;
        // Without a saved id, the agent receives a null extra map.
        if (!TextUtils.isEmpty(loginUniTransactionId)) {
            extra = new HashMap<>();
            extra.put("uni_transaction_id", loginUniTransactionId);
        }
        ClientLogAgent.getInst().savePageSwitch(context, "channel_aas", pageId, extra);
    }

    public void logServerApi(Context context, String apiName, Object[] values) {
        if (!isEnabled()) {
            return;
        }

        Map<String, Object> extra = null;
        if (!TextUtils.isEmpty(loginUniTransactionId)) {
            extra = new HashMap<>();
            extra.put("uni_transaction_id", loginUniTransactionId);
        }
        ClientLogAgent.getInst().saveServerApi(context, "channel_aas", apiName, values, extra);
    }

    public void logViewClickedEvent(Context context, String pageId, String eventId) {
        if (!isEnabled()) {
            return;
        }

        Map<String, Object> extra = null;
        if (!TextUtils.isEmpty(loginUniTransactionId)) {
            extra = new HashMap<>();
            extra.put("uni_transaction_id", loginUniTransactionId);
        }
        ClientLogAgent.getInst().saveViewClickedEvent(context, "channel_aas", pageId, eventId, extra);
    }

    /**
     * Writes the id into the caller's map, which must therefore be non-null and mutable.
     */
    public void saveClientLog(Context context, Map<String, Object> extra) {
        if (!isEnabled()) {
            return;
        }

        if (!TextUtils.isEmpty(loginUniTransactionId)) {
            extra.put("uni_transaction_id", loginUniTransactionId);
        }
        ClientLogAgent.getInst().saveClientLog(context, extra);
    }

    public void saveLoginUniTransactionId() {
        // A snapshot of the agent's current id; it stays empty when the agent class is absent.
        loginUniTransactionId = getUniTransactionId();
    }

}
