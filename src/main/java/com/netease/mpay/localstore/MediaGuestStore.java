/*
 * Keeps one store's guest TokenRecord in a "guest" media item through MediaStore, with tokenId set
 * to the store name and tokenSecret to the guest uuid, saved together with a photo. deleteMedia is
 * the read path: it loads the record and drops it when it belongs to another store or its uuid is
 * marked removed in the permission store. Removal marks the uuid as removed in the permission
 * store and saves that store. A second later, on the main thread, it asks the user whether to
 * delete the photo itself, and calls removeStore only on confirm.
 */
package com.netease.mpay.localstore;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.ResourceHelper;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.store.ConfigStore;
import com.netease.mpay.data.local.storage.media.MediaQuery;
import com.netease.mpay.account.model.PermissionStore;
import com.netease.mpay.account.model.TokenRecord;
import com.netease.mpay.storage.ImageData;
import com.netease.mpay.storage.MediaStore;
import com.netease.mpay.exception.StoreException;
import com.netease.mpay.widget.ActivityTracker;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.ViewUtils;

public class MediaGuestStore extends MediaStore {

    /**
     * The two constructors differ only in passing an app version or a package name on to
     * MediaStore.
     */
    public MediaGuestStore(Context context, String appId, long appVersion) {
        super(context, appId, "guest", appVersion);
    }

    public MediaGuestStore(Context context, String appId, String packageName) {
        super(context, appId, "guest", packageName);
    }

    @Override
    protected TokenRecord createStore() {
        return new TokenRecord();
    }

    public MediaQuery.GuestDataResult find(String displayName) {
        return findMedia(displayName);
    }

    /** The guest photo with the guest uuid it holds, or null when there is none. */
    public MediaQuery.GuestDataResult readGuestData(String displayName) {
        // When a photo is found, its content is set to the uuid from deleteMedia, which is null if
        // the record was filtered out.
        MediaQuery.GuestDataResult result = findMedia(displayName);
        if (result != null) {
            TokenRecord record = deleteMedia();
            result.content = record != null ? record.tokenSecret : null;
        }
        return result;
    }

    public void saveAppConfig(TokenRecord tokenRecord, ImageData icon) {
        // A null record is ignored, and a failed save is only logged.
        if (tokenRecord == null) return;
        try {
            saveStore(tokenRecord, icon);
        } catch (StoreException e) {
            Logger2.error(e);
        }
    }

    public TokenRecord deleteMedia() {
        TokenRecord tokenRecord = null;
        try {
            tokenRecord = (TokenRecord) loadStore(true);
        } catch (StoreException e) {
            Logger2.error(e);
        }
        // A record for another store is dropped; for example, tokenId "a" read by store "b" gives
        // null.
        if (tokenRecord != null && !TextUtils.equals(tokenRecord.tokenId, storeName)) {
            tokenRecord = null;
        }
        Logger2.dump("getAppConfig1", new Object[]{tokenRecord});
        if (tokenRecord != null) {
            // a uuid that was marked as removed is not returned
            PayConfigLoader loader = new PayConfigLoader(context, storeName);
            PermissionStore configStore = loader.getConfigStore().getPermissionStore();
            // This is the mark that removeAppConfig sets through removeRecord, so once that is
            // saved, GuestStore's media reads, which all go through here, see no uuid.
            if (configStore.isRemoved(tokenRecord.tokenSecret)) {
                tokenRecord = null;
            }
        }
        Logger2.dump("getAppConfig2", new Object[]{tokenRecord});
        return tokenRecord;
    }

    public void removeAppConfig() {
        // Nothing happens when touchMedia reports no guest photo.
        if (!touchMedia()) {
            Logger2.log("removeAppConfig: guest photo not exist!");
            return;
        }
        TokenRecord tokenRecord = deleteMedia();
        if (tokenRecord != null && !TextUtils.isEmpty(tokenRecord.tokenSecret)) {
            Logger2.log("removeAppConfig: getUUID in GuestExtMedia : " + tokenRecord.tokenSecret);
            PayConfigLoader loader = new PayConfigLoader(context, storeName);
            ConfigStore configStore = loader.getConfigStore();
            PermissionStore permissionStore = configStore.getPermissionStore();
            // The uuid is marked in the permission store and that store is saved; the media record
            // itself is left in place.
            permissionStore.removeRecord(tokenRecord.tokenSecret);
            configStore.savePermissionStore(permissionStore);
        }

        // ask the user to delete the guest photo as well
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runs one second after posting, on the main looper; the activity current at
                // that moment hosts the dialog, and nothing is shown if it is destroyed.
                Activity activity = ActivityTracker.getInstance().getCurrentActivity();
                if (ViewUtils.isActivityDestroyed(activity)) return;
                new Alerter2(activity).showAlertDialog(
                        ResourceHelper.getString(activity, R.string.netease_mpay__delete_guest_photo_confirm),
                        ResourceHelper.getString(activity, R.string.netease_mpay__confirm_delete),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the confirm button deletes the photo through removeStore;
                                // the cancel button has no listener.
                                removeStore();
                            }
                        },
                        ResourceHelper.getString(activity, R.string.netease_mpay__cancel), null, false);
            }
        }, 1000L);

    }
}
