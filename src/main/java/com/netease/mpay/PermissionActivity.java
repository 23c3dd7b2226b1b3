/*
 * Runs a runtime-permission flow for the permission items carried in the intent data, and reports
 * the outcome through the ResultCallback2 held in that data. onCreate either shows a rationale
 * dialog for a single item or requests all permissions at once. Each system result comes back
 * through onRequestPermissionsResult, which calls requestNextPermission to rescan the items and
 * then ask for the next one or finish. Permissions already shown in a dialog are kept in
 * requestedPermissions, and level-4 denials are persisted per game id. settingsTask, whose onFire
 * rescans the items, is driven by the focus, resume and restart callbacks.
 */
package com.netease.mpay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PermissionIntentData;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.PermissionStore;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.PermissionUtils;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionActivity extends IntentPage {
    /**
     * Pending trip to the app settings screen: its validate opens settings and its onFire rescans
     * the items. It stays null until a dialog offers settings instead of a system prompt.
     */
    private ViewUtils.ValidatedTask<String> settingsTask;
    /**
     * Permissions shown in a dialog while this page lives. isRequested checks this list, so a
     * level-1 item still missing after its dialog ends the flow instead of looping, and a level-3
     * item is offered at most once.
     */
    private final ArrayList<String> requestedPermissions = new ArrayList<>();
    /**
     * Analytics page and button names; all four stay null unless the intent's scene is the guest
     * scene checked in handlePermissionItem.
     */
    private String scenePrefix = null;
    private String sceneSecondary = null;
    private String sceneConfirm = null;
    private String sceneCancel = null;

    public PermissionActivity(FragmentActivity activity) {
        super(activity);
        // The theme is applied to the host activity at construction, before onCreate shows any
        // dialog.
        SdkAvailability.applyLoginTheme(activity);
    }

    /**
     * Marks the item as asked, then shows its rationale with a confirm button whose label and
     * action depend on shouldShowRationale. When that is true the button reads OK and triggers the
     * system prompt again; when it is false the button reads go-to-settings and starts
     * settingsTask. denyListener runs when the user cancels.
     */
    private void showPermissionDialog(PermissionUtils.PermissionItem item, DialogInterface.OnClickListener denyListener) {
        requestedPermissions.add(item.permission);
        // Read once here, so the button label and the click action always agree even if the
        // rationale state changes while the dialog is open.
        final boolean isRequestStatus = shouldShowRationale(item);
        MCountTracker.getInstance().trackPageSwitch(activity, sceneSecondary);
        getDialog().showAlertDialog(
                PluginHelper.getText(activity, item.rationaleRes),
                PluginHelper.getText(activity, isRequestStatus ? R.string.netease_mpay__ok : R.string.netease_mpay__goto_setting),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MCountTracker.getInstance().trackButtonClick(activity, sceneSecondary, sceneConfirm);
                        if (isRequestStatus) {
                            requestPermissions(new String[]{item.permission});
                        } else {
                            settingsTask = new ViewUtils.ValidatedTask<String>() {
                                @Override
                                public boolean validate(String permission) {
                                    return ViewUtils.openAppSettings(activity);
                                }

                                @Override
                                public void onFire() {
                                    requestNextPermission();
                                }
                            };
                            // The permission is passed to validate, which opens the settings
                            // screen; onWindowFocusChanged, onResume and onRestart later drive
                            // this task through complete, finish and cancel.
                            settingsTask.start(item.permission);
                        }
                    }
                },
                PluginHelper.getText(activity, R.string.netease_mpay__cancel),
                denyListener, false);
    }

    /**
     * Requests the permissions with request code 1. If the call throws, a result with every entry
     * denied is passed straight to the activity's onRequestPermissionsResult, so the host sees the
     * same outcome as a refusal.
     */
    private void requestPermissions(String[] permissions) {
        try {
            ActivityCompat.requestPermissions(activity, permissions, 1);
            Logger2.debug("Permission: " + Arrays.toString(permissions));
        } catch (Throwable e) {
            int[] results = new int[permissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            activity.onRequestPermissionsResult(1, permissions, results);
            Logger2.error(e);
        }
    }

    /**
     * Single-item path from onCreate. A level-4 item that was recorded earlier goes straight to
     * the settings-capable dialog. Otherwise a rationale dialog is shown: confirm runs the system
     * request for the whole permissions array, and cancel ends the flow with the item's denied
     * text.
     */
    private void handlePermissionItem(final String[] permissions, final PermissionUtils.PermissionItem item) {
        if (handleSettingsRedirect(item)) {
            return;
        }
        // The guest scene sets the analytics names used by this dialog and, later, by
        // showPermissionDialog and the level-3 deny path; any other scene leaves them null.
        if ("scene_guest_sd".equals(((PermissionIntentData) data).mcountScene)) {
            scenePrefix = "guest_sd";
            sceneSecondary = "guest_sd_2";
            sceneConfirm = "confirm";
            sceneCancel = "cancel";
        }
        String confirmText = PluginHelper.getText(activity, R.string.netease_mpay__ok);
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MCountTracker.getInstance().trackButtonClick(activity, scenePrefix, sceneConfirm);
                requestPermissions(permissions);
            }
        };
        String cancelText = PluginHelper.getText(activity, R.string.netease_mpay__cancel);
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MCountTracker.getInstance().trackButtonClick(activity, scenePrefix, sceneCancel);
                finishWithMessage(item);
            }
        };
        Alerter2 dialog = getDialog();
        String rationale;
        // Only a cancelable item gets a cancel button
        if (item.cancelable) {
            rationale = PluginHelper.getText(activity, item.rationaleRes);
        } else {
            rationale = PluginHelper.getText(activity, item.rationaleRes);
            cancelText = null;
            cancelListener = null;
        }
        dialog.showAlertDialog(rationale, confirmText, confirmListener, cancelText, cancelListener, false);
        MCountTracker.getInstance().trackPageSwitch(activity, scenePrefix);
    }

    /**
     * Returns true only for a level-4 item whose permission recordPermission stored during an
     * earlier denial, after showing the settings-capable dialog; declining that dialog ends the
     * flow as denied. Otherwise it returns false and shows nothing.
     */
    private boolean handleSettingsRedirect(final PermissionUtils.PermissionItem item) {
        if (item.level != 4 || !isPermissionRecorded(item.permission)) {
            return false;
        }
        showPermissionDialog(item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishWithMessage(item);
            }
        });
        return true;
    }

    /**
     * Any throwable from the compat check is logged and treated as false, which makes
     * showPermissionDialog offer the settings screen.
     */
    private boolean shouldShowRationale(PermissionUtils.PermissionItem item) {
        try {
            return ActivityCompat.shouldShowRequestPermissionRationale(activity, item.permission);
        } catch (Throwable e) {
            Logger2.error(e);
            return false;
        }
    }

    /**
     * Denied outcome: shows the item's denied text as a warning, finishes the activity, then
     * passes that same text to onDenied when data and its callback are present.
     */
    private void finishWithMessage(PermissionUtils.PermissionItem item) {
        String failureMessage = PluginHelper.getText(activity, item.deniedRes);
        showWarning(failureMessage);
        activity.finish();
        if (data != null && ((PermissionIntentData) data).permissionCallback != null) {
            ((PermissionIntentData) data).permissionCallback.onDenied(failureMessage);
        }
    }

    /**
     * A new loader is built for the game id on every call and the stored set is reloaded, so the
     * answer reflects whatever recordPermission last saved.
     */
    private boolean isPermissionRecorded(String permission) {
        PayConfigLoader loader = new PayConfigLoader(activity, ((PermissionIntentData) data).getGameId());
        return loader.getPermissionDao().load().contains(permission);
    }

    /**
     * Load, add and save, so that handleSettingsRedirect finds this permission on a later
     * single-item request for the same game id.
     */
    private void recordPermission(String permission) {
        PayConfigLoader loader = new PayConfigLoader(activity, ((PermissionIntentData) data).getGameId());
        PermissionStore store = loader.getPermissionDao().load();
        store.add(permission);
        loader.getPermissionDao().save(store);
    }

    /**
     * Linear scan using TextUtils.equals, so a null permission matches a null entry.
     */
    private boolean isRequested(String permission) {
        for (String requested : requestedPermissions) {
            if (TextUtils.equals(permission, requested)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a message window only when the intent asks for warnings and the text is non-empty; the
     * empty text built when no permission is missing shows nothing.
     */
    private void showWarning(String message) {
        if (((PermissionIntentData) data).shouldPresentWarning && !TextUtils.isEmpty(message)) {
            int offset;
            // In landscape the offset is the larger of the status bar height and the landscape
            // dimension; for example, a 60 px bar and a 40 px dimension give 60.
            if (ViewUtils.isLandscape((Context) activity)) {
                offset = Math.max(
                        ViewUtils.getStatusBarHeight(activity, 0),
                        activity.getResources().getDimensionPixelOffset(R.dimen.netease_mpay__permission_warning_x_offset_landscape));
            } else {
                offset = activity.getResources().getDimensionPixelOffset(R.dimen.netease_mpay__permission_warning_x_offset_portrait);
            }
            getDialog().showMessageWindow(message, 0, offset);
        }
    }

    // Levels: 1 must be granted, 3 may be skipped, 4 is recorded and then only granted via settings
    private void requestNextPermission() {
        // Walks the items in order, skips granted ones and joins each missing item's denied text
        // with newlines. The first missing level-1 item stops the walk: if it was already asked
        // the flow ends as denied, otherwise it becomes the target. A missing level-4 item is
        // recorded and ends the flow at once. The first unasked level-3 item becomes the target
        // unless a level-1 item follows. Example: A (level 3, missing) then B (level 1, missing)
        // gives target B. Once B is granted the rescan picks A; if A is declined, the next rescan
        // finds no target and reports granted with A's warning.
        StringBuilder warningMessage = new StringBuilder();
        PermissionUtils.PermissionItem targetItem = null;

        for (PermissionUtils.PermissionItem item : ((PermissionIntentData) data).permissionItems) {
            if (!PermissionUtils.hasPermission(activity, item.permission)) {
                String warningText = PluginHelper.getText(activity, item.deniedRes);
                if (warningMessage.length() > 0) {
                    warningMessage.append("\n");
                }
                warningMessage.append(warningText);

                if (1 == item.level) {
                    if (isRequested(item.permission)) {
                        finishWithMessage(item);
                        return;
                    }
                    targetItem = item;
                    break;
                } else if (4 == item.level) {
                    recordPermission(item.permission);
                    finishWithMessage(item);
                    return;
                } else if (3 == item.level) {
                    if (targetItem == null && !isRequested(item.permission)) {
                        targetItem = item;
                    }
                }
            }
        }

        // No target means every missing item is either of a level that may be skipped or a level-3
        // item already asked: the collected warnings are shown and the caller still gets
        // onGranted.
        if (targetItem == null) {
            showWarning(warningMessage.toString());
            finishWithResult();
        } else {
            int permissionStatus = targetItem.level;
            DialogInterface.OnClickListener denyListener = null;

            // Declining a level-1 item ends the flow as denied. Declining a level-3 item tracks
            // the cancel and rescans, and the rescan now skips that item because
            // showPermissionDialog marked it as asked.
            if (permissionStatus == 1) {
                final PermissionUtils.PermissionItem finalItem = targetItem;
                denyListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithMessage(finalItem);
                    }
                };
            } else if (permissionStatus == 3) {
                denyListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MCountTracker.getInstance().trackButtonClick(activity, sceneSecondary, sceneCancel);
                        requestNextPermission();
                    }
                };
            } else {
                return;
            }
            showPermissionDialog(targetItem, denyListener);
        }
    }

    /**
     * Granted outcome: finishes first, then calls onGranted if a callback is set. It is also
     * reached while level-3 or other skippable items are still missing, so a caller cannot take it
     * to mean every item was granted.
     */
    private void finishWithResult() {
        activity.finish();
        if (data != null && ((PermissionIntentData) data).permissionCallback != null) {
            ((PermissionIntentData) data).permissionCallback.onGranted();
        }
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Grant results are only logged; requestNextPermission checks each permission again
        // itself, so the decision does not depend on the contents of this array.
        Logger2.debug("Permission: " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
        requestNextPermission();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This, together with finish in onResume and cancel in onRestart, does nothing until a
        // settings dialog has been confirmed and settingsTask exists.
        if (settingsTask != null) {
            settingsTask.complete(hasFocus);
        }
    }

    @Override
    public void onCreate(Bundle outState) {
        super.onCreate(outState);
        // Without a callback nobody can receive the outcome, so the page just finishes; a null or
        // empty item list is reported as granted at once.
        if (((PermissionIntentData) data).permissionCallback == null) {
            activity.finish();
        } else if (((PermissionIntentData) data).permissionItems == null || ((PermissionIntentData) data).permissionItems.size() < 1) {
            finishWithResult();
        } else {
            String[] permissions = new String[((PermissionIntentData) data).permissionItems.size()];
            for (int i = 0; i < permissions.length; i++) {
                permissions[i] = ((PermissionIntentData) data).permissionItems.get(i).permission;
            }
            // A single item gets a rationale dialog before any system prompt. Two or more are
            // requested together with no dialog, and later rescans explain the missing ones one at
            // a time.
            if (permissions.length == 1) {
                handlePermissionItem(permissions.clone(), ((PermissionIntentData) data).permissionItems.get(0));
            } else {
                requestPermissions(permissions);
            }
        }
    }

    /**
     * Factory used by parseIntent; a subclass can override it to supply a different
     * PermissionIntentData.
     */
    protected PermissionIntentData createIntentData(Intent intent) {
        return new PermissionIntentData(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (settingsTask != null) {
            settingsTask.finish();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (settingsTask != null) {
            settingsTask.cancel();
        }
    }

    /**
     * Outcome of the flow: onGranted when no target remains, onDenied with the denied text of the
     * item that ended the flow.
     */
    public interface ResultCallback2 {
        void onGranted();

        void onDenied(String message);
    }
}
