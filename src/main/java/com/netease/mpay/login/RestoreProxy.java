/*
 * Backs up and restores a device's login data, meaning the guest udid and account list, through
 * the server. init loads the last uploaded snapshot into an ExLoginData. uploadLoginData compares
 * the current guest id and accounts against that snapshot, submits only changes, and saves the new
 * snapshot after success. recoverLoginData clears the first-open flag, fetches the server copy,
 * and writes it into the local guest and account stores, filtered by the server's enabled login
 * types. guestRecovery starts a GuestRecoveryProcess, asking for confirmation first when a local
 * guest already exists.
 */
package com.netease.mpay.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.model.AccountConfig;
import com.netease.mpay.account.model.AccountList;
import com.netease.mpay.account.model.AccountList2;
import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.bridge.douyin.FirstOpenPrefs;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.login.account.ExLoginData;
import com.netease.mpay.login.account.ExLoginDataUtil;
import com.netease.mpay.login.account.GuestRecoveryCallback;
import com.netease.mpay.login.account.GuestRecoveryProcess;
import com.netease.mpay.receipt.ReceiptQueryTask;
import com.netease.mpay.receipt.SubmitLoginTask;
import com.netease.mpay.server.response.AccountTypeChecker;
import com.netease.mpay.server.response.LoginEntrance;
import com.netease.mpay.server.response.device.RecoveryResponse;
import com.netease.mpay.widget.Alerter2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RestoreProxy {

    private static volatile RestoreProxy instance = null;

    public static RestoreProxy getInstance() {
        if (instance == null) {
            synchronized (RestoreProxy.class) {
                if (instance == null) {
                    instance = new RestoreProxy();
                }
            }
        }
        return instance;
    }

    private Activity activity;
    private String gameId;
    private String accountId;
    private MpayConfig config;

    private PayConfigLoader dataManager;
    /**
     * Snapshot of the data last uploaded, compared against in uploadLoginData. The same object is
     * reused across init calls.
     */
    private final ExLoginData loginDataStore = new ExLoginData();

    private RestoreProxy() {

    }

    private void recoverLoginDataImpl(AccountTypeChecker serverConfig, ExLoginData data) {
        Logger2.log("RestoreProxy: recoverLoginDataImpl");
        // The guest udid is saved only when the server copy has one.
        if (!TextUtils.isEmpty(data.guestUdid))
            dataManager.getGuestStore().save(data.guestUdid, null, false);

        // An empty server account list leaves the local account store untouched.
        if (!data.accountList.isEmpty()) {
            ArrayList<LoginAccount> accountList = ExLoginDataUtil.toSdkAccountList(data.accountList);
            // With a null serverConfig no filtering happens, and every converted account is saved.
            if (serverConfig != null) {
                // 1. 跳过服务端类型不启用的账号
                // 2. 跳过当前游客id为空的游客账号
                Iterator<LoginAccount> it = accountList.iterator();
                while (it.hasNext()) {
                    LoginAccount account = it.next();
                    // An account is kept only if it is non-null and its login type is enabled on
                    // the server. A guest account (type 2) is also dropped when data.guestUdid is
                    // empty. For example, a type-2 account with an empty udid is removed, while a
                    // type-2 account with a udid is kept.
                    if (account != null && serverConfig.isLoginTypeEnabled(activity, account.loginType)) {
                        if (account.loginType != 2 || !TextUtils.isEmpty(data.guestUdid))
                            continue;
                        Logger2.log("RestoreProxy: recoverLoginDataImpl remove empty guest: " + account);
                    } else {
                        Logger2.log("RestoreProxy: recoverLoginDataImpl remove: " + account);
                    }
                    it.remove();
                }
            }
            dataManager.getAccountStore().saveAll(new AccountList2(accountList, null));
        }
    }

    public void guestRecovery(final Activity account, final GuestRecoveryCallback callback) {
        Logger2.log("RestoreProxy: Enter guestRecovery");
        String localGuestId = dataManager.getGuestStore().getGuestUdid();

        // If a local guest already exists, a dialog asks first. OK starts recovery, and cancel
        // fails with -4.
        if (!TextUtils.isEmpty(localGuestId)) {
            new Alerter2(account).showAlertDialog(
                    PluginHelper.getText(account, R.string.netease_mpay__guest_recovery_local_guest_exist_warning),
                    PluginHelper.getText(account, R.string.netease_mpay__ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new GuestRecoveryProcess(account, gameId, RestoreProxy.this.accountId, config, callback).start();
                        }
                    },
                    PluginHelper.getText(account, R.string.netease_mpay__cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.onFailure(-4, "用户取消");
                        }
                    },
                    false
            );
        } else {
            new GuestRecoveryProcess(account, gameId, RestoreProxy.this.accountId, config, callback).start();
        }
    }

    public void init(Activity activity, String gameId, String accountId, MpayConfig config) {
        this.activity = activity;
        this.gameId = gameId;
        this.accountId = accountId;
        this.config = config;
        dataManager = new PayConfigLoader(activity, gameId);
        AccountList localLogins = dataManager.getSettingsStore().getAccountList();
        // The snapshot is loaded with a config built from the current account settings.
        loginDataStore.loadFrom(localLogins, new ExLoginData.ExLoginConfig(getLoginConfig()));
    }

    public void updateLoginConfig(AccountTypeChecker server) {
        if (server == null)
            return;

        AccountConfig config = getLoginConfig();
        // Applies to the entrance for login type 2. When exLoginGuestEnabled is set, rememberLogin
        // is turned off on the passed-in object only; nothing is saved here.
        LoginEntrance recovery = server.getEntrance(2);
        if (config.exLoginGuestEnabled && recovery.rememberLogin) {
            Logger2.log("RestoreProxy: updateLoginConfig, recoveryGuest and guestPersistent all enabled, guestPersistent will be force disabled.");
            recovery.rememberLogin = false;
        }
    }

    public void recoverLoginData(final AccountTypeChecker serverConfig, final Runnable onComplete) {
        Logger2.log("RestoreProxy: Enter recoverLoginData");
        // The first-open flag is cleared before the enabled check, so isFirstOpen returns false
        // after any call, even when restore is disabled.
        FirstOpenPrefs.setFirstOpen(activity, false);
        if (!dataManager.getSettingsStore().getAccountConfig().restoreEnabled) {
            Logger2.log("RestoreProxy: recoverLoginData, not enabled, ignore");
            // onComplete runs on every path (disabled, success and failure), so the caller always
            // continues.
            onComplete.run();
            return;
        }

        new ReceiptQueryTask(activity, gameId, accountId, new ResultCallback2<RecoveryResponse>() {
            @Override
            public void onSuccess(RecoveryResponse recoveryResp) {
                Logger2.log("RestoreProxy: Recovery onSuccess: " + recoveryResp.data);
                recoverLoginDataImpl(serverConfig, recoveryResp.data);
                onComplete.run();
            }

            @Override
            public void onFailure(ErrorCode ecode, String errMsg) {
                Logger2.log("RestoreProxy: Recovery onFailure: " + ecode + " " + errMsg);
                onComplete.run();
            }
        }).execute();
    }


    public AccountConfig getLoginConfig() {
        return dataManager.getSettingsStore().getAccountConfig();
    }

    public boolean isFirstOpen() {
        // First open means the first-open flag has not been cleared yet (recoverLoginData clears it).
        boolean flag = FirstOpenPrefs.isFirstOpen(activity);
        Logger2.log("RestoreProxy: isFirstOpen: " + flag);
        return flag;
    }

    public DeviceInfo getLocalData() {
        return dataManager.getDeviceStore().load();
    }

    public void uploadLoginData() {
        Logger2.log("RestoreProxy: Enter uploadLoginData");
        AccountConfig remoteConfig = dataManager.getSettingsStore().getAccountConfig();

        if (!remoteConfig.restoreEnabled) {
            Logger2.log("RestoreProxy: uploadLoginData, not enabled, ignore");
            return;
        }
        // The snapshot config is refreshed before conversion and comparison, so both use the
        // current remote settings.
        loginDataStore.setConfig(new ExLoginData.ExLoginConfig(remoteConfig));

        final String guestUdid = dataManager.getGuestStore().getGuestUdid();
        final AccountList2 accs = dataManager.getAccountStore().getAll();
        final List localLogins = loginDataStore.toAccountList(accs.accounts);

        // If nothing changed since the last successful upload, no request is sent.
        if (!loginDataStore.isChanged(guestUdid, localLogins)) {
            Logger2.log("RestoreProxy: uploadLoginData, not changed, ignore");
            return;
        }

        new SubmitLoginTask(activity, gameId, accountId, ExLoginData.create(guestUdid, localLogins),
                new ResultCallback2<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        Logger2.log("RestoreProxy: Upload onSuccess");
                        // remember the uploaded data and persist it
                        loginDataStore.setData(guestUdid, localLogins);
                        AccountList pendingToSave = dataManager.getSettingsStore().getAccountList();
                        // The persisted AccountList keeps the guest udid in its accountId field
                        // and the snapshot accounts in accounts; init reads this back through
                        // loadFrom.
                        pendingToSave.accountId = loginDataStore.guestUdid;
                        pendingToSave.accounts = loginDataStore.accountList;
                        dataManager.getSettingsStore().save(pendingToSave);
                    }

                    @Override
                    public void onFailure(ErrorCode ecode, String errMsg) {
                        Logger2.log("RestoreProxy: Upload onFailure: " + ecode + " " + errMsg);
                    }
        }).execute();
    }
}
