/*
 * Keeps one keyed record inside a JPEG in the shared media collection, where MediaQuery can find
 * it again. saveStore encrypts the record with a key derived from storeName, embeds it in the
 * image through ImageEncoder and writes a file named N<millis>.<mediaName> under /NetEaseGame.
 * loadStore finds the matching entry, reads it, strips the image with CipherUtil2.extractData,
 * then decrypts and parses it. TimestampComparator and TimestampedName rank entries by the
 * millisecond stamp in their names and can reject entries older than a given install time.
 */
package com.netease.mpay.storage;

import android.content.ContentResolver;
import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.data.local.storage.media.ImageEncoder;
import com.netease.mpay.data.local.storage.media.ImageType;
import com.netease.mpay.data.local.storage.media.MediaQuery;
import com.netease.mpay.data.local.storage.media.MediaWriter;
import com.netease.mpay.account.model.KeyedRecord;
import com.netease.mpay.account.model.RecordFactory;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.CipherUtil2;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.Locale;

public abstract class MediaStore<T extends KeyedRecord> extends CipherStore {

    private String packageName;
    /**
     * Fixed per store: baseMediaName, then .packageName and .Base64(digest(storeName)) when each
     * is non-empty; for example, base m and package p give m.p.<encoded digest>.
     */
    private final String mediaName;
    private final TimestampComparator comparator;

    /**
     * A timestampSinceLastInstall of 0 or less accepts every matching entry.
     */
    public MediaStore(Context context, String storeName, final String baseMediaName, final long timestampSinceLastInstall) {
        super(context, storeName);

        StringBuilder _builder = new StringBuilder(baseMediaName);
        try {
            packageName = context.getPackageName();
        } catch (Throwable e) {
            Logger2.logException(e);
        }

        if (!TextUtils.isEmpty(packageName)) {
            _builder.append(".").append(packageName);
        }
        if (!TextUtils.isEmpty(storeName)) {
            _builder.append(".").append(Base64Util.encode(Base64Util.digest(storeName.getBytes())));
        }
        mediaName = _builder.toString();
        comparator = new TimestampComparator(timestampSinceLastInstall);
    }

    /**
     * Takes the stamp from a display name, so N250.m.p gives 250; an empty or unparsable name
     * gives 0.
     */
    public MediaStore(Context context, String storeName, final String baseMediaName, final String contentDisplayNameOfLastInstall) {
        this(context, storeName, baseMediaName, new TimestampedName(contentDisplayNameOfLastInstall).timestamp);

        Logger2.log("ExtMedia: init ExtMedia with contentDisplayNameOfLastInstall - " + contentDisplayNameOfLastInstall);
    }

    /**
     * Writes nothing when image or its bitmap is null, so a save without an image is silently
     * lost.
     */
    private void saveImage(final byte[] data, final ImageData image) {
        if (null != image && null != image.bitmap) {
            ImageEncoder imgFile = new ImageEncoder(ImageType.IMAGE_JPEG, image.bitmap);
            new MediaWriter(context, imgFile.encode(data), "/NetEaseGame", TimestampedName.newFileName(mediaName)).write();
        }
    }

    /**
     * Opens the entry chosen by comparator; returns null when nothing matches, the descriptor is
     * null or reading fails.
     */
    private byte[] readMedia() {
        try {
            ContentResolver cr = context.getContentResolver();
            MediaQuery contentVisitor = new MediaQuery(cr);
            MediaQuery.GuestDataResult guest = contentVisitor.find(mediaName, comparator);
            ParcelFileDescriptor p = null;
            if (null != guest && null != guest.uri) {
                p = cr.openFileDescriptor(guest.uri, "rw", null);
            }
            if (null != p) {
                FileDescriptor fd = p.getFileDescriptor();
                FileInputStream _inStream = new FileInputStream(fd);
                int length = _inStream.available();
                byte[] buffer = new byte[length];
                _inStream.read(buffer);
                _inStream.close();
                return CipherUtil2.extractData(buffer);
            }
        } catch (Throwable t) {
            Logger2.logException(t);
        }
        return null;
    }

    /**
     * Each pass looks up one matching entry and deletes it. It repeats while a delete removes
     * rows, and stops when nothing matches, a delete returns 0, or an exception is logged.
     */
    private void deleteMedia() {
        try {
            ContentResolver cr = context.getContentResolver();
            boolean finished = false;
            while (!finished) {
                finished = true;
                MediaQuery contentVisitor = new MediaQuery(cr);
                MediaQuery.GuestDataResult guest = contentVisitor.find(mediaName, comparator);
                if (null != guest && null != guest.uri) {
                    int size = cr.delete(guest.uri, null, null);
                    Logger2.log("ExtMedia: " + String.format(Locale.CHINA, "removeFile in ExtMedia: %s, (%d)", guest.uri, size));
                    finished = size <= 0;
                }
            }
        } catch (Throwable t) {
            Logger2.logException(t);
        }
    }

    /**
     * readMode is always built here, because media data is always encrypted.
     */
    protected T loadStore(boolean newOne) {
        byte[] buffer = decrypt(readMedia());
        RecordFactory.ReadMode readMode = new RecordFactory.ReadMode(context, storeName);

        KeyedRecord result = new RecordFactory<T>() {
            @Override
            public T create(RecordFactory.ReadMode readMode) {
                return createStore();
            }
        }.parse(buffer, readMode, newOne);
        Logger2.logWithArgs("ExtMedia: getStore from ExtMedia", new Object[]{result});
        return (T) result;
    }

