/*
 * Runs the shared mobile check under login type "14". It maps the server's MobileLoginInfo to a
 * Mobile2CheckResult, which, unlike the type 7 result, also carries the registration agreement.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.login2.MobileCheckTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.Mobile2CheckResult;
import com.netease.mpay.server.response.MobileLoginInfo;

/**
 * Second mobile check of the login dialog (login type 14).
 */
public class Mobile2LoginTask extends MobileCheckTask<Mobile2CheckResult> {
    public Mobile2LoginTask(Activity activity, String gameId, String gameKey, String mobile, boolean specialLogin, ResultCallback2<Mobile2CheckResult> callback) {
        super(activity, gameId, gameKey, mobile, "14", specialLogin, callback);
    }

    @Override
    protected Mobile2CheckResult toResult(MobileLoginInfo info) {
        // forceSms and preferSms are inherited helpers that read the same info. info.registered
        // fills both the first and the fourth argument.
        return new Mobile2CheckResult(info.registered, forceSms(info), preferSms(info), info.registered, info.regAgreement);
    }
}
