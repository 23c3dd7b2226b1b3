/*
 * Returns the logged-in account's user id and the guest info's udid as a CredentialResp. No
 * network call is made; it fails only when there is no session.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.response.CredentialResp;

/**
 * Reads the account system's device id for the account logged in under this game key: the user
 * id first, then the device's udid that logins send.
 */
public class UrsDeviceIdTask extends AsyncTask2<CredentialResp> {
    public UrsDeviceIdTask(Activity activity, String gameId, String gameKey, ResultCallback2<CredentialResp> callback) {
        super(activity, gameId, gameKey, callback);
    }

    @Override
    protected CredentialResp doInBackground(TaskContext ctx) throws ServerException {
        // The session and the guest info are both read from the task context.
        LoginAccount session = ctx.getSession();
        if (session == null) {
            // This is a LoginError, unlike the MessageException that AasStatusTask throws in the
            // same case.
            throw new ServerException.LoginError(PluginHelper.getText(activity, R.string.netease_mpay__err_login_expired_and_login_again));
        }
        return new CredentialResp(session.userId, ctx.getGuestInfo().udid);
    }
}
