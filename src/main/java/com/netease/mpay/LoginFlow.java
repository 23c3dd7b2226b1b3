/*
 * Runs guest login. Whether it is offered, whether storage permission is asked for, and whether
 * that permission is forced all come from server-side entrance 2. login either reports the channel
 * as unavailable, or asks for storage permission and continues on either outcome into
 * runLoginFlow. On scoped-storage devices, runLoginFlow tries once to recover saved guest data and
 * requests content access before QuickLoginTask executes; otherwise it executes the task directly.
 */
package com.netease.mpay;

import android.app.Activity;

import com.netease.mpay.login2.BaseLoginTask;
import com.netease.mpay.login2.QuickLoginTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.AccountTypeChecker;
import com.netease.mpay.server.response.LoginEntrance;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.PermissionStore;
import com.netease.mpay.storage.store.LocalStore;
import com.netease.mpay.localstore.MediaGuestStore;
import com.netease.mpay.storage.CipherStore;
import com.netease.mpay.data.local.storage.media.MediaQuery;
import com.netease.mpay.widget.PermissionUtils;

import java.util.ArrayList;

public class LoginFlow {

    private final Activity activity;
    private final QuickLoginTask loginHelper;
    /**
     * Starts as the entrance's requestSdPermission value; skipPermission clears it, which also
     * bypasses the recovery branch.
     */
    private boolean sdPermissionPending;
    /**
     * When true, the permission item is requested at level 3 instead of level 2.
     */
    private final boolean sdCardWritable;
    private final String userId;
    private final String channel;
    private final MpayConfig config;
    private final BaseLoginTask.LoginCallback callback;
    private final boolean guestLoginEnabled;

    public LoginFlow(final Activity activity,
                     final String userId,
                     final String channel,
                     final MpayConfig config, final BaseLoginTask.LoginCallback loginCallback) {
        this.activity = activity;
        this.userId = userId;
        this.channel = channel;
        this.config = config;
        this.callback = loginCallback;
        AccountTypeChecker serverInfo = AccountTypeChecker.load(activity, userId);
        this.guestLoginEnabled = serverInfo.getEntrance(2).enabled;
        LoginEntrance guestEntrance = serverInfo.getEntrance(2);
        sdPermissionPending = guestEntrance.requestSdPermission;
        sdCardWritable = guestEntrance.forceSdPermission;
        loginHelper = new QuickLoginTask(activity, userId, channel, loginCallback);
    }

    private void runLoginFlow() {
        // Recovery is tried only when permission is wanted and the device uses scoped storage.
        if (sdPermissionPending && CipherStore.isScopedStorage()) {
            // prepare is called only in this branch, before the content permission flow that ends
            // in execute.
            loginHelper.prepare();
            LocalStore localStore = new PayConfigLoader(activity, userId).getLocalStore();
            PermissionStore pStore = localStore.getPermissionStore();
            // 只执行一次：读取已保存的游客数据后申请访问权限
            if (!pStore.guestRecoverChecked) {
                // The flag is set and saved before the permission request, so later logins skip
                // this branch even if that flow is never finished.
                pStore.guestRecoverChecked = true;
                MediaGuestStore mediaGuestStore = new MediaGuestStore(activity, userId, 0L);
                // Any found content is stored in the permission store, and its uri is passed to
                // the content permission request; with no result the uri is null.
                MediaQuery.GuestDataResult result = mediaGuestStore.readGuestData((String) null);
                if (result != null) {
                    pStore.guestContent = result.content;
                }
                localStore.save(pStore);

                PermissionUtils.requestContentPermission(activity, userId, channel, config, result != null ? result.uri : null, new GuestRecoverActivity.RecoverResultCallback() {
                    @Override
                    public void onRecoverResult(boolean hasRecoveredSuccess) {
                        // Login goes ahead whether or not recovery succeeded.
                        loginHelper.execute();
                    }
                });
                // Returning here keeps execute from running a second time; it runs from the
                // callback instead.
                return;
            }
        }

        loginHelper.execute();
    }

    /**
     * Returns this for chaining. It must be called before login for the permission request to be
     * skipped.
     */
    public LoginFlow skipPermission() {
        sdPermissionPending = false;
        return this;
    }

    public void login() {
        // When the guest entrance is disabled, only the error callback runs and no task starts.
        if (!guestLoginEnabled) {
            if (callback != null) {
                callback.onError(ResultCallback2.ErrorCode.ERR_DEFAULT, PluginHelper.getText(activity, R.string.netease_mpay__login_err_login_channel_not_available));
            }
        } else {
            if (sdPermissionPending) {
                PermissionUtils.requestPermissionsWithTag(activity, userId, channel, config, new ArrayList<PermissionUtils.PermissionItem>() {{
                    // The dialog uses the guest-login confirm text and a write-storage rejection
                    // warning. The level is 3 when forced, otherwise 2.
                    add(new PermissionUtils.PermissionItem(PermissionUtils.StoragePermission.getStoragePermission(activity), R.string.netease_mpay__login_guest_login_confirm, R.string.netease_mpay__permission_reject_warning_write_sdcard, sdCardWritable ? 3 : 2));
                }}, true, new PermissionActivity.ResultCallback2() {
                    @Override
                    public void onGranted() {
                        runLoginFlow();
                    }

                    @Override
                    public void onDenied(String permissionMscd) {
                        // A denial still continues the flow; it only changes what the login task
                        // can reach on storage.
                        runLoginFlow();
                    }
                }, "scene_guest_sd");
            } else {
                runLoginFlow();
            }
        }
    }


}
