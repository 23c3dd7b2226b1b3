/*
 * Asks the realname API held by MpayManager to detect the user's age for a guest id, and maps the
 * outcome to integer codes on a RealnameDetectAgeCallback. It is a RealnameTask of type 2 that
 * never asks to be retried. Errors passed in through onError collapse to code 1 or 4. Every path
 * checks the callback for null first, so a task built without one drops its results silently.
 */
package com.netease.mpay.login2;

import com.netease.mpay.MpayManager;
import com.netease.mpay.RealnameDetectAgeCallback;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.realname.AgeResult;
import com.netease.mpay.realname.RealnameCallback;
import com.netease.mpay.realname.VerifyResult;

public class AgeDetectTask extends RealnameTask {
    RealnameDetectAgeCallback callback;

    public AgeDetectTask(String sessionKey, String appId, Integer code, RealnameDetectAgeCallback callback) {
        super(sessionKey, appId, code);
        this.callback = callback;
    }

    @Override
    int getType() {
        return 2;
    }

    @Override
    void execute(String guestId) {
        // With no realname API there is nothing to call, so the else branch reports code 3 with an
        // empty message.
        if (MpayManager.getInstance().getRealnameApi() != null) {
            MpayManager.getInstance().getRealnameApi().detectAge(activity, guestId, new RealnameCallback() {
                @Override
                public void onAgeApiFinish(AgeResult ageResult) {
                    if (callback == null) {
                        return;
                    }
                    // A null result is treated like an unknown result code: it is reported as 3,
                    // with an empty message because there is no errorMsg to read.
                    if (ageResult == null) {
                        callback.onError(3, "");
                    } else if (AgeResult.RESULT_SUCCESS == ageResult.code) {
                        callback.onResult(ageResult.info);
                    } else if (AgeResult.RESULT_CANCEL == ageResult.code) {
                        callback.onError(4, ageResult.errorMsg);
                    } else if (AgeResult.RESULT_NETWORK_ERROR == ageResult.code) {
                        callback.onError(2, ageResult.errorMsg);
                    } else if (AgeResult.RESULT_SERVER_ERROR == ageResult.code) {
                        callback.onError(5, ageResult.errorMsg);
                    } else if (AgeResult.RESULT_DEVICE_NOT_SUPPORT == ageResult.code) {
                        callback.onError(6, ageResult.errorMsg);
                    } else {
                        callback.onError(3, ageResult.errorMsg);
                    }
                }

                @Override
                public void onVerifyApiFinish(VerifyResult verifyResult) {
                    // This task asks only for age detection, so a verify callback is reported as
                    // error 4 with an empty message.
                    if (callback != null) {
                        callback.onError(4, "");
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onError(3, "");
            }
        }
    }

    @Override
    boolean shouldRetry(ResultCallback2.ErrorCode code, String message) {
        // No error code or message qualifies this task for a retry.
        return false;
    }

    @Override
    void onError(ResultCallback2.ErrorCode code, String message) {
        if (callback != null) {
            // A null code, or one whose isError() is false, maps to 4. Only a code whose isError()
            // is true maps to 1.
            callback.onError((code != null && code.isError() ? 1 : 4), message);
        }
    }
}
