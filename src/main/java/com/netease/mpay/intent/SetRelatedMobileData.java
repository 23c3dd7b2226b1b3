/*
 * Passes a MobileBindCallback through an Intent by registering it with MpayManager's
 * mobileBindCallbacks and storing the returned id. The Intent constructor looks the callback up by
 * that id and treats -1 as no callback.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.MobileBindCallback;
import com.netease.mpay.MpayManager;

public class SetRelatedMobileData extends IntentData{
    public MobileBindCallback mobileBindCallback;
    public SetRelatedMobileData(CommonData data, MobileBindCallback mobileBindCallback){
        super(data);
        this.mobileBindCallback = mobileBindCallback;
    }
    public SetRelatedMobileData(Intent it){
        super(it);
        long callbackId = getLong(it, IntentExtraKey.SET_RELATED_MOBILE_CALLBACK);
        mobileBindCallback = callbackId == -1 ? null : MpayManager.getInstance().mobileBindCallbacks.get(callbackId);
    }
    @Override
    protected void fillBundle(Bundle bundle) {
        // A null callback leaves the id key unwritten.
        if (null != mobileBindCallback){
            long callbackId = MpayManager.getInstance().mobileBindCallbacks.register(mobileBindCallback);
            putLong(bundle, IntentExtraKey.SET_RELATED_MOBILE_CALLBACK, callbackId);
        }
    }
}
