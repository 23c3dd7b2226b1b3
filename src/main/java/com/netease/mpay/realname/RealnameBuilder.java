/*
 * Builds a RealnameApi whose two calls answer at once, on the calling thread, with fixed results.
 * They never use the activity, the ticket or the guest id.
 */
package com.netease.mpay.realname;

import android.app.Activity;

/**
 * Makes the realname add-on's API for an app. The add-on's own pages are not in this build (the
 * SDK probes for them and then builds no API); what this gives answers as an absent add-on does:
 * age detection is not supported on the device and a verification gets no answer.
 */
public class RealnameBuilder {
    /**
     * The app id, key and channel are only stored; the returned API does not read them.
     */
    private final String appId;
    private final String appKey;
    private final String channel;

    public RealnameBuilder(String appId, String appKey, String channel) {
        this.appId = appId;
        this.appKey = appKey;
        this.channel = channel;
    }

    public RealnameApi getApi() {
        return new RealnameApi() {
            @Override
            public void verify(Activity activity, String verifyTicket, RealnameCallback callback) {
                // -2 is VerifyResult's no-answer status. The callback runs before verify returns.
                callback.onVerifyApiFinish(new VerifyResult(-2));
            }

            @Override
            public void detectAge(Activity activity, String guestId, RealnameCallback callback) {
                // Info is null, as AgeResult carries info only for a successful check.
                callback.onAgeApiFinish(new AgeResult(AgeResult.RESULT_DEVICE_NOT_SUPPORT, "not supported", null));
            }
        };
    }
}
