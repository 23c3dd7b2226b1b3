/*
 * A SharedPrefStore under the login prefix resource. migrateLoginPrefs picks the sandbox or
 * regular legacy file name by GlobalConfig.sandbox and renames that file to this store's prefixed
 * name.
 */
package com.netease.mpay.storage;

import android.content.Context;

import com.netease.mpay.GlobalConfig;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;

public class LoginPrefStore extends SharedPrefStore {

    protected LoginPrefStore(Context context, String storeName) {
        super(context, storeName, R.string.netease_mpay__login_shared_preference_file_key_prefix);
    }

    public static void migrateLoginPrefs(Context context, String storeName) {
        String mapKey = PluginHelper.getText(context, GlobalConfig.sandbox ? R.string.netease_mpay__login_shared_preference_file_key_sandbox : R.string.netease_mpay__login_shared_preference_file_key);
        migrateLegacyFile(context, storeName, R.string.netease_mpay__login_shared_preference_file_key_prefix, mapKey);
    }

}
