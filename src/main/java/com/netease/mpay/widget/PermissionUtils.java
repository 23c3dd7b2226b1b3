/*
 * Decides which runtime permissions still need asking for and hands the rest to a dedicated
 * activity. requestPermissionsWithTag filters the requested items by level. Levels 1 and 4 are
 * requested whenever they are not granted, levels 2 and 3 at most once per game as recorded in a
 * stored permission list, and other levels are dropped. If nothing is left, or the device is below
 * API 23, the callback is told granted at once; otherwise PermissionActivity is launched with the
 * remaining items. hasPermission picks its check by the app's target SDK, which
 * getTargetSdkVersion reads from the package manager.
 */
package com.netease.mpay.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.GuestRecoverActivity;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.PermissionActivity;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PermissionIntentData;
import com.netease.mpay.intent.PermissionRequest2;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.storage.CipherStore;
import com.netease.mpay.account.model.PermissionStore;

import java.util.ArrayList;

public class PermissionUtils {
    public static class PermissionItem implements Parcelable {

        public PermissionItem(String permission, int rationaleRes, int deniedRes, int level) {
            // Items built this way are not cancelable.
            this(permission, rationaleRes, deniedRes, level, false);
        }

        public PermissionItem(String permission, int rationaleRes, int deniedRes, int level, boolean cancelable) {
            this.permission = permission;
            this.rationaleRes = rationaleRes;
            this.deniedRes = deniedRes;
            this.level = level;
            this.cancelable = cancelable;
        }

        /**
         * Reads fields in the same order writeToParcel writes them: permission, rationaleRes,
         * deniedRes, level, then cancelable as 1 or 0. A new field must go at the same position in
         * both methods.
         */
        protected PermissionItem(Parcel in) {
            permission = in.readString();
            rationaleRes = in.readInt();
            deniedRes = in.readInt();
            level = in.readInt();
            cancelable = in.readInt() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(permission);
            dest.writeInt(rationaleRes);
            dest.writeInt(deniedRes);
            dest.writeInt(level);
            dest.writeInt(cancelable ? 1 : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PermissionItem> CREATOR = new Creator<PermissionItem>() {
            @Override
            public PermissionItem createFromParcel(Parcel in) {
                return new PermissionItem(in);
            }

            @Override
            public PermissionItem[] newArray(int size) {
                return new PermissionItem[size];
            }
        };

        public String permission;
        public int rationaleRes;
        public int deniedRes;
        public int level;
        public boolean cancelable;
    }

    public static class StoragePermission {
        public static String getStoragePermission(Context context) {
            String permission;
            // READ_MEDIA_IMAGES is used only when both the device and the app's target are API 33
            // or later; otherwise the older write-storage permission is used.
            if (Build.VERSION.SDK_INT >= 33 && getTargetSdkVersion(context) >= 33) {
                permission = Manifest.permission.READ_MEDIA_IMAGES;
            } else {
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            }

            return permission;
        }
    }

    public static int getTargetSdkVersion(Context context) {
        // Stays 0 if the package lookup fails, which sends hasPermission down its pre-23 branch.
        int version = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            version = packageManager.getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.debug(e);
        } catch (Throwable t) {
            Logger2.debug(t);
        }

        return version;
    }

    public static void requestContentPermission(Activity activity, String gameId, String game, MpayConfig config, Uri uri, GuestRecoverActivity.RecoverResultCallback callback) {
        // Without a callback nothing happens and no result is ever delivered.
        if (callback == null) {
            return;
        }
        // A null uri or legacy storage reports failure straight away without launching anything.
        if (uri == null || CipherStore.isLegacyStorage()) {
            callback.onRecoverResult(false);
            return;
        }

        ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.ContentPermissionActivity,
                new PermissionRequest2(new IntentData.CommonData(gameId, game, config), uri, callback), null, null);
    }

    public static void requestPermissions(Activity activity, String gameId, String game, MpayConfig config, ArrayList<PermissionItem> permissions, boolean requireAll, PermissionActivity.ResultCallback2 callback) {
        requestPermissionsWithTag(activity, gameId, game, config, permissions, requireAll, callback, null);
    }

    public static void requestPermissionsWithTag(Activity activity, String gameId, String game, MpayConfig config, ArrayList<PermissionItem> permissions, boolean requireAll, PermissionActivity.ResultCallback2 callback, String tag) {
        if (callback == null) {
            return;
        }

        // Runtime permissions start at API 23, so older devices, and a null or empty list, count
        // as granted.
        if (Build.VERSION.SDK_INT < 23 || permissions == null || permissions.size() < 1) {
            callback.onGranted();
            return;
        }

        ArrayList<PermissionItem> invalidPermissions = new ArrayList<PermissionItem>();
        // Loaded lazily, at most once per call, and only when a level 2 or 3 item is met.
        PermissionStore permissionStore = null;
        for (PermissionItem permission : permissions) {
            switch (permission.level) {
                case 1:
                case 4:
                    break;
                case 2:
                case 3:
                    // 只申请一次，已申请过的记录在本地
                    if (permissionStore == null) {
                        permissionStore = new PayConfigLoader(activity, gameId).getPermissionDao().load();
                    }
                    // An item already recorded is never asked again, even if it is not granted
                    // now.
                    if (permissionStore.contains(permission.permission) || hasPermission(activity, permission.permission)) {
                        continue;
                    }
                    invalidPermissions.add(permission);

                    // The item is recorded and saved before the user answers, so a level 2 or 3
                    // permission is asked once even if the request is denied or dismissed.
                    permissionStore.add(permission.permission);
                    new PayConfigLoader(activity, gameId).getPermissionDao().save(permissionStore);
                    continue;
                // Unknown levels are neither checked nor requested.
                default:
                    continue;
            }
            // Reached only by levels 1 and 4.
            if (hasPermission(activity, permission.permission)) {
                continue;
            }
            invalidPermissions.add(permission);
        }

        if (invalidPermissions.size() < 1) {
            callback.onGranted();
            return;
        }

        ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.PermissionActivity,
                new PermissionIntentData(new IntentData.CommonData(gameId, game, config), invalidPermissions, requireAll, callback, tag), null, null);
    }

    public static boolean hasPermission(Context context, String permission) {
        boolean result;
        try {
            result = true;
            int version = PermissionUtils.getTargetSdkVersion(context);
            // 根据不同目标版本判断是否已经授权
            if (version >= 23) {
                // Target 23 or later uses the standard runtime check; older targets go through
                // PermissionChecker, which also takes app-op state into account.
                if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(context, permission)) {
                    result = false;
                }
            } else {
                if (PermissionChecker.PERMISSION_GRANTED != PermissionChecker.checkSelfPermission(context, permission)) {
                    result = false;
                }
            }
        } catch (Exception e) {
            // Any failure during the check counts as not granted.
            result = false;
        }
        return result;
    }

}
