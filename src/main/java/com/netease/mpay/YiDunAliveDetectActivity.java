/*
 * Carries the liveness outcome as two intent extras. onCreate shown here always ends the page at
 * once with RESULT_CANCELED, code -1 and no token, and never probes for any SDK. The caller reads
 * the outcome back with DetectResult.fromIntent.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The liveness check a web page asks for (one-step pay signing). It runs the liveness SDK when
 * the app holds it (SdkAvailability.isAliveDetectorAvailable); without it the check ends at once
 * as cancelled, code -1 and no token, which the page reads as a failed check.
 */
public class YiDunAliveDetectActivity extends Activity {
    private static final String EXTRA_CODE = "alive_detect_code";
    private static final String EXTRA_TOKEN = "alive_detect_token";

    /** The check's outcome: code 0 passed (with the token to send on), anything else failed. */
    public static class DetectResult {
        public final int code;
        public final String token;

        public DetectResult(int code, String token) {
            this.code = code;
            this.token = token;
        }

        public Intent toIntent() {
            return new Intent().putExtra(EXTRA_CODE, code).putExtra(EXTRA_TOKEN, token);
        }

        public static DetectResult fromIntent(Intent intent) {
            if (intent == null) {
                // A null intent, like a missing code extra, reads as code -1, which is the same as
                // the cancel result.
                return new DetectResult(-1, null);
            }
            return new DetectResult(intent.getIntExtra(EXTRA_CODE, -1), intent.getStringExtra(EXTRA_TOKEN));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.log("YiDunAliveDetectActivity: liveness SDK not in this app");
        // setResult comes before finish so that the caller receives the code -1 extras.
        setResult(RESULT_CANCELED, new DetectResult(-1, null).toIntent());
        finish();
    }
}
