/*
 * Carries a permission request between screens: the items to ask for, whether to warn, a scene
 * label and a result callback. A Bundle can't hold the callback, so fillBundle registers it in
 * MpayManager's permissionCallbacks and stores the returned long id. The Intent constructor then
 * looks that id up again.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.MpayManager;
import com.netease.mpay.PermissionActivity;
import com.netease.mpay.widget.PermissionUtils;

import java.util.ArrayList;

public class PermissionIntentData extends IntentData {

    public ArrayList<PermissionUtils.PermissionItem> permissionItems;
    public boolean shouldPresentWarning;
    public String mcountScene;
    public PermissionActivity.ResultCallback2 permissionCallback;

    public PermissionIntentData(CommonData commonData, ArrayList<PermissionUtils.PermissionItem> permissionItems, boolean shouldPresentWarning, PermissionActivity.ResultCallback2 resultCallback2, String mcountScene) {
        super(commonData);
        this.permissionItems = permissionItems;
        this.shouldPresentWarning = shouldPresentWarning;
        this.permissionCallback = resultCallback2;
        this.mcountScene = mcountScene;
    }

    public PermissionIntentData(Intent intent) {
        super(intent);

        // The cast of the stored list is unchecked; its elements are not checked against
        // PermissionItem here.
        this.permissionItems = (ArrayList<PermissionUtils.PermissionItem>) getParcelableArrayList(intent, IntentExtraKey.PERMISSION_REQUEST);
        this.shouldPresentWarning = getBooleanExtra(intent, IntentExtraKey.SHOULD_PRESENT_WARNING);
        long permissionCallbackId = getLong(intent, IntentExtraKey.PERMISSION_CALLBACK_ID);
        // -1 means the id extra was missing, so no lookup is made and the callback is null.
        this.permissionCallback = (permissionCallbackId != -1) ? MpayManager.getInstance().permissionCallbacks.get(permissionCallbackId) : null;
        this.mcountScene = getString(intent, IntentExtraKey.MCOUNT_SCENE);
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        putParcelableArrayList(bundle, IntentExtraKey.PERMISSION_REQUEST, permissionItems);
        putBoolean(bundle, IntentExtraKey.SHOULD_PRESENT_WARNING, shouldPresentWarning);
        // Registration happens inside fillBundle, so it runs on every toBundle call.
        putLong(bundle, IntentExtraKey.PERMISSION_CALLBACK_ID, MpayManager.getInstance().permissionCallbacks.put(permissionCallback));
        putString(bundle, IntentExtraKey.MCOUNT_SCENE, mcountScene);
    }
}
