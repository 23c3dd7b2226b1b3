/*
 * Both calls answer through the given RealnameCallback rather than a return value. In
 * RealnameBuilder's API, verify answers via onVerifyApiFinish and detectAge via onAgeApiFinish.
 */
package com.netease.mpay.realname;

import android.app.Activity;

/**
 * The realname add-on's calls: verify a realname ticket, detect the age of a guest.
 */
public interface RealnameApi {
    void verify(Activity activity, String verifyTicket, RealnameCallback callback);

    void detectAge(Activity activity, String guestId, RealnameCallback callback);
}
