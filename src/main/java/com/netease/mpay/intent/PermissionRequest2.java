package com.netease.mpay.intent;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.netease.mpay.GuestRecoverActivity;
import com.netease.mpay.MpayManager;

/**
 * The callback travels as a registry id, in the same way as the user ticket callback.
 */
public class PermissionRequest2 extends IntentData {

    public Uri uri;
    public GuestRecoverActivity.RecoverResultCallback permissionCallback;

    public PermissionRequest2(Intent data) {
        super(data);

        uri = (Uri) getParcelable(data, IntentExtraKey.URI);

        long permissionCallbackId = getLong(data, IntentExtraKey.PERMISSION_CALLBACK_ID);
        permissionCallback = (permissionCallbackId == -1 ? null : MpayManager.getInstance().deviceCallbacks.get(permissionCallbackId));
    }


    public PermissionRequest2(IntentData.CommonData commonData, Uri uri, GuestRecoverActivity.RecoverResultCallback permissionCallback) {
        super(commonData);
        this.uri = uri;
        this.permissionCallback = permissionCallback;
    }

    @Override
    protected void fillBundle(Bundle b) {
        putParcelable(b, IntentExtraKey.URI, uri);
        // Every fillBundle call registers the callback again, so building the bundle twice gives
        // two different ids.
        putLong(b, IntentExtraKey.PERMISSION_CALLBACK_ID,
                MpayManager.getInstance().deviceCallbacks.register(permissionCallback));
    }
}
