/*
 * Runs the mobile check with login type "7" and gives a MobileLoginResp built from the registered
 * flag and the SMS preference.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.MobileLoginResp;
import com.netease.mpay.server.response.MobileLoginInfo;

/**
 * Mobile check of the mobile-entry page (login type 7).
 */
public class MobileVerifyTask2 extends MobileCheckTask<MobileLoginResp> {
    public MobileVerifyTask2(Activity activity, String gameId, String gameKey, String mobile, boolean specialLogin, ResultCallback2<MobileLoginResp> callback) {
        super(activity, gameId, gameKey, mobile, "7", specialLogin, callback);
    }

    @Override
    protected MobileLoginResp toResult(MobileLoginInfo info) {
        // No forceSms flag is passed. Registered fills the first two arguments and preferSms the
        // third.
        return new MobileLoginResp(info.registered, info.registered, preferSms(info));
    }
}
