/*
 * Holds the shared settings and turns them into a flat string map and back through writeTo and
 * readFrom. Scalars go under their own keys, while lists, amounts, entries, items and per-scene
 * settings go in as JSON text. Per-scene polling and texts are private maps reached only through
 * setters and getters that fill in defaults. Top-up amounts come either from a stored list or from
 * the min/max/step range, and only the resulting list is persisted. Any JSON error during either
 * conversion becomes an unchecked IllegalStateException.
 */
package com.netease.mpay.account.model;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The service's common settings, shared by all games on the device (CommonConfigStore keeps them
 * as "common.config.v2"): support and mail links, texts, the one-pass carrier entries, the phone
 * country list, pay polling per scene and top-up amounts. Valid for ttlMillis after it was saved
 * and only for the settings version it came with.
 */
public class DepositInfo extends KeyedRecord {
    /** The pay result pages whose polling and texts are configured. */
    public enum PayScene {
        PAY_RESULT,
        MCARD_PAY_RESULT,
        QR_CODE_PAY_RESULT
    }

    /** A one-pass carrier: its name, service link and the app id/key of its login SDK. */
    public static class Entry {
        public String type;
        public String serviceName;
        public String serviceUrl;
        public String appId;
        public String appKey;
    }

    /** A phone country: its name and calling code. */
    public static class Item {
        public String name;
        public String code;
    }

    public String version;
    public long lastUpdate;
    /**
     * Ten minutes by default; readFrom falls back to the same value when the map has no "ttl".
     */
    public long ttlMillis = 600000L;
    public int retryCount = 3;

    public String supportUrl;
    public String ticketUrl;
    public String mailboxUrl;
    public String realnameVerifyMessage;
    public String unrealnameText;
    public String aasStatusValue;
    public String aasStatusText;
    public String rememberTip;
    public int inputStyle;
    public String passwordEditorConfig;
    public String passwordPolicy;
    public String accountPolicy;
    public ArrayList<String> pluginPackages = new ArrayList<String>();
    public long errorWindowMs = 60000L;
    public int maxErrorCount = 3;
    public boolean ecardEnabled;
    /**
     * Empty until getAmounts computes it or readFrom restores it; getAmounts treats a length of 0
     * as not yet filled.
     */
    public int[] amounts = new int[0];

    /** The settings GameInitTask copies from the service's answer (CommonConfigResp). */
    public String productId;
    public String channel;
    public int minAmount;
    public int maxAmount;
    public int step;
    public int rate;
    public String notice;
    public String title;
    public int limit;
    public int quota;
    public String tip;
    public String icon;
    public String url;
    public int flag;
    public int mode;
    public int level;
    public int sort;
    public String tag;
    public String group;
    public String extra1;
    public String extra2;
    public String extra3;
    public String extra4;
    public String extra5;
    public String extra6;
    public String extra7;
    public String extra8;
    public String extra9;

    public ArrayList<Entry> entries = new ArrayList<Entry>();
    public ArrayList<Item> items = new ArrayList<Item>();
    /**
     * Values are arrays in a fixed order: timing as interval, timeout, duration (ms) and texts as
     * title, tips.
     */
    private final HashMap<PayScene, long[]> polling = new HashMap<PayScene, long[]>();
    private final HashMap<PayScene, String[]> texts = new HashMap<PayScene, String[]>();

    /** Still fresh and made for this settings version. */
    public boolean isValid(String configVersion) {
        // With the default ttl and lastUpdate t, this is valid up to t+599999 ms and stale from
        // t+600000; a lastUpdate of 0 is stale. Versions compare null-safely, so a null version
        // matches only a null configVersion.
        return System.currentTimeMillis() - lastUpdate < ttlMillis && TextUtils.equals(version, configVersion);
    }

    public Entry getEntry(String serviceName) {
        // Gives the first entry in list order whose serviceName or type equals the argument, or
        // null if none does.
        for (Entry e : entries) {
            if (TextUtils.equals(serviceName, e.serviceName) || TextUtils.equals(serviceName, e.type)) {
                return e;
            }
        }
        return null;
    }

    public Entry findEntry(String key) {
        return getEntry(key);
    }

    public Item findItem(String code) {
        for (Item i : items) {
            if (TextUtils.equals(code, i.code)) {
                return i;
            }
        }
        return null;
    }

