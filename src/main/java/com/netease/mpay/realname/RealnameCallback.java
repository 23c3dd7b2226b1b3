/*
 * RealnameBuilder's API calls onAgeApiFinish for detectAge and onVerifyApiFinish for verify, once
 * per call.
 */
package com.netease.mpay.realname;

/**
 * Answers of the realname add-on (RealnameApi).
 */
public interface RealnameCallback {
    void onAgeApiFinish(AgeResult ageResult);

    void onVerifyApiFinish(VerifyResult verifyResult);
}
