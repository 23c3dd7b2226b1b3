/*
 * Passes a SetRealnameCallback, a message and a force flag through an Intent. fillBundle turns the
 * callback into an id by registering it with MpayManager's setRealnameCallbacks, and the Intent
 * constructor resolves that id back with get. The two-argument constructor sets the flag to false
 * and the message to null.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.MpayManager;
import com.netease.mpay.SetRealnameCallback;

public class SetRealnameData extends IntentData {
    public SetRealnameCallback realnameCallback;
    public boolean forceFlag;
    public String realnameMsg;

    public SetRealnameData(CommonData data, SetRealnameCallback realnameCallback) {
        super(data);
        this.realnameCallback = realnameCallback;
        this.forceFlag = false;
        this.realnameMsg = null;
    }

    public SetRealnameData(boolean forceFlag, String realnameMsg, CommonData data, SetRealnameCallback realnameCallback) {
        super(data);
        this.realnameCallback = realnameCallback;
        this.forceFlag = forceFlag;
        this.realnameMsg = realnameMsg;
    }

    public SetRealnameData(Intent intent) {
        super(intent);
        long callbackId = getLong(intent, IntentExtraKey.SET_REALNAME_CALLBACK);
        // -1 means no callback and skips the lookup.
        this.realnameCallback = callbackId == -1 ? null : MpayManager.getInstance().setRealnameCallbacks.get(callbackId);
        realnameMsg = getString(intent, IntentExtraKey.SET_REALNAME_MSG);
        forceFlag = getBooleanExtra(intent, IntentExtraKey.SET_REALNAME_FORCE);
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        // The message and force flag are written only alongside a callback, so a null callback
        // leaves all three keys out of the bundle.
        if (null != realnameCallback) {
            long callbackId = MpayManager.getInstance().setRealnameCallbacks.register(realnameCallback);
            putLong(bundle, IntentExtraKey.SET_REALNAME_CALLBACK, callbackId);
            putString(bundle, IntentExtraKey.SET_REALNAME_MSG, realnameMsg);
            putBoolean(bundle, IntentExtraKey.SET_REALNAME_FORCE, forceFlag);
        }
    }
}
