/*
 * Keeps one shared DepositInfo record in the global shared-preference store named "_GLOBAL_". A
 * static soft reference caches the loaded record for every instance. When that cache is empty or
 * has been collected, the old "common.config" key is removed and the record is rebuilt from
 * "common.config.v2". Saving replaces the cached reference and writes the record serialized,
 * encrypted and Base64-encoded, together with a version number.
 */
package com.netease.mpay.localstore;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.account.model.DepositInfo;
import com.netease.mpay.account.model.RecordFactory;
import com.netease.mpay.storage.SharedPrefStore;
import com.netease.mpay.widget.Base64Util;

import java.lang.ref.SoftReference;

public class CommonConfigStore extends SharedPrefStore {

    public CommonConfigStore(Context context) {
        super(context, "_GLOBAL_", R.string.netease_mpay__global_shared_preference_file_key_prefix);
    }

    /**
     * The field is static, so every instance shares it; because the reference is soft, the garbage
     * collector may clear it, and the next read then goes back to preferences.
     */
    private static SoftReference<DepositInfo> cachedCommonConfig;

    private void clearLegacyConfig() {
        edit2(new SharedPrefStore.EditorCallback() {
            @Override
            public void onEdit(SharedPreferences.Editor editor) {
                editor.remove("common.config");
            }
        });
    }

    public DepositInfo getCommonConfig() {
        DepositInfo depositInfo = cachedCommonConfig != null ? cachedCommonConfig.get() : null;
        if (depositInfo == null) {
            // The old key is removed on every cache miss, before the v2 value is read.
            clearLegacyConfig();
            depositInfo = new RecordFactory<DepositInfo>() {
                @Override
                public DepositInfo create(ReadMode readMode) {
                    return new DepositInfo();
                }
            }.load(context, storeName, getString2("common.config.v2"), null, false);
            cachedCommonConfig = new SoftReference<>(depositInfo);
        }

        Logger2.dump("getCommonConfig", new Object[]{depositInfo});
        return depositInfo;
    }

    public DepositInfo load() {
        return getCommonConfig();
    }

    public void saveCommonConfig(final DepositInfo depositInfo) {

        Logger2.dump("saveCommonConfig", new Object[]{depositInfo});
        edit2(new SharedPrefStore.EditorCallback() {
            @Override
            public void onEdit(SharedPreferences.Editor editor) {
                // The cached reference is replaced inside the edit callback, in the same step as
                // the new value is put in the editor.
                cachedCommonConfig = new SoftReference<DepositInfo>(depositInfo);
                int currentVersion = 1;
                editor.putInt("version", currentVersion);
                // The value is stored as Base64 of the encrypted serialized record, under the same
                // key that getCommonConfig reads back.
                editor.putString("common.config.v2", Base64Util.encode(encrypt(depositInfo.serialize())));
            }
        });
    }
}
