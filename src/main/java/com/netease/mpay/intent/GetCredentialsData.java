/*
 * Drives the get-credentials flow. It keeps a GetCredentialsCallback in MpayManager's
 * credentialsCallbacks registry, passes its id through the bundle, and when the page ends hands
 * the result to that callback instead of going down the login callback path. The building
 * constructor gives the auth base no login callback, no designated uid and no guest bind.
 */
package com.netease.mpay.intent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.GetCredentialsCallback;
import com.netease.mpay.GetCredentialsErrCode;
import com.netease.mpay.MpayManager;

import java.util.HashMap;

public class GetCredentialsData extends AuthIntentData {
    public GetCredentialsCallback credentialsCallback;
    public long credentialsCallbackId;

    public GetCredentialsData(Intent intent) {
        super(intent);
        credentialsCallbackId = getLong(intent, IntentExtraKey.GET_CREDENTIALS_CALLBACK_ID);
        // An id of -1 means no credentials callback was registered.
        credentialsCallback = credentialsCallbackId == -1 ? null : MpayManager.getInstance().credentialsCallbacks.get(credentialsCallbackId);
    }

    public GetCredentialsData(CommonData common, GetCredentialsCallback callback) {
        super(common, null, null, false);
        credentialsCallbackId = callback == null ? -1 : MpayManager.getInstance().credentialsCallbacks.register(callback);
        credentialsCallback = callback;
    }

    @Override
    public void dispatchResult(final Activity parent, ActivityResult result) {
        GetCredentialsCallback callback = credentialsCallback;
        if (null != callback) {
            if (result instanceof GetCredentialsResult) {
                final String credentialsCode = ((GetCredentialsResult) result).credentialsCode;
                // A GetCredentialsResult becomes a one-entry map under the key code. Any other
                // result, including a cancel, reports GET_CREDENTIAL_FAILED.
                HashMap<String, String> data = new HashMap<String, String>() {
                    {
                        put("code", credentialsCode);
                    }
                };
                credentialsCallback.onSuccess(data);
            } else {
                callback.onFail(GetCredentialsErrCode.GET_CREDENTIAL_FAILED);
            }
        }

        // The activity is finished with the original result whether or not a callback exists.
        result.finishActivity(parent);
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        super.fillBundle(bundle);
        // Base extras are written first; the credentials id is added only when a callback was
        // registered.
        if (credentialsCallbackId != -1) {
            bundle.putLong(IntentExtraKey.GET_CREDENTIALS_CALLBACK_ID.ordinalText(), credentialsCallbackId);
        }
    }
}
