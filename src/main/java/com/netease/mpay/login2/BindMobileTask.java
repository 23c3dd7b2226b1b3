/*
 * Binds a mobile number. It sends a bind request with the game id, app id, token, code and both
 * device ids, then maps the login response into a stored account. Server error 1431 whose JSON
 * body carries a verify_token goes to BindMobileCallback.onNeedVerify instead of the normal error
 * path, but only when the caller passed that callback type. Whether a code was supplied decides
 * how the response is recorded and whether it becomes the default.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.account.model.AccountInfoMapper;
import com.netease.mpay.account.model.MobileRecord;
import com.netease.mpay.login2.base.TaskResult;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.server.api.login.BindRequest;
import com.netease.mpay.server.response.LoginResp;

public class BindMobileTask extends BaseLoginTask {

	private String token;
	
	private String code;
	
	private String appId;

	public BindMobileTask(Activity activity, String serverUrl, String gameId, LoginOptions options, String appId, String token, String code, LoginCallback callback) {
        super(activity, serverUrl, gameId, options, true, callback);

        this.appId = appId;
        this.token = token;
        this.code = code;
    }
	
	@Override
	protected AccountBindings buildRequest(RequestContext requestContext) {
		return new BindRequest(requestContext.guestInfo.deviceId, gameId, appId, token, code, requestContext.store.getDeviceHelper().getDeviceId(context));
	}

	@Override
	protected void handleRequestError(TaskResult<LoginResp> result, LoginCallback callback) {
		// Code 1431 with a verify token is passed to a BindMobileCallback as a token string rather than
		// reported as an error.
		if ((callback instanceof BindMobileCallback) && (result.code == 1431) && verifyToken(result) != null) {
			((BindMobileCallback) callback).onNeedVerify(verifyToken(result));
		} else {
			super.handleRequestError(result, callback);
		}
	}

	@Override
	protected void onResponse(RequestContext requestContext, LoginResp resp) {
		boolean saveAsDefault = true;
		AccountInfoMapper.LoginOptions args;
		// With no code, the response is recorded as an SMS bind and saved as default only when it
		// is not the first login. For example, isFirstLogin false gives saveAsDefault true.
		if (TextUtils.isEmpty(this.code)) {
			args = new MobileRecord.SmsBindArgs(resp, true);
			saveAsDefault =  !resp.isFirstLogin.booleanValue();
		} else {
			// With a code, the account is marked as an SMS login and saveAsDefault keeps its
			// initial true.
			args = new AccountInfoMapper.LoginOptions(resp).setLoginBySms(true);
		}
		
		handleLoginResponse(requestContext, resp, args, saveAsDefault);
	}
	
	/** The token of the extra verification the server asks for (code 1431), or null. */
	private static String verifyToken(TaskResult<LoginResp> result) {
		// Only a ServerException with a JSON body can carry the token. optString returns null when
		// the key is absent, so in that case the 1431 error falls through to the normal error
		// path.
		if (result.exception instanceof ServerException && ((ServerException) result.exception).getJsonBody() != null) {
			return ((ServerException) result.exception).getJsonBody().optString("verify_token", null);
		}
		return null;
	}

	/**
	 * A caller must pass an instance of this interface to receive the 1431 verify step. A plain
	 * LoginCallback gets the error instead.
	 */
	public static interface BindMobileCallback extends LoginCallback {
		
		void onNeedVerify(String token);
	}
}
