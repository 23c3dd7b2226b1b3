/*
 * Parsing and lookup share one object: fromJson builds a fetched checker from the service reply,
 * and the query methods read its loginTypes and groups, falling back to fresh default objects for
 * types the reply does not name. setLoginTypes narrows what isAllowed lets through, and getTabs
 * and buildEntrances filter by it and by visibility. A single static current checker is shared by
 * all games: update stores it and load returns it only while the game's own checker is not
 * fetched. copy makes a new holder that shares the same lists.
 */
package com.netease.mpay.server.response;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.AuthManager;
import com.netease.mpay.account.model.SdkData;
import com.netease.mpay.account.model.ZoneInfo;
import com.netease.mpay.data.model.PayInfo;
import com.netease.mpay.server.request.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The login types a game offers, as the service answers at init: one LoginEntrance per type
 * (enabled, visible, icon, bind tips, zones), the login buttons in their groups, and the login
 * page's display settings. Kept per game by AuthManager.
 */
public class AccountTypeChecker {
    /** Milliseconds; -1 never expires, 0 (nothing fetched yet) is already expired. */
    public long expireTime;
    /**
     * Set true only by fromJson; load relies on it to choose between the game's own checker and
     * current.
     */
    public boolean fetched;
    public ArrayList<LoginEntrance> loginTypes = new ArrayList<LoginEntrance>();
    /** The first group's buttons. */
    public ArrayList<EntranceConfig> entrances = new ArrayList<EntranceConfig>();
    /**
     * Every button group in reply order; entrances points at the same list object as the first
     * group's, not a copy.
     */
    public ArrayList<EntranceConfig.EntranceGroup> groups = new ArrayList<EntranceConfig.EntranceGroup>();
    public boolean secondGroupHidden;
    public boolean singleLine;
    public OnePassConfig onePassConfig;
    public boolean platformSelectEnabled;
    public boolean autoLoginEnabled;
    public int displayMode;
    public int displayOption;
    /** The order of login types the game asks for; types not named keep their place after them. */
    public List<Integer> typeOrder;
    /** When set, only these types are offered. */
    private List<Integer> allowedTypes;
    private SdkData sdkData;

    /**
     * Static, so one value serves every game and every caller; it changes only through update with
     * a non-null checker.
     */
    private static AccountTypeChecker current;

    public static class OnePassConfig {
        public boolean enabled;
        public int timeout;

        /**
         * A missing config counts as disabled, so callers need no null check before reading
         * enabled.
         */
        public static boolean isDisabled(OnePassConfig config) {
            return config == null || !config.enabled;
        }
    }

    /** The login page's display mode: 1 shows the other channels with their icons. */
    public static class LoginType {
        public static boolean isSupported(int displayMode) {
            return 1 == displayMode;
        }
    }

    /** The saved-accounts page's option: 1 lists every saved account. */
    public static class LoginSubType {
        public static boolean isMultiAccount(int displayOption) {
            return 1 == displayOption;
        }
    }

    /** The game's checker as fetched at init; the last one handed to update() until then. */
    public static AccountTypeChecker load(Context context, String gameId) {
        // An unfetched checker with current set returns current even if current was stored for
        // another game id, since nothing here compares game ids.
        AccountTypeChecker checker = AuthManager.getInstance(context).getServerInfo(context, gameId);
        return checker.fetched || current == null ? checker : current;
    }

    public static void update(AccountTypeChecker checker) {
        // A null argument is ignored, so current is never reset to null once set.
        if (checker != null) {
            current = checker;
        }
    }

    public LoginEntrance getEntrance(int type) {
        // Returns the first matching entrance; if none matches, a new LoginEntrance(type) is
        // returned on each call and is not added to loginTypes, so changes to it are lost.
        for (LoginEntrance entrance : loginTypes) {
            if (entrance != null && entrance.type == type) {
                return entrance;
            }
        }
        return new LoginEntrance(type);
    }

    /** The login button of a type, from any group; an unselected one when the game has none. */
    public EntranceConfig findEntrance(int type) {
        for (EntranceConfig.EntranceGroup group : groups) {
            if (group != null && group.entrances != null) {
                for (EntranceConfig config : group.entrances) {
                    if (config != null && config.type == type) {
                        return config;
                    }
                }
            }
        }
        // The fallback is new on every call and not stored in any group.
        return new EntranceConfig(type);
    }

    public boolean isAllowed(int type) {
        // A null list means no restriction, and setLoginTypes turns an empty list into null, so an
        // empty list allows every type rather than none.
        return allowedTypes == null || allowedTypes.contains(type);
    }

    /** Offered for login: allowed here, enabled by the service and supported by this build. */
    public boolean isLoginTypeEnabled(Context context, int type) {
        return isAllowed(type) && getEntrance(type).enabled && ChannelConfig.get(context, type).supported;
    }

