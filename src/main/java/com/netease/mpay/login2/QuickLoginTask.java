/*
 * Logs in from stored state. With a current account and a session userId it sends a credential
 * login; otherwise it sends a GuestAuthRequest using the session userId. buildRequest records
 * which path it took in hasCredentials and userId, and handleRequestError and onLoginSuccess read
 * those fields, so they rely on buildRequest having run first. On success the current account is
 * replaced by the answer, and the session start time is set if missing.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.account.model.AccountInfoMapper;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.account.model.LoginSession;
import com.netease.mpay.server.ApiCall;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.server.request.login.CredentialLoginRequest;
import com.netease.mpay.server.login.GuestAuthRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.widget.LoginTraceLog;

import java.util.Date;

public class QuickLoginTask extends BaseLoginTask {
    private String userId;
    private boolean hasCredentials;

    public QuickLoginTask(Activity activity, String userName, String args, BaseLoginTask.LoginCallback callback) {
        super(activity, userName, args, new LoginOptions(), false, callback);
    }

    @Override
    protected AccountBindings buildRequest(RequestContext context) throws ServerException {
        userId = context.store.getSessionStore().getUserId();
        LoginAccount loginAccount = context.store.getAccountStore().getCurrentAccount();
        // The credential path needs all of these: a current account, its userId and account, and
        // the session userId. If any is missing the guest request is sent, possibly with an empty
        // userId.
        hasCredentials = null != loginAccount && !TextUtils.isEmpty(loginAccount.userId) && !TextUtils.isEmpty(loginAccount.account) && !TextUtils.isEmpty(userId);

        if (hasCredentials) {
            LoginTraceLog.traceTokenVerifyStart();
            // The stored account is handed to the task context only on the credential path.
            context.deliverAccount(loginAccount);
            return new CredentialLoginRequest(userName, loginAccount.userId, context.guestInfo.udid, loginAccount.account, sessionId, loginAccount.platform, false);
        } else {
            LoginTraceLog.traceSpecTypeStart();
            return new GuestAuthRequest(userName, context.guestInfo.udid, context.guestInfo.deviceName, userId);
        }
    }

    @Override
    protected LoginResp handleRequestError(RequestContext context, ServerException e) throws ServerException {
        if (hasCredentials) {
            LoginTraceLog.traceTokenVerifyDone(1, 0);
        } else {
            LoginTraceLog.traceLoginSpecTypeDone(1, 0);
        }

        int code = e.code();
        // By Java precedence this reads: (no credentials, session userId set and code 1314) or
        // code 1315 or a ServerException.Message. In any of these cases the session is cleared and
        // a new GuestAuthRequest with no token is sent, and its answer replaces the failed one.
        if (!hasCredentials && !TextUtils.isEmpty(userId) && 1314 == code || 1315 == code || e instanceof ServerException.Message) {
            context.store.getSessionStore().clear();
            return new ApiCall<LoginResp>(activity, userName, sessionId).request(new GuestAuthRequest(userName, context.guestInfo.udid, context.guestInfo.deviceName, null));
        }
        // For code 1419 the session is cleared and the current account removed before the error is
        // rethrown; other codes are rethrown unchanged.
        if (1419 == code) {
            context.store.getSessionStore().clear();
            LoginAccount currentAccount = context.store.getAccountStore().getCurrentAccount();
            if (null != currentAccount) {
                context.store.getAccountStore().remove(currentAccount.userId, null);
            }
            throw e;
        } else {
            throw e;
        }
    }

    @Override
    protected void onLoginSuccess(RequestContext context, LoginResp resp) {
        if (hasCredentials) {
            LoginTraceLog.traceTokenVerifyDone(0, 0);
        } else {
            LoginTraceLog.traceLoginSpecTypeDone(0, 0);
        }
        LoginAccount currentAccount = context.store.getAccountStore().getCurrentAccount();
        if (null != currentAccount) {
            context.store.getAccountStore().remove(currentAccount.userId, null);
        }
        // Saved as a fresh record with needMerge set, after any current account has been removed.
        saveResultNoAccount(context, resp, new AccountInfoMapper.LoginOptions(resp), true);
        LoginSession loginSession = context.store.getSessionStore().getLoginSession();
        if (loginSession.startTime <= 0) {
            loginSession.startTime = new Date().getTime() / 1000;
            context.store.getSessionStore().saveLoginSession(loginSession);
        }
    }
}
