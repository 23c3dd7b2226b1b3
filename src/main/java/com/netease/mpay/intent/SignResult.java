/*
 * Carries a sign outcome under result code 1011. It is stored in the result bundle as the enum's
 * ordinal and read back by indexing values().
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

public class SignResult extends ActivityResult {

    public enum SignResultCode {
        UNKNOWN, SUCCESS, FAILURE;

        /**
         * These numbers differ from the ordinals: SUCCESS is ordinal 1 but code 0, and UNKNOWN is
         * ordinal 0 but code 2.
         */
        public int toCode() {
            switch (this) {
                case SUCCESS:
                    return 0;
                case FAILURE:
                    return 1;
                default:
                    return 2;
            }
        }
    }

    public SignResultCode signResult;

    protected SignResult(Intent data) {
        super(1011);
        try {
            signResult = SignResultCode.values()[IntentData.getInt(data, IntentExtraKey.RESULT_SIGN_INTERNAL_RESULT)];
        } catch (IndexOutOfBoundsException e) {
            signResult = SignResultCode.UNKNOWN;
        }
    }

    public SignResult(SignResultCode signResult) {
        super(1011);
        this.signResult = signResult;
    }

    @Override
    void fillBundle(Bundle b) {
        IntentData.putInt(b, IntentExtraKey.RESULT_SIGN_INTERNAL_RESULT, signResult.ordinal());
    }

}
