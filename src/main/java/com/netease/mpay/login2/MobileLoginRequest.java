/*
 * Runs the mobile check with login type "7" for the role-bind login dialog and returns a
 * MobileLoginResponse.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.MobileLoginResponse;
import com.netease.mpay.server.response.MobileLoginInfo;

/**
 * Mobile check of the role-bind login dialog (login type 7).
 */
public class MobileLoginRequest extends MobileCheckTask<MobileLoginResponse> {
    public MobileLoginRequest(Activity activity, String gameId, String gameKey, String mobile, boolean specialLogin, ResultCallback2<MobileLoginResponse> callback) {
        // This is the same login type as AccountCheckTask and MobileVerifyTask2. Only the result
        // type differs.
        super(activity, gameId, gameKey, mobile, "7", specialLogin, callback);
    }

    @Override
    protected MobileLoginResponse toResult(MobileLoginInfo info) {
        // The argument order is registered, forceSms, preferSms, registered.
        return new MobileLoginResponse(info.registered, forceSms(info), preferSms(info), info.registered);
    }
}
