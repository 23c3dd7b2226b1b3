/*
 * Base for stores kept in private SharedPreferences, whose file name is a resource prefix plus the
 * Base64 of the storeName digest. getPrefs opens the file lazily and caches it; reads go through
 * the typed getters and writes through edit2, while migrateLegacyFile moves an older file to the
 * new name.
 */
package com.netease.mpay.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.data.ByteUtils;
import com.netease.mpay.widget.Base64Util;

import java.io.File;

/**
 * Android官方shared_preference的基类实现
 */
public abstract class SharedPrefStore extends ContextStore {
    private SharedPreferences prefs;
    private final int prefixResId;

    protected SharedPrefStore(Context context, String storeName, int prefixResId) {
        super(context, storeName);
        this.prefixResId = prefixResId;
    }

    /** A store kept with the login stores' file prefix. */
    protected SharedPrefStore(Context context, String storeName) {
        this(context, storeName, R.string.netease_mpay__login_shared_preference_file_key_prefix);
    }

    /**
     * For example, prefix text P and store s give P followed by the encoded digest of s; a null
     * storeName throws.
     */
    private static String buildPrefsName(Context context, String storeName, int prefixResId) {
        return PluginHelper.getText(context, prefixResId) + Base64Util.encode(Base64Util.digest(storeName.getBytes()));
    }

    /**
     * Renames shared_prefs/<mapKey>.xml to the new name only when the old file exists and the new
     * one does not, so it never overwrites; run it before anything is written to the new store.
     */
    protected static void migrateLegacyFile(Context context, String storeName, int prefixResId, String mapKey) {
        String path;
        try {
            path = context.getFilesDir().getParent() + "/shared_prefs/";
        } catch (NullPointerException e) {
            Logger2.logException(e);
            return;
        }

        File legacyFile = new File(path + mapKey + ".xml");
        File outFile = new File(path + buildPrefsName(context, storeName, prefixResId) + ".xml");
        if (legacyFile.exists() && !outFile.exists()) {
            legacyFile.renameTo(outFile);
        }
    }

    protected int getInt2(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    /**
     * The callback edits first; then Base64Util.isApplySupported decides between apply
     * (asynchronous) and commit, and failures are logged rather than thrown.
     */
    protected void edit2(EditorCallback callback) {
        SharedPreferences.Editor editor = getPrefs().edit();
        callback.onEdit(editor);

        try {
            if (Base64Util.isApplySupported()) {
                editor.apply();
            } else {
                editor.commit();
            }
        } catch (Throwable t) {
            Logger2.logException(t);
        }

    }

    public byte[] encrypt(byte[] data) {
        return ByteUtils.encrypt(data, context, storeName);
    }

    /**
     * Missing keys return the empty string, not null.
     */
    protected String getString2(String key) {
        return getPrefs().getString(key, "");
    }

    protected SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = context.getSharedPreferences(buildPrefsName(context, storeName, prefixResId), Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public interface EditorCallback {
        void onEdit(SharedPreferences.Editor editor);
    }

}
