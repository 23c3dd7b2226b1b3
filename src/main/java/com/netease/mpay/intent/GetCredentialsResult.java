/*
 * Carries one credentials code under result code 1013. fillBundle writes it, and the Intent
 * constructor reads it back from the same extra key when create receives that code.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

public class GetCredentialsResult extends ActivityResult {

    public String credentialsCode;

    public GetCredentialsResult(Intent data) {
        this(
                IntentData.getString(data, IntentExtraKey.RESULT_GET_CREDENTIALS_CODE));
    }

    public GetCredentialsResult(String credentialsCode) {
        super(1013);
        this.credentialsCode = credentialsCode;
    }

    @Override
    void fillBundle(Bundle b) {
        IntentData.putString(b, IntentExtraKey.RESULT_GET_CREDENTIALS_CODE, credentialsCode);
    }
}
