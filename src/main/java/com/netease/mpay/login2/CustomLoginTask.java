/*
 * Logs in with a caller-supplied token through a GuestAuthRequest, replaces the current stored
 * account with the answer and stamps the login session's start time. setToken must be called
 * before the task runs, since buildRequest reads the field.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.account.model.AccountInfoMapper;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.account.model.LoginSession;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.server.login.GuestAuthRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.widget.LoginTraceLog;

import java.util.Date;

public class CustomLoginTask extends BaseLoginTask {
    private String token;

    public CustomLoginTask(Activity activity, String userName, String args, BaseLoginTask.LoginCallback callback) {
        super(activity, userName, args, new LoginOptions(), true, callback);
    }

    public CustomLoginTask setToken(String token) {
        this.token = token;
        return this;
    }

    @Override
    protected AccountBindings buildRequest(RequestContext context) throws ServerException {
        LoginTraceLog.traceSpecTypeStart();
        return new GuestAuthRequest(userName, context.guestInfo.udid, context.guestInfo.deviceName, token);
    }

    @Override
    protected LoginResp handleRequestError(RequestContext context, ServerException e) throws ServerException {
        // Failures are traced and rethrown, so the base class reports them to the callback.
        LoginTraceLog.traceLoginSpecTypeDone(1, 0);
        throw e;
    }

    @Override
    protected void onLoginSuccess(RequestContext context, LoginResp resp) {
        LoginTraceLog.traceLoginSpecTypeDone(0, 0);
        // Any current account is removed by userId before the answer is saved as a fresh record.
        LoginAccount currentAccount = context.store.getAccountStore().getCurrentAccount();
        if (null != currentAccount) {
            context.store.getAccountStore().remove(currentAccount.userId, null);
        }
        saveResultNoAccount(context, resp, new AccountInfoMapper.LoginOptions(resp), true);

        LoginSession loginSession = context.store.getSessionStore().getLoginSession();
        // The start time is set only once and in seconds; integer division turns 1999 ms into 1 s.
        if (loginSession.startTime <= 0) {
            loginSession.startTime = new Date().getTime() / 1000;
            context.store.getSessionStore().saveLoginSession(loginSession);
        }
    }
}
