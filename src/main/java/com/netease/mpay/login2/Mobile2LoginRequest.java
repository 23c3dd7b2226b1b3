/*
 * Runs the mobile check with login type "14" for the role-bind login dialog. It maps the answer
 * into a Mobile2LoginResponse that also carries the registration agreement.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.Mobile2LoginResponse;
import com.netease.mpay.server.response.MobileLoginInfo;

/**
 * Second mobile check of the role-bind login dialog (login type 14).
 */
public class Mobile2LoginRequest extends MobileCheckTask<Mobile2LoginResponse> {
    public Mobile2LoginRequest(Activity activity, String gameId, String gameKey, String mobile, boolean specialLogin, ResultCallback2<Mobile2LoginResponse> callback) {
        // Each subclass fixes its own login type. This one uses "14".
        super(activity, gameId, gameKey, mobile, "14", specialLogin, callback);
    }

    @Override
    protected Mobile2LoginResponse toResult(MobileLoginInfo info) {
        // The fields are the same as in the type-7 results, with regAgreement added at the end.
        // The registered flag fills two of the positions.
        return new Mobile2LoginResponse(info.registered, forceSms(info), preferSms(info), info.registered, info.regAgreement);
    }
}