    public boolean isHidden(Context context, int type) {
        // Hidden if either source says so: the service's visible flag is false, or this build's
        // ChannelConfig marks the type hidden.
        return !getEntrance(type).visible || ChannelConfig.get(context, type).hidden;
    }

    public void setLoginTypes(List<Integer> types) {
        // The list is copied, so later changes to the caller's list do not change what is allowed.
        this.allowedTypes = types == null || types.isEmpty() ? null : new ArrayList<Integer>(types);
    }

    public SdkData getSdkData() {
        return sdkData;
    }

    public AccountTypeChecker copy() {
        // Shallow copy: the lists, onePassConfig and sdkData are the same objects as the
        // original's, so changing a list through the copy changes the original too; only the
        // primitive fields are independent.
        AccountTypeChecker copy = new AccountTypeChecker();
        copy.expireTime = expireTime;
        copy.fetched = fetched;
        copy.loginTypes = loginTypes;
        copy.entrances = entrances;
        copy.groups = groups;
        copy.secondGroupHidden = secondGroupHidden;
        copy.singleLine = singleLine;
        copy.onePassConfig = onePassConfig;
        copy.platformSelectEnabled = platformSelectEnabled;
        copy.autoLoginEnabled = autoLoginEnabled;
        copy.displayMode = displayMode;
        copy.displayOption = displayOption;
        copy.typeOrder = typeOrder;
        copy.allowedTypes = allowedTypes;
        copy.sdkData = sdkData;
        return copy;
    }

    /** The buttons of the bind page's tabs: the visible first-group buttons. */
    public ArrayList<EntranceConfig> getTabs(Context context) {
        ArrayList<EntranceConfig> tabs = new ArrayList<EntranceConfig>();
        // Unlike buildEntrances, tabs are not sorted by typeOrder and keep the first group's reply
        // order.
        for (EntranceConfig config : entrances) {
            if (config != null && isAllowed(config.type) && config.isVisible(context)) {
                tabs.add(config);
            }
        }
        return tabs;
    }

    /**
     * The login page's button groups: allowed, visible buttons only, in typeOrder; an empty group
     * is dropped.
     */
    public EntranceConfig.EntranceBuilder buildEntrances(Activity activity) {
        // Each reply group is filtered into a new EntranceGroup, so the stored groups are never
        // changed.
        EntranceConfig.EntranceBuilder builder = new EntranceConfig.EntranceBuilder(secondGroupHidden).setSingleLine(singleLine);
        for (EntranceConfig.EntranceGroup group : groups) {
            if (group == null || group.entrances == null) {
                continue;
            }
            ArrayList<EntranceConfig> list = new ArrayList<EntranceConfig>();
            for (EntranceConfig config : group.entrances) {
                if (config != null && isAllowed(config.type) && config.isVisible(activity)) {
                    list.add(config);
                }
            }
            sortByTypeOrder(list);
            // Groups left empty after filtering are not added, so a later group moves up one place
            // in builder.groups.
            if (!list.isEmpty()) {
                EntranceConfig.EntranceGroup visible = new EntranceConfig.EntranceGroup();
                visible.setEntrances(list);
                builder.groups.add(visible);
            }
        }
        return builder;
    }

    private void sortByTypeOrder(ArrayList<EntranceConfig> list) {
        // A null or empty typeOrder leaves the list as it is.
        if (typeOrder == null || typeOrder.isEmpty()) {
            return;
        }
        ArrayList<EntranceConfig> ordered = new ArrayList<EntranceConfig>();
        // Types named in typeOrder come first in typeOrder's order, then the rest in their old
        // relative order: typeOrder 3, 1 over buttons of types 1, 2, 3 gives 3, 1, 2. Types with
        // no button are passed over, and the contains check keeps a button from being added twice.
        for (Integer type : typeOrder) {
            for (EntranceConfig config : list) {
                // type is checked for null before it is unboxed in the comparison, which would
                // otherwise throw.
                if (type != null && config.type == type && !ordered.contains(config)) {
                    ordered.add(config);
                }
            }
        }
        for (EntranceConfig config : list) {
            if (!ordered.contains(config)) {
                ordered.add(config);
            }
        }
        // The result is written back into the same list the caller passed in.
        list.clear();
        list.addAll(ordered);
    }

