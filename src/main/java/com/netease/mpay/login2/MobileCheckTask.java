/*
 * Base class for the mobile-number checks. doInBackground() sends a MobileLoginInfoRequest with
 * the guest device id, the number, the login type and the special-login flag. It then passes the
 * answer to toResult(), which each subclass implements to build the form its page needs. The two
 * static helpers give the SMS flags that most of these results share.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerCall;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.MobileLoginInfoRequest;
import com.netease.mpay.server.response.MobileLoginInfo;

/**
 * Asks the service about a mobile number before a mobile login page opens (registered, the
 * agreements, the SMS and password ways); each login window takes the answer in its own form. An
 * unregistered number is registered by the login, so its user has yet to agree to the rules.
 */
public abstract class MobileCheckTask<T> extends AsyncTask2<T> {
    /**
     * The number is sent as given.
     */
    private final String mobile;
    /**
     * This is the login type string each subclass passes, "7" or "14".
     */
    private final String loginFor;
    private final boolean specialLogin;

    protected MobileCheckTask(Activity activity, String gameId, String gameKey, String mobile, String loginFor, boolean specialLogin,
                              ResultCallback2<T> callback) {
        super(activity, gameId, gameKey, callback);
        this.mobile = mobile;
        this.loginFor = loginFor;
        this.specialLogin = specialLogin;
    }

    @Override
    protected T doInBackground(TaskContext ctx) throws ServerException {
        @SuppressWarnings("unchecked")
        MobileLoginInfo info = (MobileLoginInfo) new ServerCall<Object>(context, gameId, gameKey)
                .execute(new MobileLoginInfoRequest(ctx.guestInfo.deviceId, mobile, loginFor, specialLogin));
        // A failed call throws before this line, so toResult() only ever sees an answer.
        return toResult(info);
    }

    /**
     * Called once per run, on the answer from the service.
     */
    protected abstract T toResult(MobileLoginInfo info);

    /** Only the SMS way is open. */
    protected static boolean forceSms(MobileLoginInfo info) {
        // For example, method one allowed and method two not gives true. If both are allowed, it
        // gives false.
        return info.methodOneAllowed && !info.methodTwoAllowed;
    }

    /** The SMS way comes first. */
    protected static boolean preferSms(MobileLoginInfo info) {
        // Any default method other than 2 counts as SMS first, so 0, 1 or 3 all give true.
        return info.defaultMethod != 2;
    }
}
