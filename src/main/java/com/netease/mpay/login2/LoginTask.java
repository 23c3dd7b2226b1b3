/*
 * Asks the server to send a verification SMS to an account for a given login type, and starts
 * itself from its constructor. The base callback is null; this class's own three-method callback
 * is used instead. onResult first lets the base class handle the result, then reports one of three
 * outcomes: success, a plain message for retryable codes, or the message with an ErrorDetail taken
 * from result.data for all other codes.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.TaskResult;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.LoginTypeHelper;
import com.netease.mpay.server.ServerCall;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.SendVerifySmsRequest;

public class LoginTask extends AsyncTask2 {

    public static interface LoginCallback {
        void onSuccess();

        void onError(String msg);

        void onErrorDetail(String msg, ServerException.ErrorDetail detail);
    }

    private int loginType;

    private String accountName;

    private LoginCallback callback;

    public LoginTask(Activity activity, String serverUrl, String gameId, String accountName, int loginType, LoginCallback callback) {
        super(activity, serverUrl, gameId, null);

        this.accountName = accountName;
        this.loginType = loginType;

        this.callback = callback;

        // All fields are assigned above before execution starts, so the background step and
        // onResult see them set.
        super.execute();
    }
    
    protected Void doLogin(AsyncTask2<Void>.TaskContext params) throws ServerException {
        new ServerCall<Void>(this.context, this.serverUrl, this.gameId).call(new SendVerifySmsRequest(params.getDeviceInfo().deviceId, accountName, loginType));

        return null;
    }

	@Override
	protected void onResult(TaskResult result, ResultCallback2 callback) {
		super.onResult(result, callback);

		if (result.success) {
            this.callback.onSuccess();
        } else {
        	if (LoginTypeHelper.isRetryable(result.code)) {
        		this.callback.onError(result.message);
        	} else {
        		// result.data may be null or of another type. In either case detail stays null and
        		// onErrorDetail is still called.
        		ServerException.ErrorDetail detail = null;
        		try {
        			detail = (ServerException.ErrorDetail) result.data;
        		} catch (ClassCastException e) {
        		} catch (NullPointerException e) {
        		}
        		
        		this.callback.onErrorDetail(result.message, detail);
        	}
        }
	}

	@Override
	protected Object runInBackground(TaskContext params) throws ServerException {
		return doLogin(params);
	}
}