    /**
     * Reads the service's answer: "login_types" (one object per type), "entrances" (an array of
     * button groups), "one_pass", the display settings, "expire_time" (seconds, -1 never) and
     * "sdk_data".
     */
    public static AccountTypeChecker fromJson(JSONObject json) throws JSONException {
        AccountTypeChecker checker = new AccountTypeChecker();
        checker.fetched = true;
        long expire = json.optLong("expire_time", 0);
        // expire_time is in seconds: 3600 at current time T gives T plus 3,600,000 ms, -1 stays
        // -1, and a missing value gives 0 seconds, which expires at the moment of parsing.
        checker.expireTime = expire == -1 ? -1L : System.currentTimeMillis() + expire * 1000;
        JSONArray types = json.optJSONArray("login_types");
        if (types != null) {
            for (int i = 0; i < types.length(); i++) {
                // Each element must be an object, or getJSONObject throws JSONException and the
                // whole parse fails.
                checker.loginTypes.add(parseLoginType(types.getJSONObject(i)));
            }
        }
        // Without an entrances array, or with an empty one, groups and entrances stay the empty
        // lists they were initialised with.
        JSONArray groups = json.optJSONArray("entrances");
        if (groups != null) {
            for (int i = 0; i < groups.length(); i++) {
                // Each element of entrances must itself be an array of button objects, and each
                // button must have an integer type; selected and enabled default to true when
                // absent.
                JSONArray buttons = groups.getJSONArray(i);
                EntranceConfig.EntranceGroup group = new EntranceConfig.EntranceGroup();
                for (int j = 0; j < buttons.length(); j++) {
                    JSONObject b = buttons.getJSONObject(j);
                    group.entrances.add(new EntranceConfig(b.getInt("type"), b.optBoolean("selected", true),
                            ApiRequest.optString(b, "text"), b.optBoolean("enabled", true), ApiRequest.optString(b, "extra_text"),
                            ApiRequest.optString(b, "text_color"), ApiRequest.optString(b, "icon_url")));
                }
                checker.groups.add(group);
            }
            if (!checker.groups.isEmpty()) {
                checker.entrances = checker.groups.get(0).entrances;
            }
        }
        checker.secondGroupHidden = json.optBoolean("hide_second_group", false);
        checker.singleLine = json.optBoolean("single_line", false);
        JSONObject onePass = json.optJSONObject("one_pass");
        // With no one_pass object, onePassConfig stays null, which OnePassConfig.isDisabled treats
        // as disabled.
        if (onePass != null) {
            checker.onePassConfig = new OnePassConfig();
            checker.onePassConfig.enabled = onePass.optBoolean("enabled", false);
            checker.onePassConfig.timeout = onePass.optInt("timeout", 0);
        }
        checker.platformSelectEnabled = json.optBoolean("platform_select", false);
        checker.autoLoginEnabled = json.optBoolean("auto_login", false);
        checker.displayMode = json.optInt("display_mode", 0);
        checker.displayOption = json.optInt("display_option", 0);
        String sdkData = ApiRequest.optString(json, "sdk_data");
        // sdkData is created only when the helper returns a non-null string.
        if (sdkData != null) {
            checker.sdkData = new SdkData();
            checker.sdkData.content = sdkData;
        }
        return checker;
    }

    private static LoginEntrance parseLoginType(JSONObject t) throws JSONException {
        // zones is non-null exactly when the type has a zones array, even an empty one, and the
        // flag passed as zones != null follows it.
        PayInfo zones = null;
        JSONArray items = t.optJSONArray("zones");
        if (items != null) {
            zones = new PayInfo();
            for (int i = 0; i < items.length(); i++) {
                JSONObject zone = items.getJSONObject(i);
                zones.items.add(new ZoneInfo(ApiRequest.optString(zone, "name"), ApiRequest.optString(zone, "code")));
            }
        }
        // type must be present as an integer; absent cache_time and expire_time default to 7 *
        // 86400 = 604800, visible, enabled, clickable and show_tips to true, bind_tips to an empty
        // string, and the other flags to false.
        LoginEntrance entrance = new LoginEntrance(t.getInt("type"), ApiRequest.optString(t, "icon_url"), ApiRequest.optString(t, "title"),
                t.optLong("cache_time", 7 * 86400), t.optLong("expire_time", 7 * 86400), t.optBoolean("visible", true),
                t.optBoolean("enabled", true), t.optBoolean("clickable", true), t.optBoolean("show_tips", true),
                ApiRequest.optString(t, "bind_tips", ""), t.optBoolean("auto_login", false), t.optBoolean("remember_login", false),
                t.optBoolean("skip_verify", false), t.optBoolean("force_login", false), t.optBoolean("hidden", false),
                zones != null, zones, ApiRequest.optString(t, "extra_url"), ApiRequest.optString(t, "extra_title"),
                t.optBoolean("need_sms", false), t.optBoolean("need_password", false));
        // These flags are set after construction and all default to false when absent.
        entrance.reloginByMobile = t.optBoolean("relogin_by_mobile", false);
        entrance.prefetchEnabled = t.optBoolean("prefetch", false);
        entrance.mobileLinkEnabled = t.optBoolean("mobile_link", false);
        entrance.requestSdPermission = t.optBoolean("request_sd_permission", false);
        entrance.forceSdPermission = t.optBoolean("force_sd_permission", false);
        entrance.saveGuideEnabled = t.optBoolean("save_guide", false);
        entrance.repeatable = t.optBoolean("repeatable", false);
        return entrance;
    }
}
