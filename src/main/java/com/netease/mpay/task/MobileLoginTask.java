/*
 * Runs the shared mobile check under login type "7" and maps the server's MobileLoginInfo to a
 * MobileCheckResult without the registration agreement.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.login2.MobileCheckTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.MobileCheckResult;
import com.netease.mpay.server.response.MobileLoginInfo;

/**
 * Mobile check of the login dialog (login type 7).
 */
public class MobileLoginTask extends MobileCheckTask<MobileCheckResult> {
    public MobileLoginTask(Activity activity, String gameId, String gameKey, String mobile, boolean specialLogin, ResultCallback2<MobileCheckResult> callback) {
        super(activity, gameId, gameKey, mobile, "7", specialLogin, callback);
    }

    @Override
    protected MobileCheckResult toResult(MobileLoginInfo info) {
        // info.registered fills both the first and the fourth argument. The two SMS flags come
        // from the inherited helpers.
        return new MobileCheckResult(info.registered, forceSms(info), preferSms(info), info.registered);
    }
}
