/*
 * Runs the mobile-number check with login type "7" and turns the service's answer into an
 * AccountCheckResult for the bind page.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.AccountCheckResult;
import com.netease.mpay.server.response.MobileLoginInfo;

/**
 * Mobile check of the bind page (login type 7).
 */
public class AccountCheckTask extends MobileCheckTask<AccountCheckResult> {
    public AccountCheckTask(Activity activity, String gameId, String gameKey, String mobile, boolean specialLogin, ResultCallback2<AccountCheckResult> callback) {
        // The type "7" is fixed here, so the caller only passes the number and the special-login
        // flag.
        super(activity, gameId, gameKey, mobile, "7", specialLogin, callback);
    }

    @Override
    protected AccountCheckResult toResult(MobileLoginInfo info) {
        // The registered flag fills both the first and the fourth argument. The two SMS flags come
        // from the shared helpers in MobileCheckTask.
        return new AccountCheckResult(info.registered, forceSms(info), preferSms(info), info.registered);
    }
}
