/*
 * Keeps one store's device record and account record behind the per-store CacheManager, with
 * DeviceInfoStore and AccountInfoStore doing the actual reads and writes. Each save puts the
 * object in the cache first and then persists it, so cache and storage hold the same object.
 * Reading the device record also moves an account id and token still held in it into the account
 * record, but only when the account record has no id yet. Clearing nulls the id and token fields
 * in both records and saves them, rather than deleting either record.
 */
package com.netease.mpay.localstore;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.data.model.AccountInfo;
import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.storage.ContextStore;
import com.netease.mpay.widget.MCountTracker;
import com.netease.payconfirm.ConfirmApi;

public class AccountStore extends ContextStore {

    private DeviceInfoStore deviceStore;
    private AccountInfoStore accountStore;

    public AccountStore(Context context, String storeName) {
        super(context, storeName);
        // Both sub-stores are built with this wrapper's context and store name.
        deviceStore = new DeviceInfoStore(this.context, this.storeName);
        accountStore = new AccountInfoStore(this.context, this.storeName);
    }

    public DeviceInfo getDeviceInfo() {
        // The loader is handed to CacheManager with key "3"; whatever it returns is what this
        // method's .value yields.
        return CacheManager.getInstance(storeName).get("3", new CacheManager.Loader<DeviceInfo>() {
            @Override
            public DeviceInfo load() {
                // load deviceinfo
                DeviceInfo deviceInfo = deviceStore.getDeviceInfo();
                if (deviceInfo != null) {
                    // move the account fields kept in the device info into the account record
                    if (!deviceInfo.accountMigrated && !TextUtils.isEmpty(deviceInfo.accountId)) {
                        AccountInfo record = accountStore.getAccountInfo();
                        // The fields are moved only when the account record is missing or has an
                        // empty id; if it already has one, the device record stays unflagged and
                        // this check is made again on each later load.
                        if (record == null || TextUtils.isEmpty(record.accountId)) {
                            AccountInfo accountInfo = new AccountInfo();
                            accountInfo.accountId = deviceInfo.accountId;
                            accountInfo.accountToken = deviceInfo.accountToken;
                            saveAccountInfo(accountInfo);

                            // The device record is flagged and saved only after the account record
                            // is saved, so the fields are not copied a second time; saveDeviceInfo
                            // also refreshes the cache and passes the deviceId to MCountTracker
                            // and ConfirmApi.
                            deviceInfo.accountMigrated = true;
                            saveDeviceInfo(deviceInfo);
                        }
                    }
                } else {
                    // A missing device record yields a new DeviceInfo, which is not written to
                    // DeviceInfoStore here.
                    deviceInfo = new DeviceInfo(context, storeName);
                }

                return deviceInfo;
            }
        }).value;
    }

    /**
     * The order is cache, then storage, then the tracker and ConfirmApi, so each device id saved
     * here reaches both of them.
     */
    public void saveDeviceInfo(DeviceInfo deviceInfo) {
        CacheManager.getInstance(storeName).put("3", deviceInfo);
        deviceStore.saveDeviceInfo(deviceInfo);
        MCountTracker.getInstance().setAppUniqueId2(deviceInfo.deviceId);
        ConfirmApi.getInstance().updateDeviceId(deviceInfo.deviceId);
    }

    public void saveAccountInfo(AccountInfo accountInfo) {
        CacheManager.getInstance(storeName).put("14", accountInfo);
        accountStore.saveAccountInfo(accountInfo);
    }

    public AccountInfo getAccountInfo() {
        return CacheManager.getInstance(storeName).get("14", new CacheManager.Loader<AccountInfo>() {
            @Override
            public AccountInfo load() {
                AccountInfo accountInfo = accountStore.getAccountInfo();
                if (accountInfo == null) {
                    // A missing account record gives an empty AccountInfo, so the loader never
                    // returns null.
                    accountInfo = new AccountInfo();
                }
                return accountInfo;
            }
        }).value;
    }

    public void clearAccount() {
        // The records are fetched through the getters so that the objects being nulled are the
        // ones held in the cache.
        DeviceInfo deviceInfo = getDeviceInfo();
        deviceInfo.deviceId = null;
        deviceInfo.accountId = null;
        deviceInfo.accountToken = null;
        // The cache and DeviceInfoStore are written directly instead of through saveDeviceInfo, so
        // MCountTracker and ConfirmApi are not given the nulled deviceId.
        CacheManager.getInstance(storeName).put("3", deviceInfo);
        deviceStore.saveDeviceInfo(deviceInfo);

        AccountInfo accountInfo = getAccountInfo();
        accountInfo.accountId = null;
        accountInfo.accountToken = null;
        CacheManager.getInstance(storeName).put("14", accountInfo);
        accountStore.saveAccountInfo(accountInfo);
    }
}
