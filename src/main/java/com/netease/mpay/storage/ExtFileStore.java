/*
 * Keeps one keyed record as a file on external storage, optionally encrypted through CipherStore.
 * saveStore serialises the record, encrypts it when useCrypto is set and writes the same bytes to
 * one to three locations. loadStore reads the first file it finds, decrypts it by trying several
 * store keys, and passes the bytes to a RecordFactory that can fall back to createStore. The
 * scoped flag picks both the primary location and the key source, and every read or write first
 * demands storage permission.
 */
package com.netease.mpay.storage;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.data.local.StoreKey;
import com.netease.mpay.account.model.KeyedRecord;
import com.netease.mpay.account.model.RecordFactory;
import com.netease.mpay.exception.PermissionDeniedException;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.PermissionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import lombok.SneakyThrows;

/**
 * 直接使用文件对象存取信息
 */
public abstract class ExtFileStore<T extends KeyedRecord> extends CipherStore {
    private String fileName;
    private final boolean encryptEnabled;
    private String[] pkgDirs;

    /**
     * Cleared only by disableEncryption; load and save must agree on it, or plain and encrypted
     * bytes get mixed.
     */
    private boolean useCrypto;
    /**
     * When set, writes are mirrored under the shared external root and reads may fall back to the
     * copy there.
     */
    private boolean allowLegacy;
    /**
     * Chooses the primary location (shared external root versus the app's external files
     * directory) and how keys are obtained.
     */
    private boolean scoped;

    public ExtFileStore(Context context, String storeName, String fileName, boolean allowLegacy, boolean scoped) {
        super(context, storeName);

        encryptEnabled = true;
        this.fileName = fileName;
        this.allowLegacy = allowLegacy;
        this.scoped = scoped;

        useCrypto = true;

        String packageName = null;
        try {
            packageName = context.getPackageName();
        } catch (Throwable e) {
            Logger2.logException(e);
        }

        if (TextUtils.isEmpty(packageName)) {
            pkgDirs = null;
        } else {
            // A single path segment, the Base64 of the package-name digest; null when the package
            // name is unavailable, which drops the per-package subdirectory.
            pkgDirs = new String[]{Base64Util.encode(Base64Util.digest(packageName.getBytes()))};
        }
    }

    /**
     * This is the key used for writing, and it is the first one decrypt tries, so freshly written
     * data decrypts on the first attempt.
     */
    private String getCipherKey() {
        if (scoped) {
            return new StoreKey(context, storeName).getKey();
        }
        return StoreKey.load(context, storeName).key;
    }

