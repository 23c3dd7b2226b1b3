/*
 * Carries a key, two flags and a UCEntryCallback through an Intent. Unlike the other callback
 * carriers here, the callback is registered with ucEntryCallbacks in the constructor, so
 * callbackId is fixed once and fillBundle only copies it. The Intent constructor reads the id back
 * and resolves the callback from it.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.MpayManager;
import com.netease.mpay.UCEntryCallback;

public class UcEntryData extends IntentData {
    public String key;
    public UCEntryCallback ucCallback;
    // -1 when no callback is registered
    public long callbackId;
    public boolean noCheckServerList;
    public boolean isChecking;

    public UcEntryData(CommonData data, String key, UCEntryCallback ucCallback, boolean noCheckServerList, boolean isChecking) {
        super(data);
        this.key = key;
        // Because registration happens here, every later fillBundle call writes this same id.
        callbackId = (ucCallback == null) ? -1 : MpayManager.getInstance().ucEntryCallbacks.register(ucCallback);
        this.ucCallback = ucCallback;
        this.noCheckServerList = noCheckServerList;
        this.isChecking = isChecking;
    }

    public UcEntryData(Intent intent) {
        super(intent);
        key = getString(intent, IntentExtraKey.OPEN_UC_ENTRY_KEY);
        // The id is kept in the field as well as resolved, so a rebuilt instance writes the same
        // id if it is bundled again.
        callbackId = getLong(intent, IntentExtraKey.OPEN_UC_ENTRY_CALLBACK_ID);
        ucCallback = callbackId == -1 ? null : MpayManager.getInstance().ucEntryCallbacks.get(callbackId);
        noCheckServerList = getBooleanExtra(intent, IntentExtraKey.OPEN_UC_NO_CHECK_SERVER_LIST);
        isChecking = getBooleanExtra(intent, IntentExtraKey.OPEN_UC_IS_CHECKING);
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        putString(bundle, IntentExtraKey.OPEN_UC_ENTRY_KEY, key);
        // -1 leaves the key out of the bundle.
        if (callbackId != -1) {
            bundle.putLong(IntentExtraKey.OPEN_UC_ENTRY_CALLBACK_ID.ordinalText(), callbackId);
        }
        putBoolean(bundle, IntentExtraKey.OPEN_UC_NO_CHECK_SERVER_LIST, noCheckServerList);
        putBoolean(bundle, IntentExtraKey.OPEN_UC_IS_CHECKING, isChecking);
    }
}
