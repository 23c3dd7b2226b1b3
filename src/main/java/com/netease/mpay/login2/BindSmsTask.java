/*
 * Binds an SMS-verified account using two server calls. buildRequest first asks the server for
 * related accounts. If any come back and options.flag is false, it stores them in pendingResponse
 * and aborts with AccountSelectionException; otherwise it sends a bind request using the account
 * id the server returned. requestLogin wraps the caller's BindSmsCallback, so an error after such
 * an abort becomes onVerifyRequired with the stored accounts, and other outcomes pass straight
 * through.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.account.model.MobileRecord;
import com.netease.mpay.login2.base.TaskResult;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerCall;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.server.api.login.BindRequest;
import com.netease.mpay.server.api.login.RelatedAccountsRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.server.response.RelatedAccounts;

public class BindSmsTask extends BaseLoginTask {

	public static interface BindSmsCallback {

		void onSuccess(String userName, LoginResp resp);

		void onError(ResultCallback2.ErrorCode errorCode, String message);

		void onVerifyRequired(RelatedAccounts real);
	}

	private String accountName;

	private String token;

	private String code;

	/**
	 * Set only in buildRequest when a selection is needed. If it is non-null when an error
	 * arrives, the error came from that abort.
	 */
	private RelatedAccounts pendingResponse;

	private BindSmsCallback bindSmsCallback;

	public BindSmsTask(Activity activity, String serverUrl, String gameId, LoginOptions options, String userName, String token, String code, BindSmsCallback callback) {
		// The base callback is null; requestLogin wraps bindSmsCallback instead.
		super(activity, serverUrl, gameId, options, true, null);

		this.accountName = userName;
		this.token = token;
		this.code = code;
		
		this.bindSmsCallback = callback;
		this.pendingResponse = null;
	}

	@Override
	protected AccountBindings buildRequest(RequestContext requestContext) throws ServerException {
		String udid = requestContext.store.getDeviceHelper().getDeviceId(context);

		RelatedAccounts real = new ServerCall<RelatedAccounts>(context, serverUrl, gameId).call(new RelatedAccountsRequest(serverUrl, requestContext.guestInfo.deviceId, gameId, this.accountName, this.token, this.code, udid, options.flag));

		// For example, one related account with flag false aborts here. Zero accounts, a null
		// list, or flag true all go on to the bind request.
		if ((real.accounts != null) && (real.accounts.size() >= 1) && !this.options.flag) {
			this.pendingResponse = real;
			throw new ServerException.AccountSelectionException();
		}

		// The code is passed as null in the bind request. The code and token were already sent
		// with the related-accounts call above.
		return new BindRequest(requestContext.guestInfo.deviceId, gameId, this.accountName, real.accountId, null, udid);
	}

	@Override
	protected void requestLogin(TaskResult<LoginResp> result, final LoginCallback callback) {

		// The callback parameter is not used. The wrapper below forwards every outcome to
		// bindSmsCallback.
		super.requestLogin(result, new LoginCallback() {

			@Override
			public void onSuccess(String userName, LoginResp resp) {
				bindSmsCallback.onSuccess(userName, resp);
			}

			@Override
			public void onError(ResultCallback2.ErrorCode errorCode, String message) {
				if (pendingResponse != null) {
					bindSmsCallback.onVerifyRequired(pendingResponse);
				} else {
					bindSmsCallback.onError(errorCode, message);
				}
			}
		});
	}

	@Override
	protected void onResponse(RequestContext requestContext, LoginResp resp) {
		handleLoginResponse(requestContext, resp, new MobileRecord.SmsBindArgs(resp, true), !resp.isFirstLogin.booleanValue());
	}
}
