/*
 * Keeps a guest uuid for one store in up to three places: an internal GuestRecordStore, a legacy
 * external file store and a media store. getUuid tries them in that order and returns the first
 * non-empty uuid. Writes bring each place in line with the given uuid and rewrite a place only
 * where its stored value differs. The external places hold a TokenRecord whose tokenId is this
 * store's name and whose tokenSecret is the uuid. Reset clears both internal records and removes
 * this store's entry from each external place that exists.
 */
package com.netease.mpay.localstore;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.account.model.GuestRecord;
import com.netease.mpay.account.model.TokenRecord;
import com.netease.mpay.data.model.UuidRecord;
import com.netease.mpay.storage.CipherStore;
import com.netease.mpay.storage.ContextStore;
import com.netease.mpay.storage.ImageData;
import com.netease.mpay.account.store.ConfigStore;
import com.netease.mpay.server.response.AccountTypeChecker;

public class GuestStore extends ContextStore {

    /**
     * This store is always created; the two external stores below stay null unless the constructor
     * builds them, and each method here checks them for null.
     */
    private final GuestRecordStore guestRecord;
    private LegacyGuestStore legacyStore;
    private MediaGuestStore mediaStore;

    public GuestStore(Context context, String storeName, boolean forceAppConfigLoad) {
        super(context, storeName);
        guestRecord = new GuestRecordStore(context, storeName);
        // The external stores are built only when entrance 2 is enabled in the account type config
        // or forceAppConfigLoad is set; CipherStore then decides which of the two apply, and both
        // may be created.
        if (AccountTypeChecker.load(this.context, this.storeName).getEntrance(2).enabled || forceAppConfigLoad) {
            if (CipherStore.isLegacyStorage()) {
                legacyStore = new LegacyGuestStore(context, storeName);
            }
            if (CipherStore.isScopedStorage()) {
                // The media store is given the package name held in this store's permission store.
                mediaStore = new MediaGuestStore(context, storeName, new ConfigStore(context, storeName).getPermissionStore().packageName);
            }
        }
    }

    public void resetGuestRecord() {
        Logger2.log("reset the guest record");
        // Both internal records are reset before the external copies are removed.
        guestRecord.resetUuidRecord();
        guestRecord.resetGuestRecord();
        if (legacyStore != null) {
            Logger2.log("reset the guest record in ExtLegacy");
            legacyStore.removeAppConfig();
        }
        if (mediaStore != null) {
            Logger2.log("reset the guest record in ExtMedia");
            mediaStore.removeAppConfig();
        }
    }

    public void saveGuestRecord(GuestRecord guestRecord) {
        this.guestRecord.saveGuestRecord(guestRecord);
    }

    public void syncUuidToMediaStore(ImageData photo) {
        // Nothing is synced without a media store and a non-empty internal uuid; for example,
        // internal uuid "u1" with the media store holding "u0" saves a new record with tokenId
        // storeName and tokenSecret "u1", together with the photo.
        if (mediaStore != null) {
            UuidRecord uuidRecord = guestRecord.getUuidRecord();
            if (uuidRecord != null && !TextUtils.isEmpty(uuidRecord.uuid)) {
                // deleteMedia returns null for a record of another store or a uuid marked removed,
                // and that null also counts as a mismatch, so the record is rewritten.
                TokenRecord mediaUuidRecord = mediaStore.deleteMedia();
                if (mediaUuidRecord == null || !TextUtils.equals(mediaUuidRecord.tokenId, storeName)
                        || !TextUtils.equals(mediaUuidRecord.tokenSecret, uuidRecord.uuid)) {
                    TokenRecord record = new TokenRecord();
                    record.tokenId = storeName;
                    record.tokenSecret = uuidRecord.uuid;
                    Logger2.log("sync the uuid to GuestExtMedia : " + uuidRecord.uuid);
                    mediaStore.saveAppConfig(record, photo);
                }
            }
        }
    }

