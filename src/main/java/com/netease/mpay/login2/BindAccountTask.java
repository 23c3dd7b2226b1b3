/*
 * Finishes a binding through SMS login. It builds an SMS login request from the guest device id,
 * app id and token, and attaches the code if setCode was called before the request was built. It
 * then stores the response as an SMS-bound record.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.account.model.MobileRecord;
import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.server.login.SmsLoginRequest;
import com.netease.mpay.server.response.LoginResp;

public class BindAccountTask extends BaseLoginTask {

	private String appId;
	
	private String token;
	
	/**
	 * Stays null unless setCode is called. It is handed to setUpsmsTicket as is.
	 */
	private String pendingCode;

	public BindAccountTask(Activity activity, String serverUrl, String gameId, LoginOptions options, String appId, String token, LoginCallback callback) {
        super(activity, serverUrl, gameId, options, false, callback);

        this.appId = appId;
        this.token = token;
    }
	
	/**
	 * Returns this so it can be chained after the constructor. It only has an effect if called
	 * before buildRequest runs.
	 */
	public BindAccountTask setCode(String pendingCode) {
		this.pendingCode = pendingCode;
		return this;
	}

	@Override
	protected AccountBindings buildRequest(RequestContext requestContext) {
		return new SmsLoginRequest(requestContext.guestInfo.deviceId, this.appId, this.token).setUpsmsTicket(this.pendingCode);
	}

	@Override
	protected void onResponse(RequestContext requestContext, LoginResp resp) {
		// Saves the record as default only for a returning account. For example, isFirstLogin true
		// gives saveAsDefault false.
		handleLoginResponse(requestContext, resp, new MobileRecord.SmsBindArgs(resp, true), !resp.isFirstLogin);
		
	}
}
