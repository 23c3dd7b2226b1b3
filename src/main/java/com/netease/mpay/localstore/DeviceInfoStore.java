/*
 * Reads and writes one device record in the store's shared preferences under the "dev" key, as a
 * Base64 string of the encrypted serialized record, with a version number alongside. Loading goes
 * through RecordFactory with a ReadMode that carries the context and store name, and these are
 * passed on to the DeviceInfo it builds.
 */
package com.netease.mpay.localstore;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.Logger2;
import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.account.model.RecordFactory;
import com.netease.mpay.storage.SharedPrefStore;
import com.netease.mpay.widget.Base64Util;

public class DeviceInfoStore extends SharedPrefStore {

    protected DeviceInfoStore(Context context, String storeName) {
        super(context, storeName);
    }

    public DeviceInfo getDeviceInfo() {
        DeviceInfo deviceInfo = new RecordFactory<DeviceInfo>() {

            @Override
            public DeviceInfo create(ReadMode readMode) {
                // Without a ReadMode no DeviceInfo is built and null is returned.
                if (readMode != null) {
                    return new DeviceInfo(readMode.context, readMode.storeName);
                }
                return null;
            }
        }.load(context, storeName, getString2("dev"), new RecordFactory.ReadMode(context, storeName), true);
        if (deviceInfo != null) {
            // The store name is set after loading, so the returned record carries this store's
            // name.
            deviceInfo.storeName = storeName;
        }
        return deviceInfo;
    }

    public void saveDeviceInfo(final DeviceInfo deviceInfo) {
        Logger2.dump("saveDeviceInfo", new Object[]{deviceInfo});

        edit2(new SharedPrefStore.EditorCallback() {
            @Override
            public void onEdit(SharedPreferences.Editor editor) {
                int version = 1;
                editor.putInt("version", version);
                editor.putString("dev", Base64Util.encode(encrypt(deviceInfo.serialize())));
            }
        });
    }
}