    /**
     * The record is encrypted before image is checked; image supplies the bitmap that carries the
     * bytes.
     */
    protected void saveStore(T store, final ImageData image) {
        Logger2.logWithArgs("ExtMedia: saveStore to ExtMedia", new Object[]{store});

        if (null == store) {
            return;
        }

        byte[] data = encrypt(store.toBytes());
        saveImage(data, image);
    }

    /**
     * With an empty displayName this uses the timestamp comparator. Otherwise only an entry with
     * exactly that name is valid, and compare returns -1 when the on-disk name equals it and 1
     * otherwise.
     */
    public MediaQuery.GuestDataResult findMedia(final String displayName) {
        ContentResolver cr = context.getContentResolver();
        MediaQuery contentVisitor = new MediaQuery(cr);
        return contentVisitor.find(mediaName,
                TextUtils.isEmpty(displayName) ? comparator : new MediaQuery.NameMatcher() {
                    @Override
                    public int compare(String current, String onDisk) {
                        return TextUtils.equals(displayName, onDisk) ? -1 : 1;
                    }

                    @Override
                    public boolean isValid(String contentDisplayName) {
                        return TextUtils.equals(displayName, contentDisplayName);
                    }
                });
    }

    /**
     * The key is the Base64 of the storeName digest, the same suffix used in mediaName; a null
     * storeName throws.
     */
    public byte[] decrypt(byte[] data) {
        return super.decrypt(data, Base64Util.encode(Base64Util.digest(storeName.getBytes())));
    }

    public byte[] encrypt(byte[] data) {
        return super.encrypt(data, Base64Util.encode(Base64Util.digest(storeName.getBytes())));
    }

    protected abstract T createStore();

    /**
     * 以写模式打开当前的媒体文件后立即关闭
     *
     * @return 找到并成功打开媒体文件时返回true
     */
    public boolean touchMedia() {
        boolean touched = false;
        try {
            ContentResolver cr = context.getContentResolver();
            MediaQuery contentVisitor = new MediaQuery(cr);
            MediaQuery.GuestDataResult guest = contentVisitor.find(mediaName, comparator);
            ParcelFileDescriptor p = null;
            if (null != guest && null != guest.uri) {
                p = cr.openFileDescriptor(guest.uri, "w", null);
                if (null != p) {
                    p.close();
                }
                // Set as soon as a match exists, even if openFileDescriptor returned null.
                touched = true;
            }
        } catch (Throwable t) {
            Logger2.logException(t);
        }
        return touched;
    }

    /**
     * Removes every matching entry through deleteMedia; errors are only logged.
     */
    protected void removeStore() {
        Logger2.log("ExtMedia: removeStore to ExtMedia");
        deleteMedia();
    }

    /**
     * Ranks and filters media display names by the stamp TimestampedName parses from them.
     */
    private static class TimestampComparator implements MediaQuery.NameMatcher {
        private final long timestampSinceLastInstall;

        TimestampComparator(long timestampSinceLastInstall) {
            this.timestampSinceLastInstall = timestampSinceLastInstall;
        }

        /**
         * Returns 1 when current has the larger stamp, 0 when they are equal, and -1 when it is
         * smaller or current is empty; for example, N300.x against N200.x gives 1.
         */
        @Override
        public int compare(String current, String onDisk) {
            if (TextUtils.isEmpty(current)) {
                Logger2.log("ExtMedia: " + String.format("compare(%s, %s) = -1", current, onDisk));
                return -1;
            }

            TimestampedName currentInfo = new TimestampedName(current);
            TimestampedName onDiskInfo = new TimestampedName(onDisk);
            if (currentInfo.timestamp > onDiskInfo.timestamp) {
                Logger2.log("ExtMedia: " + String.format("compare(%s, %s) = 1", current, onDisk));
                return 1;
            }
            if (currentInfo.timestamp == onDiskInfo.timestamp) {
                Logger2.log("ExtMedia: " + String.format("compare(%s, %s) = 0", current, onDisk));
                return 0;
            }
            Logger2.log("ExtMedia: " + String.format("compare(%s, %s) = -1", current, onDisk));
            return -1;
        }

        /**
         * With timestampSinceLastInstall at 200, N250.x is valid and N150.x is not; a name whose
         * stamp cannot be parsed counts as 0 and fails.
         */
        @Override
        public boolean isValid(final String contentDisplayName) {
            boolean valid = true;
            if (timestampSinceLastInstall > 0) {
                // 上次安装时存的文件有效
                TimestampedName namedTimestamp = new TimestampedName(contentDisplayName);
                valid = namedTimestamp.timestamp >= timestampSinceLastInstall;
            }
            Logger2.log("ExtMedia: " + String.format(Locale.CHINA, "%s (timestampSinceLastInstall = %d) is valid ? %b", contentDisplayName, timestampSinceLastInstall, valid));
            return valid;
        }
    }

    /**
     * Parses the digits between the leading character and the first dot.
     */
    private static class TimestampedName {
        long timestamp;

        private TimestampedName(String contentDisplayName) {
            if (TextUtils.isEmpty(contentDisplayName)) {
                return;
            }

            try {
                String[] splits = contentDisplayName.split("\\.");
                // Needs at least one dot, so N123 on its own leaves timestamp at 0.
                if (splits.length > 1) {
                    timestamp = Long.parseLong(splits[0].substring(1));
                }
            } catch (NullPointerException | NumberFormatException e) {
                Logger2.logException(e);
            }
        }

        /**
         * The first segment carries the write time, which TimestampedName reads back.
         */
        public static String newFileName(String fileName) {
            return "N" + System.currentTimeMillis() + "." + fileName;
        }
    }
}
