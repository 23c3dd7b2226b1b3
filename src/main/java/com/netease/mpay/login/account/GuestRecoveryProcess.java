/*
 * Recovers a guest login by finding a stored guest id and logging in with it through one
 * CustomLoginTask. start checks that entrance 2 is enabled, then asks for storage permission. If
 * permission is granted and the guest store holds an id, the task runs with it. Otherwise, when
 * CipherStore reports scoped and not legacy storage, guest data is looked up in the media store
 * and content permission is requested for its location, after which the media uuid is used.
 * Failures reach the callback as -1 (unsupported), -2 (permission denied), -5 (task error) or -6
 * (no guest data), and task success is forwarded.
 */
package com.netease.mpay.login.account;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.GuestRecoverActivity;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.PermissionActivity;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.login2.BaseLoginTask;
import com.netease.mpay.login2.CustomLoginTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.AccountTypeChecker;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.localstore.MediaGuestStore;
import com.netease.mpay.storage.CipherStore;
import com.netease.mpay.data.local.storage.media.MediaQuery.GuestDataResult;
import com.netease.mpay.widget.PermissionUtils;

import java.util.ArrayList;

public class GuestRecoveryProcess {
    private final Activity activity;
    private final String appId;
    private final String channelId;
    private final MpayConfig config;
    private final PayConfigLoader dataStore;
    private final GuestRecoveryCallback callback;
    private final CustomLoginTask recoveryTask;
    /**
     * Read once in the constructor, so a change to the entrance setting after construction is not
     * seen by start.
     */
    private final boolean supported;

    public GuestRecoveryProcess(Activity activity, String appId, String channelId, MpayConfig config, GuestRecoveryCallback callback) {
        this.activity = activity;
        this.appId = appId;
        this.channelId = channelId;
        this.config = config;
        this.callback = callback;
        this.dataStore = new PayConfigLoader(activity, appId);
        this.supported = AccountTypeChecker.load(activity, appId).getEntrance(2).enabled;
        // One task is built here and reused by both permission paths. Every task error is reported
        // as -5 with the task's message, and the ErrorCode is only logged.
        this.recoveryTask = new CustomLoginTask(activity, appId, channelId, new BaseLoginTask.LoginCallback() {
            @Override
            public void onError(ResultCallback2.ErrorCode code, String msg) {
                Logger2.log("GuestRecoveryProcess: onFailure: " + code + " " + msg);
                GuestRecoveryProcess.this.callback.onFailure(-5, msg);
            }

            @Override
            public void onSuccess(String guestUdid, LoginResp loginResp) {
                Logger2.log("GuestRecoveryProcess: onSuccess: " + guestUdid + " " + loginResp);
                GuestRecoveryProcess.this.callback.onSuccess(guestUdid, loginResp);
            }
        });
    }

    /**
     * Asks for a single storage permission item. This first path reads getGuestUdid, while
     * requestExtraPermission later reads getMediaUuid.
     */
    private void requestGuestPermission() {
        PermissionUtils.requestPermissions(activity, appId, channelId, config, new ArrayList<PermissionUtils.PermissionItem>() {{
            add(
                    new PermissionUtils.PermissionItem(
                            PermissionUtils.StoragePermission.getStoragePermission(GuestRecoveryProcess.this.activity),
                            R.string.netease_mpay__guest_recovery_permission_tips,
                            R.string.netease_mpay__guest_recovery_permission_reject_warning,
                            4,
                            true
                    )
            );
        }}, true, new PermissionActivity.ResultCallback2() {
            @Override
            public void onGranted() {
                Logger2.log("GuestRecoveryProcess: guestRecovery: get guest permission1");
                String guestUdid = GuestRecoveryProcess.this.dataStore.getGuestStore().getGuestUdid();
                // An empty id, not only a missing one, falls through to the media-store path.
                if (!TextUtils.isEmpty(guestUdid)) {
                    GuestRecoveryProcess.this.recoveryTask.setToken(guestUdid).execute();
                } else {
                    GuestRecoveryProcess.this.requestExtraPermission();
                }
            }

            @Override
            public void onDenied(String message) {
                Logger2.log("GuestRecoveryProcess: guestRecovery: no guest permission1");
                GuestRecoveryProcess.this.callback.onFailure(-2, "权限拒绝1");
            }
        });
    }

    /**
     * Fails with -6 at once unless storage is scoped and not legacy, so the media lookup runs only
     * in that case.
     */
    private void requestExtraPermission() {
        if (CipherStore.isLegacyStorage() || !CipherStore.isScopedStorage()) {
            this.callback.onFailure(-6, "未找到游客数据");
            return;
        }
        // The lookup uses a null key and 0L. A null result, or one without a location, means no
        // guest data was found.
        GuestDataResult result = new MediaGuestStore(this.activity, this.appId, 0L).find((String) null);
        if (result == null || result.location == null) {
            this.callback.onFailure(-6, "未找到游客数据");
            return;
        }
        // Access is requested for the found location only. On success the id is read from the
        // media uuid, and an empty one still fails with -6.
        PermissionUtils.requestContentPermission(this.activity, this.appId, this.channelId, this.config, result.location, new GuestRecoverActivity.RecoverResultCallback() {
            @Override
            public void onRecoverResult(boolean success) {
                if (success) {
                    Logger2.log("GuestRecoveryProcess: guestRecovery: get guest permission2");
                    String guestUdid = GuestRecoveryProcess.this.dataStore.getGuestStore().getMediaUuid();
                    if (!TextUtils.isEmpty(guestUdid)) {
                        GuestRecoveryProcess.this.recoveryTask.setToken(guestUdid).execute();
                    } else {
                        GuestRecoveryProcess.this.callback.onFailure(-6, "未找到游客数据");
                    }
                } else {
                    Logger2.log("GuestRecoveryProcess: guestRecovery: no guest permission2");
                    GuestRecoveryProcess.this.callback.onFailure(-2, "权限拒绝2");
                }
            }
        });
    }

    /**
     * Entry point. When the guest entrance is disabled it fails with -1 and localized text, and no
     * permission is requested.
     */
    public void start() {
        if (!this.supported) {
            this.callback.onFailure(-1, PluginHelper.getText(activity, R.string.netease_mpay__guest_recovery_not_support));
            return;
        }
        requestGuestPermission();
    }
}
