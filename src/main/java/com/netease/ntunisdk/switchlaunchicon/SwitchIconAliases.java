/*
 * Manages the app's launcher icon aliases, which are activity-alias components whose class names
 * start with a prefix taken from manifest meta-data. checkAliasInfo fills the shared static state:
 * the prefix, the alias suffixes and the default icon's resource name. It has to succeed before
 * the query and switch methods run, because they read aliasPrefix and aliasNames without checking
 * them. A switch enables the requested alias through PackageManager and disables every other one.
 * If any state changed, it may then restart the home screen and end the process.
 */
package com.netease.ntunisdk.switchlaunchicon;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class SwitchIconAliases {

    public static final String TAG = "e";
    /**
     * This is the meta-data key whose string value is the class-name prefix shared by every icon
     * alias.
     */
    public static final String ALIAS_PREFIX_META_KEY = "unisdk_switchlaunchicon_alias_name_prefix";

    /**
     * Holds the resource entry name of the icon on the "default" alias. For example, an icon in
     * R.mipmap.ic_launcher gives "ic_launcher". It stays null until checkAliasInfo finds that
     * alias.
     */
    public static String defaultIconName;
    public static String aliasPrefix;
    /**
     * Holds the suffixes after aliasPrefix. For example, prefix "com.app.Icon_" and alias
     * "com.app.Icon_red" add "red". A set, so repeated names collapse.
     */
    public static HashSet<String> aliasNames;
    /**
     * Boxed so that null means "not yet resolved". refreshLauncher resolves the HOME intent once
     * and caches the answer here.
     */
    public static Boolean canRebootLauncher;

    /**
     * Returns null when a prefix and at least one alias are known, otherwise an error message. The
     * manifest is parsed only while one of them is missing, so after a success later calls return
     * immediately from the cached fields.
     */
    public static String checkAliasInfo(Context context) {
        try {
            if (TextUtils.isEmpty(aliasPrefix) || aliasNames == null || aliasNames.isEmpty()) {
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = packageInfo.applicationInfo.metaData;
                // Any exception here, such as a missing package or missing meta-data, falls to the
                // outer catch and is returned as its toString text.
                String _aliasPrefix = metaData.getString(ALIAS_PREFIX_META_KEY);
                SliLogger.debug(TAG, "checkAliasInfo", "UNI_SDK_ALIAS_PREFIX: ", _aliasPrefix);
                // The prefix is stored even when it is empty. The alias set is replaced only when
                // the package actually lists activities.
                SwitchIconAliases.aliasPrefix = _aliasPrefix;
                if (!TextUtils.isEmpty(_aliasPrefix)) {
                    ActivityInfo[] activityInfos = getActivityInfos(context);
                    if (activityInfos != null && activityInfos.length > 0) {
                        SwitchIconAliases.aliasNames = new HashSet<>();
                        for (ActivityInfo info : activityInfos) {
                            // Only aliases count, meaning entries with a targetActivity. A real
                            // activity whose name also starts with the prefix is skipped.
                            if (info.name.startsWith(_aliasPrefix) && info.targetActivity != null) {
                                String iconName = info.name.substring(_aliasPrefix.length());
                                SliLogger.debug(TAG, "checkAliasInfo", "iconName: ", iconName);
                                SwitchIconAliases.aliasNames.add(iconName);
                                // to get DEFAULT_ICON_NAME
                                try {
                                    // defaultIconName comes only from the alias named "default"
                                    // that declares its own icon. If the resource lookup fails,
                                    // only this name is lost; the alias is still added.
                                    if (SwitchIconConstants.DEFAULT_ICON_NAME.equals(iconName) && info.icon != 0) {
                                        SwitchIconAliases.defaultIconName = context.getResources().getResourceEntryName(info.icon);
                                        SliLogger.debug(TAG, "checkAliasInfo", "DEFAULT_ICON_NAME: ", SwitchIconAliases.defaultIconName);
                                    }
                                } catch (Exception e) {
                                    SliLogger.error(TAG, "checkAliasInfo", e);
                                }
                            }
                        }
                    }
                }
            }

            // These checks run on every call, including when the parse above was skipped because
            // both fields were already cached.
            if (TextUtils.isEmpty(aliasPrefix)) {
                return "failed to parse alias_prefix";
            }
            if (aliasNames == null || aliasNames.isEmpty()) {
                return "failed to parse alias_icon_name";
            }
        } catch (Exception e) {
            SliLogger.error(TAG, "checkAliasInfo", e);
            return String.valueOf(e);
        }
        return null;
    }

    // region switch icon

    public static boolean disableComponent(PackageManager pm, ComponentName componentName) {
        // Returns false without writing anything when the component is already disabled, and true
        // when the state changed. switchIcon relies on this to learn whether anything changed.
        final int currentState = pm.getComponentEnabledSetting(componentName);
        if (currentState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            return false;
        }
        final int newState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        // DONT_KILL_APP keeps the running app alive while the component state changes. Ending the
        // process is left to KillSelfAfterSwitch.
        final int flags = PackageManager.DONT_KILL_APP;
        pm.setComponentEnabledSetting(componentName, newState, flags);
        return true;
    }

    /**
     * Mirrors disableComponent. A component in the DEFAULT state is still explicitly set to
     * ENABLED, and the method returns true.
     */
    public static boolean enableComponent(PackageManager pm, ComponentName componentName) {
        final int currentState = pm.getComponentEnabledSetting(componentName);
        if (currentState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            return false;
        }
        final int newState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        final int flags = PackageManager.DONT_KILL_APP;
        pm.setComponentEnabledSetting(componentName, newState, flags);
        return true;
    }

    /**
     * GET_DISABLED_COMPONENTS is needed so that aliases which are currently disabled are still
     * listed. Returns null when the package has no activities.
     */
    @SuppressLint("QueryPermissionsNeeded")
    public static ActivityInfo[] getActivityInfos(Context context) throws PackageManager.NameNotFoundException {
        final PackageManager pm = context.getPackageManager();
        final PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_DISABLED_COMPONENTS | PackageManager.GET_ACTIVITIES);
        if (pi != null && pi.activities != null) {
            return pi.activities;
        }
        return null;
    }
    // endregion

    //region get icon

    public static List<AliasIconInfo> getAllLaunchIconInfo(Context context) throws Exception {
        // Callers get null both when there are no activities and when no alias matches, never an
        // empty list.
        final PackageManager pm = context.getPackageManager();
        final ActivityInfo[] activities = getActivityInfos(context);
        final List<AliasIconInfo> list = new LinkedList<>();
        if (activities == null) {
            return null;
        }
        for (ActivityInfo info : activities) {
            if (info.name.startsWith(aliasPrefix) && info.targetActivity != null) {
                AliasIconInfo iconInfo = toIconInfo(info);
                // Each alias's enabled state is computed on its own, so the list can show several
                // aliases enabled, or none.
                iconInfo.isEnabled = isComponentEnabled(pm, context, info);
                // The "default" alias is reported under A_ICON_NAME_DEFAULT instead of its suffix,
                // so callers see one fixed name for the default icon.
                if (SwitchIconConstants.DEFAULT_ICON_NAME.equals(iconInfo.iconName)) {
                    iconInfo.iconName = SwitchIconConstants.A_ICON_NAME_DEFAULT;
                }
                list.add(iconInfo);
            }
        }
        SliLogger.debug(TAG, "getAllLaunchIconInfo", "list size: ", list.size());
        return list.isEmpty() ? null : list;
    }

    /**
     * Returns the first enabled alias in manifest order, or null. If several are enabled, only the
     * first is reported.
     */
    public static AliasIconInfo getEnabledLaunchIconInfo(Context context) throws Exception {
        final PackageManager pm = context.getPackageManager();
        final ActivityInfo[] activities = getActivityInfos(context);
        if (activities == null) {
            return null;
        }
        for (ActivityInfo info : activities) {
            if (info.name.startsWith(aliasPrefix) && info.targetActivity != null) {
                if (isComponentEnabled(pm, context, info)) {
                    AliasIconInfo iconInfo = toIconInfo(info);
                    iconInfo.isEnabled = true;
                    if (SwitchIconConstants.DEFAULT_ICON_NAME.equals(iconInfo.iconName)) {
                        iconInfo.iconName = SwitchIconConstants.A_ICON_NAME_DEFAULT;
                    }
                    return iconInfo;
                }
            }
        }
        return null;
    }

    /**
     * An explicit ENABLED state counts as enabled. In the DEFAULT state the manifest's enabled
     * attribute decides, so an alias enabled in the manifest and never toggled counts as enabled.
     * DISABLED never counts.
     */
    public static boolean isComponentEnabled(PackageManager pm, Context context, ActivityInfo info) {
        final int state = pm.getComponentEnabledSetting(new ComponentName(context, info.name));
        return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                || (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT && info.enabled);
    }

    /**
     * True only while every known alias is still in COMPONENT_ENABLED_STATE_DEFAULT, that is, none
     * has been set through setComponentEnabledSetting. switchIcon uses this to skip a switch to
     * "default" in that state.
     */
    public static boolean isAllDefaultState(Context context) {
        final PackageManager pm = context.getPackageManager();
        for (String aliasName : aliasNames) {
            int state = pm.getComponentEnabledSetting(new ComponentName(context, aliasPrefix + aliasName));
            if (PackageManager.COMPONENT_ENABLED_STATE_DEFAULT != state) {
                return false;
            }
        }
        return true;
    }

    public static boolean isDefaultIconName(String iconName) {
        // An empty or unset defaultIconName never matches. A caller can therefore pass the default
        // icon's resource name, for example "ic_launcher", only after checkAliasInfo has found it.
        if (TextUtils.isEmpty(defaultIconName)) return false;
        return TextUtils.equals(defaultIconName, iconName);
    }

    /**
     * A linear scan with the same result as aliasNames.contains. The default alias must already be
     * normalized to "default" before this check.
     */
    public static boolean hasAliasName(String iconName) {
        for (String aliasName : aliasNames) {
            if (aliasName.equals(iconName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Assumes info.name starts with aliasPrefix. For example, prefix "p." and name "p.red" give
     * iconName "red".
     */
    public static AliasIconInfo toIconInfo(ActivityInfo info) {
        AliasIconInfo iconInfo = new AliasIconInfo();
        iconInfo.name = info.name;
        iconInfo.iconName = info.name.substring(aliasPrefix.length());
        return iconInfo;
    }
    //endregion

    public static void refreshLauncher(Context context) {
        // Restarts the home screen by starting the HOME intent. By default this happens only for
        // one device brand on API 29 and above. Property value 1 forces it on for any device and 2
        // forces it off; any other value keeps the default.
        try {
            //region reboot launcher
            boolean rebootLauncher = false;
            if ("vivo".equalsIgnoreCase(Build.BRAND) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                rebootLauncher = true;
            }

            final int force = SdkMgr.getInst().getPropInt("SWITCH_LAUNCH_ICON_FORCE_REBOOT_LAUNCHER", 0);
            if (force == 1) {
                rebootLauncher = true;
            }
            if (force == 2) {
                rebootLauncher = false;
            }

            SliLogger.debug(TAG, "refreshLauncher", "rebootLauncher: ", rebootLauncher);
            if (rebootLauncher) {
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The HOME intent is resolved once per process and the result cached. On a device
                // where nothing resolves, the intent is never started.
                if (canRebootLauncher == null) {
                    ComponentName resolved = homeIntent.resolveActivity(context.getPackageManager());
                    canRebootLauncher = resolved != null;
                }
                SliLogger.debug(TAG, "refreshLauncher", "canRebootLauncher: ", canRebootLauncher);
                if (canRebootLauncher) {
                    HookManager.startActivity(context, homeIntent);
                }
            }
            //endregion
        } catch (Throwable e) {
            SliLogger.error(TAG, "refreshLauncher", e);
        }
    }

    /**
     * Returns null on success or when nothing needed changing, otherwise an error message. Order
     * matters: the target is enabled before any other alias is disabled. If enabling fails, the
     * method returns early and never leaves every alias disabled.
     */
    public static String switchIcon(Context context, String iconName) {
        try {

            // all default state
            if (SwitchIconConstants.DEFAULT_ICON_NAME.equals(iconName) && isAllDefaultState(context)) {
                // nothing to do
                SliLogger.debug(TAG, "switchIcon", "all default state");
                return null;
            }

            // switched?
            boolean switched = false;

            final PackageManager pm = context.getPackageManager();

            // try switch target icon
            boolean switchedTargetIcon = false;
            try {
                // switched is true only if the target was not already enabled. If this call
                // throws, switchedTargetIcon stays false.
                switched = enableComponent(pm, new ComponentName(context, aliasPrefix + iconName));
                switchedTargetIcon = true;
            } catch (Throwable e) {
                SliLogger.error(TAG, "switchIcon", e);
            }
            SliLogger.debug(TAG, "switchIcon", "switchedTargetIcon: ", switchedTargetIcon);
            if (!switchedTargetIcon) {
                return "failed to switch target icon";
            }

            // try others
            try {
                // Errors while disabling the other aliases are logged but not reported, so the
                // target stays enabled even if some other aliases remain enabled too.
                for (String aliasName : aliasNames) {
                    if (!aliasName.equals(iconName)) {
                        if (disableComponent(pm, new ComponentName(context, aliasPrefix + aliasName))) {
                            switched = true;
                        }
                    }
                }
            } catch (Throwable e) {
                SliLogger.error(TAG, "switchIcon", e);
            }

            SliLogger.debug(TAG, "switchIcon", "switched: ", switched);
            // The refresh and the possible exit happen only when at least one component state
            // changed. For example, repeating the same switch changes nothing and returns null
            // without either.
            if (switched) {
                refreshLauncher(context);
                KillSelfAfterSwitch.killSelfAfterSwitch();
            }
        } catch (Exception e) {
            SliLogger.error(TAG, "switchIcon", e);
            return String.valueOf(e);
        }
        return null;
    }
}
