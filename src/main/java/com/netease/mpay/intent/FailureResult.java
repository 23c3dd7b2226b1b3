/*
 * Carries a failure reason and a re-login flag under result code 1004. Both are packed into the
 * result bundle and read back from the returned Intent under the same keys.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

public class FailureResult extends ActivityResult {

    public String reason;
    public boolean reLogin;

    protected FailureResult(Intent data) {
        this(
                IntentData.getString(data,IntentExtraKey.RESULT_REASON),
                IntentData.getBooleanExtra(data,IntentExtraKey.RESULT_RE_LOGIN)
        );
    }

    /**
     * Leaves reLogin false, so the caller is not told to log in again.
     */
    public FailureResult(String reason) {
        this(reason, false);
    }

    public FailureResult(String reason, boolean reLogin) {
        super(1004);
        this.reason = reason;
        this.reLogin = reLogin;
    }

    @Override
    void fillBundle(Bundle b) {
        IntentData.putString(b,IntentExtraKey.RESULT_REASON, reason);
        IntentData.putBoolean(b,IntentExtraKey.RESULT_RE_LOGIN, reLogin);
    }
}