    public void setPolling(PayScene scene, long interval, long timeout, long duration) {
        // Overwrites any earlier timing for the scene; parts that are zero or negative fall back
        // to their defaults when read.
        polling.put(scene, new long[]{interval, timeout, duration});
    }

    public void setTexts(PayScene scene, String title, String tips) {
        texts.put(scene, new String[]{title, tips});
    }

    /** Poll interval of a pay result page, 3 s unless configured. */
    public long getPollInterval(PayScene scene) {
        long[] p = polling.get(scene);
        // Each part falls back on its own: setPolling(s, 0, 5000, -1) gives an interval of 3000, a
        // timeout of 5000 and a duration of 60000.
        return p != null && p[0] > 0 ? p[0] : 3000L;
    }

    public long getInterval(PayScene scene) {
        return getPollInterval(scene);
    }

    /** How long one poll may take, 10 s unless configured. */
    public long getPollTimeout(PayScene scene) {
        long[] p = polling.get(scene);
        return p != null && p[1] > 0 ? p[1] : 10000L;
    }

    /** How long a pay result page polls in all, 60 s unless configured. */
    public long getPollDuration(PayScene scene) {
        long[] p = polling.get(scene);
        return p != null && p[2] > 0 ? p[2] : 60000L;
    }

    public String getTitle(PayScene scene) {
        String[] t = texts.get(scene);
        // Null when the scene has no texts; a set title may itself be null.
        return t != null ? t[0] : null;
    }

    public String getTips(PayScene scene) {
        String[] t = texts.get(scene);
        return t != null ? t[1] : null;
    }

    /** The service's answer turns the e-card top-up on with its flag (GameInitTask copies it). */
    public boolean isEcardEnabled() {
        // Either the stored switch or a non-zero flag turns it on; writeTo saves the combined
        // value, so after a save and read ecardEnabled alone carries it.
        return ecardEnabled || flag != 0;
    }

    /** The top-up amounts (tenths of a yuan): the service's answer gives them as minAmount to maxAmount by step. */
    public int[] getAmounts() {
        // Computed once: with min 10, max 50 and step 15 there are (50-10)/15+1 = 3 amounts, 10,
        // 25 and 40, and 50 is not reached. A zero step or min, or a max below min, leaves the
        // array empty. Once filled, the array is kept even if the range changes later.
        if (amounts.length == 0 && step > 0 && minAmount > 0 && maxAmount >= minAmount) {
            amounts = new int[(maxAmount - minAmount) / step + 1];
            for (int i = 0; i < amounts.length; i++) {
                amounts[i] = minAmount + i * step;
            }
        }
        return amounts;
    }

    @Override
    void writeTo(HashMap<String, String> target) {
        // The pay fields from productId to extra9 are not written, so only the computed amounts
        // and the folded ecard flag outlive a save.
        putString(target, "version", version);
        putLong(target, "last_update", lastUpdate);
        putLong(target, "ttl", ttlMillis);
        putInt(target, "retry_count", retryCount);
        putString(target, "support_url", supportUrl);
        putString(target, "ticket_url", ticketUrl);
        putString(target, "mailbox_url", mailboxUrl);
        putString(target, "realname_verify_message", realnameVerifyMessage);
        putString(target, "unrealname_text", unrealnameText);
        putString(target, "aas_status_value", aasStatusValue);
        putString(target, "aas_status_text", aasStatusText);
        putString(target, "remember_tip", rememberTip);
        putInt(target, "input_style", inputStyle);
        putString(target, "password_editor_config", passwordEditorConfig);
        putString(target, "password_policy", passwordPolicy);
        putString(target, "account_policy", accountPolicy);
        putLong(target, "error_window", errorWindowMs);
        putInt(target, "max_error_count", maxErrorCount);
        putBoolean(target, "ecard_enabled", isEcardEnabled());
        try {
            putString(target, "plugin_packages", new JSONArray(pluginPackages).toString());
            // Uses getAmounts rather than the field, so amounts derived from the range are
            // persisted.
            putString(target, "amounts", new JSONArray(getAmounts()).toString());
            JSONArray entryArray = new JSONArray();
            for (Entry e : entries) {
                // JSONObject.put drops a null value, and readFrom's optString null fallback then
                // reads it back as null.
                entryArray.put(new JSONObject().put("type", e.type).put("service_name", e.serviceName)
                        .put("service_url", e.serviceUrl).put("app_id", e.appId).put("app_key", e.appKey));
            }
            putString(target, "entries", entryArray.toString());
            JSONArray itemArray = new JSONArray();
            for (Item i : items) {
                itemArray.put(new JSONObject().put("name", i.name).put("code", i.code));
            }
            putString(target, "items", itemArray.toString());
            JSONObject scenes = new JSONObject();
            // Every scene gets an object, empty when nothing is set; readFrom skips such empty
            // objects.
            for (PayScene s : PayScene.values()) {
                JSONObject sj = new JSONObject();
                long[] p = polling.get(s);
                if (p != null) {
                    sj.put("interval", p[0]).put("timeout", p[1]).put("duration", p[2]);
                }
                String[] t = texts.get(s);
                if (t != null) {
                    sj.put("title", t[0]).put("tips", t[1]);
                }
                scenes.put(s.name(), sj);
            }
            putString(target, "scenes", scenes.toString());
        } catch (JSONException e) {
            // The caller sees the failure instead of a map missing the JSON keys.
            throw new IllegalStateException(e);
        }
    }

