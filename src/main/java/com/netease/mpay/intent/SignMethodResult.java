/*
 * Carries a chosen sign method under result code 1010. fillBundle writes it as a parcelable extra,
 * and the Intent constructor reads it back.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.server.response.SignMethodsResp;

public class SignMethodResult extends ActivityResult {

    public SignMethodsResp.SignMethod signMethod;

    protected SignMethodResult(Intent data) {
        this(IntentData.<SignMethodsResp.SignMethod>getParcelable(data,IntentExtraKey.SIGN_METHOD));
    }

    public SignMethodResult(SignMethodsResp.SignMethod signMethod) {
        super(1010);
        this.signMethod = signMethod;
    }

    @Override
    void fillBundle(Bundle b) {
        // A null method writes no extra at all.
        if (null != signMethod) {
            IntentData.putParcelable(b, IntentExtraKey.SIGN_METHOD, signMethod);
        }
    }
}