    @SneakyThrows
    static void requireStoragePermission(Context context, boolean scoped) {
        if (scoped && !PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            throw new PermissionDeniedException(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Replaces the file whole: an existing file is deleted and recreated, while a missing one gets
     * its directories made first. Null data does nothing; I/O errors, including a permission
     * failure from ensureDir, are logged and swallowed.
     */
    @SneakyThrows
    private static void writeFile(Context context, String[] pkgDirs, final String fileName, boolean useExt, byte[] toWrite) {
        if (null == toWrite) {
            return;
        }

        FileOutputStream _outStream = null;
        try {
            File file = new File(StoragePaths.getFilePath(context, pkgDirs, fileName, useExt));
            if (file.exists()) {
                file.delete();
            } else {
                StoragePaths.ensureDir(context, pkgDirs, useExt);
            }
            file.createNewFile();
            _outStream = new FileOutputStream(file);
            _outStream.write(toWrite);
            _outStream.close();
        } catch (Exception e) {
            Logger2.logException(e);
        } finally {
            if (null != _outStream) {
                try {
                    _outStream.close();
                } catch (Exception e) {
                    Logger2.logException(e);
                }
            }
        }
    }


    public static boolean isMounted() {
        try {
            return "mounted".equals(Environment.getExternalStorageState());
        } catch (Throwable t) {
            Logger2.logException(t);
        }
        return false;
    }

    /**
     * newOne goes straight to RecordFactory.parse; with encryption disabled, readMode stays null
     * and the raw bytes are parsed.
     */
    protected T loadStore(boolean newOne) {
        byte[] buffer = readBytes();
        RecordFactory.ReadMode readMode = null;
        if (useCrypto) {
            buffer = decrypt(buffer);
            readMode = new RecordFactory.ReadMode(context, storeName);
        }

        KeyedRecord result = new RecordFactory<T>() {
            @Override
            public T create(RecordFactory.ReadMode readMode) {
                return createStore();
            }
        }.parse(buffer, readMode, newOne);
        Logger2.logWithArgs("getStore from ExtLegacy", new Object[]{result});
        return (T) result;
    }

    protected void saveStore(T store) {
        Logger2.logWithArgs("saveStore to ExtLegacy", new Object[]{store});
        if (null == store) {
            return;
        }

        byte[] data = store.toBytes();

        if (useCrypto) {
            data = encrypt(data);
        }

        writeBytes(data);
    }

    public byte[] encrypt(byte[] data) {
        return super.encrypt(data, getCipherKey());
    }

    /**
     * Scoped stores try the per-store key, then the _GLOBAL_ key unless this already is that
     * store, then the key from StoreKey.load; the first non-null result wins. Non-scoped stores
     * try only StoreKey.load.
     */
    public byte[] decrypt(byte[] data) {
        if (null == data) {
            return null;
        }
        if (!scoped) {
            return decrypt(data, StoreKey.load(context, storeName).key);
        }

        byte[] result = decrypt(data, new StoreKey(context, storeName).getKey());
        if (result == null && !TextUtils.equals(storeName, "_GLOBAL_")) {
            Logger2.log("decrypt ext data with global store key");
            result = decrypt(data, new StoreKey(context, "_GLOBAL_").getKey());
        }
        if (result == null && scoped) {
            Logger2.log("decrypt ext data with global store key");
            result = decrypt(data, StoreKey.load(context, storeName).key);
        }
        return result;
    }

    /**
     * The permission check runs before any write and is not caught here. With allowLegacy, the
     * data is also written to the shared root without a package folder, and for non-scoped stores
     * to the package folder under the shared root as well.
     */
    protected void writeBytes(byte[] data) {
        requireStoragePermission(context, scoped);

        writeFile(context, pkgDirs, fileName, scoped, data);
        if (allowLegacy) {
            writeFile(context, null, fileName, true, data);
            if (true != scoped) {
                writeFile(context, pkgDirs, fileName, true, data);
            }
        }
    }

    protected abstract T createStore();

    /**
     * Call this before the first load or save; nothing turns encryption back on.
     */
    protected void disableEncryption() {
        useCrypto = false;
    }

    /**
     * Reads the primary file, or with allowLegacy the shared-root copy; returns null when neither
     * exists or reading fails.
     */
    @SneakyThrows
    protected byte[] readBytes() {
        requireStoragePermission(context, scoped);

        FileInputStream _inStream = null;
        try {
            File file = new File(StoragePaths.getFilePath(context, pkgDirs, fileName, scoped));
            File legacy = new File(StoragePaths.getFilePath(context, null, fileName, true));
            File legacySetting = true == scoped ? null : new File(StoragePaths.getFilePath(context, null, fileName, true));
            byte[] buffer = null;

            if (file.exists()) {
                _inStream = new FileInputStream(file);
            } else if (allowLegacy && null != legacySetting && legacySetting.exists()) {
                _inStream = new FileInputStream(legacySetting);
            } else if (allowLegacy && legacy.exists()) {
                _inStream = new FileInputStream(legacy);
            } else {
                return null;
            }
            int length = _inStream.available();
            buffer = new byte[length];
            _inStream.read(buffer);
            _inStream.close();
            return buffer;

        } catch (Exception e) {
            Logger2.logException(e);
        } finally {
            if (null != _inStream) {
                try {
                    _inStream.close();
                } catch (Exception e) {
                    Logger2.logException(e);
                }
            }
        }
        return null;
    }

}
