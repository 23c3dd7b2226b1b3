/*
 * Carries the list of sign methods from a SignMethodsResp through an Intent as a parcelable array
 * list.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import com.netease.mpay.server.response.SignMethodsResp;

public class SignMethodsData extends IntentData {

    public SignMethodsResp signMethodsResp;

    public SignMethodsData(CommonData data, SignMethodsResp signMethodsResp) {
        super(data);
        this.signMethodsResp = signMethodsResp;
    }

    public SignMethodsData(Intent intent) {
        super(intent);
        // The receiving side builds a fresh SignMethodsResp that holds only the list, since
        // fillBundle sends no other field of the response.
        signMethodsResp = new SignMethodsResp();
        signMethodsResp.signMethods = (ArrayList<SignMethodsResp.SignMethod>) getParcelableArrayList(intent, IntentExtraKey.SIGN_METHODS);
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        // A null response or a null list writes nothing.
        if (signMethodsResp != null && signMethodsResp.signMethods != null) {
            putParcelableArrayList(bundle, IntentExtraKey.SIGN_METHODS, signMethodsResp.signMethods);
        }
    }
}
