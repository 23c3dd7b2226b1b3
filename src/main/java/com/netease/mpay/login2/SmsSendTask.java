/*
 * Sends an SMS code. A saved account that matches the handler's string gets MobileSmsCodeRequest,
 * which uses its user id and stored login value. Any other string is sent as a mobile number with
 * SendVerifySmsRequest. onTaskResult() splits the outcome three ways: success, logout or other
 * failure. The handlers here take the place of the base callback, which is null.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.login2.base.TaskResult;
import com.netease.mpay.server.ServerCall;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.MobileSmsCodeRequest;
import com.netease.mpay.server.login.SendVerifySmsRequest;

import org.json.JSONObject;

/**
 * Sends an SMS code: to the number of a saved account when the handler's account is one (by its
 * user id, with the login token it keeps), else to the handler's account as a mobile number. A
 * void login goes to the logout handler; a refusal that asks for an uplink SMS carries its details
 * to the send callback.
 */
public class SmsSendTask extends AsyncTask2<Void> {
    /**
     * Gets the outcome unless it is a logout.
     */
    public interface SendCallback {
        void onSent();

        void onFailed(String message, ServerException.ErrorDetail detail);
    }

    /**
     * Holds the account string the send uses, and takes the logout outcome.
     */
    public static abstract class LogoutHandler {
        /**
         * This is looked up among the saved accounts first. If there is no match, it is used as
         * the mobile number.
         */
        protected final String account;

        public LogoutHandler(String account) {
            this.account = account;
        }

        public abstract void onLogout(String message);
    }

    private final LogoutHandler logoutHandler;
    private final SendCallback sendCallback;

    public SmsSendTask(Activity activity, String gameId, String gameKey, LogoutHandler logoutHandler, boolean showLoading, SendCallback sendCallback) {
        // No result callback is passed here, because onTaskResult() sends results to the two
        // handlers instead.
        super(activity, gameId, gameKey, null);
        this.logoutHandler = logoutHandler;
        this.sendCallback = sendCallback;
        // When showLoading is false, silent() is called before the task starts, so no loading
        // dialog appears.
        if (!showLoading) {
            silent();
        }
    }

    @Override
    protected Void doInBackground(TaskContext ctx) throws ServerException {
        LoginAccount account = ctx.store.accounts().find(logoutHandler.account);
        if (account != null) {
            // A saved account with no stored value cannot get a code. A LoginError with the
            // expired-login message is thrown instead.
            if (account.account == null) {
                throw new ServerException.LoginError(PluginHelper.getText(activity, R.string.netease_mpay__err_login_expired_and_login_again));
            }
            new ServerCall<Void>(context, gameId, gameKey).execute(new MobileSmsCodeRequest(ctx.guestInfo.deviceId, account.userId, account.account, ctx.guestInfo.udid));
        } else {
            // The fixed 1 is passed as the third argument of the request.
            new ServerCall<Void>(context, gameId, gameKey).execute(new SendVerifySmsRequest(ctx.guestInfo.deviceId, logoutHandler.account, 1));
        }
        return null;
    }

    @Override
    protected void onTaskResult(TaskResult<Void> result, ResultCallback2<Void> callback) {
        // Success has no data; the task always returns null.
        if (result.success) {
            sendCallback.onSent();
        } else if (result.errorCode == ResultCallback2.ErrorCode.ERR_LOGOUT) {
            logoutHandler.onLogout(result.message);
        } else {
            // Every failure other than a logout goes to onFailed(), with the uplink details when
            // the error body has them.
            sendCallback.onFailed(result.message, uplinkDetail(result.exception));
        }
    }

    /** The uplink SMS (number and text) a refusal may ask for, or null. */
    private static ServerException.ErrorDetail uplinkDetail(Object exception) {
        // Only a ServerException carries a JSON body. Any other error, or a null, gives null.
        JSONObject body = exception instanceof ServerException ? ((ServerException) exception).getJsonBody() : null;
        // A body without "number" gives no details. The "number" key is what marks an uplink
        // request.
        if (body == null || !body.has("number")) {
            return null;
        }
        ServerException.ErrorDetail detail = new ServerException.ErrorDetail();
        // Missing keys stay null, and simple_alert defaults to false. For example, a body with
        // only "number" gives a detail with just that number set.
        detail.message = body.optString("message", null);
        detail.number = body.optString("number", null);
        detail.content = body.optString("content", null);
        detail.useSimpleAlert = body.optBoolean("simple_alert", false);
        detail.code = body.optString("code", null);
        detail.verifyToken = body.optString("verify_token", null);
        return detail;
    }
}