    @Override
    void readFrom(HashMap<String, String> src, RecordFactory.ReadMode readMode) {
        version = getString(src, "version");
        lastUpdate = getLong(src, "last_update");
        // Absent keys fall back to the same defaults as the field initializers.
        ttlMillis = optLong(src, "ttl", 600000L);
        retryCount = optInt(src, "retry_count", 3);
        supportUrl = getString(src, "support_url");
        ticketUrl = getString(src, "ticket_url");
        mailboxUrl = getString(src, "mailbox_url");
        realnameVerifyMessage = getString(src, "realname_verify_message");
        unrealnameText = getString(src, "unrealname_text");
        aasStatusValue = getString(src, "aas_status_value");
        aasStatusText = getString(src, "aas_status_text");
        rememberTip = getString(src, "remember_tip");
        inputStyle = optInt(src, "input_style", 0);
        passwordEditorConfig = getString(src, "password_editor_config");
        passwordPolicy = getString(src, "password_policy");
        accountPolicy = getString(src, "account_policy");
        errorWindowMs = optLong(src, "error_window", 60000L);
        maxErrorCount = optInt(src, "max_error_count", 3);
        ecardEnabled = getBoolean(src, "ecard_enabled");
        try {
            JSONArray packages = new JSONArray(optString(src, "plugin_packages", "[]"));
            for (int i = 0; i < packages.length(); i++) {
                pluginPackages.add(packages.optString(i));
            }
            JSONArray a = new JSONArray(optString(src, "amounts", "[]"));
            // The stored list replaces the array outright, so getAmounts returns it without
            // recomputing when it is non-empty.
            amounts = new int[a.length()];
            for (int i = 0; i < a.length(); i++) {
                amounts[i] = a.optInt(i);
            }
            JSONArray entryArray = new JSONArray(optString(src, "entries", "[]"));
            for (int i = 0; i < entryArray.length(); i++) {
                JSONObject j = entryArray.optJSONObject(i);
                Entry e = new Entry();
                e.type = j.optString("type", null);
                e.serviceName = j.optString("service_name", null);
                e.serviceUrl = j.optString("service_url", null);
                e.appId = j.optString("app_id", null);
                e.appKey = j.optString("app_key", null);
                entries.add(e);
            }
            JSONArray itemArray = new JSONArray(optString(src, "items", "[]"));
            for (int i = 0; i < itemArray.length(); i++) {
                JSONObject j = itemArray.optJSONObject(i);
                Item item = new Item();
                item.name = j.optString("name", null);
                item.code = j.optString("code", null);
                items.add(item);
            }
            JSONObject scenes = new JSONObject(optString(src, "scenes", "{}"));
            for (PayScene s : PayScene.values()) {
                JSONObject sj = scenes.optJSONObject(s.name());
                if (sj == null) {
                    continue;
                }
                // Timing is restored only when "interval" is present; a missing timeout or
                // duration reads as 0 and then takes its default in the getters.
                if (sj.has("interval")) {
                    setPolling(s, sj.optLong("interval"), sj.optLong("timeout"), sj.optLong("duration"));
                }
                // Texts are restored when either key exists, and the other key then reads as null.
                if (sj.has("title") || sj.has("tips")) {
                    setTexts(s, sj.optString("title", null), sj.optString("tips", null));
                }
            }
        } catch (JSONException e) {
            // A malformed stored JSON string stops the read here, after the scalar fields have
            // already been set.
            throw new IllegalStateException(e);
        }
    }
}