    public void saveUuid(String uuid, ImageData photo, boolean forceWatchFileOnLegacy) {
        UuidRecord uuidRecord = guestRecord.getUuidRecord();
        // The internal record is rewritten only when it is missing or holds a different uuid.
        if (uuidRecord == null || !TextUtils.equals(uuid, uuidRecord.uuid)) {
            UuidRecord record = new UuidRecord();
            record.uuid = uuid;
            Logger2.log("saveUUID to GuestInt : " + uuid);
            guestRecord.saveUuidRecord(record);
        }
        if (legacyStore != null) {
            TokenRecord record = legacyStore.getAppConfig();
            if (record == null || !TextUtils.equals(record.tokenId, storeName)
                    || !TextUtils.equals(record.tokenSecret, uuid)) {
                record = new TokenRecord();
                record.tokenId = storeName;
                record.tokenSecret = uuid;
                Logger2.log("saveUUID to GuestExtLegacy : " + uuid);
                legacyStore.saveAppConfig(record);
            }
        }
        // The media store is written only when forceWatchFileOnLegacy is set, while the legacy
        // store above is written whenever it exists.
        if (forceWatchFileOnLegacy && mediaStore != null) {
            TokenRecord record = mediaStore.deleteMedia();
            if (record == null || !TextUtils.equals(record.tokenId, storeName)
                    || !TextUtils.equals(record.tokenSecret, uuid)) {
                record = new TokenRecord();
                record.tokenId = storeName;
                record.tokenSecret = uuid;
                Logger2.log("saveUUID to GuestExtMedia : " + uuid);
                mediaStore.saveAppConfig(record, photo);
            }
        }
    }

    public boolean isUuidInMediaStore(String uuid) {
        if (mediaStore == null) return false;
        TokenRecord record = mediaStore.deleteMedia();
        // True only when a media store exists and its record, after deleteMedia's filtering,
        // carries this store's name and exactly this uuid.
        return record != null && TextUtils.equals(record.tokenId, storeName)
                && TextUtils.equals(record.tokenSecret, uuid);
    }

    public String getUuid() {
        UuidRecord uuidRecord = guestRecord.getUuidRecord();
        // The internal record wins; the external stores are asked only when it is missing or its
        // uuid is empty.
        if (uuidRecord != null && !TextUtils.isEmpty(uuidRecord.uuid)) {
            Logger2.log("getUUID in GuestInt : " + uuidRecord.uuid);
            return uuidRecord.uuid;
        }
        if (legacyStore != null) {
            TokenRecord record = legacyStore.getAppConfig();
            if (record != null && !TextUtils.isEmpty(record.tokenSecret)) {
                Logger2.log("getUUID in GuestExtLegacy : " + record.tokenSecret);
                return record.tokenSecret;
            }
        }
        if (mediaStore != null) {
            TokenRecord guestRecord = mediaStore.deleteMedia();
            if (guestRecord != null && !TextUtils.isEmpty(guestRecord.tokenSecret)) {
                Logger2.log("getUUID in GuestExtMedia : " + guestRecord.tokenSecret);
                return guestRecord.tokenSecret;
            }
        }
        // Null when none of the places has a non-empty uuid.
        return null;
    }

    public String getLegacyUuid() {
        // Only the legacy store is read here; the internal record and the media store are skipped.
        if (legacyStore != null) {
            TokenRecord record = legacyStore.getAppConfig();
            if (record != null && !TextUtils.isEmpty(record.tokenSecret)) {
                Logger2.log("getUUID in GuestExtLegacy : " + record.tokenSecret);
                return record.tokenSecret;
            }
        }
        return null;
    }

    public String getMediaUuid() {
        // Only the media store is read here, filtered by deleteMedia on store name and removed
        // uuids.
        if (mediaStore != null) {
            TokenRecord guestRecord = mediaStore.deleteMedia();
            if (guestRecord != null && !TextUtils.isEmpty(guestRecord.tokenSecret)) {
                Logger2.log("getUUID in GuestExtMedia : " + guestRecord.tokenSecret);
                return guestRecord.tokenSecret;
            }
        }
        return null;
    }

    public GuestRecord getGuestRecord() {
        return guestRecord.getGuestRecord();
    }
}
