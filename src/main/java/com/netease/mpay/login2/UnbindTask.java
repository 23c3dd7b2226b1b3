/*
 * Unbinds a linked account. The token is Base64-encoded before it goes into the unbind request
 * along with both device ids. The response is stored as a record with its SMS-bind flag false and
 * saved as default only when the server says this is not the first login.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.account.model.MobileRecord;
import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.server.api.login.UnbindRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.widget.Base64Util;

public class UnbindTask extends BaseLoginTask {

	private String appId;
	
	private String token;

	public UnbindTask(Activity activity, String serverUrl, String gameId, LoginOptions options, String appId, String token, LoginCallback callback) {
        super(activity, serverUrl, gameId, options, true, callback);

        this.appId = appId;
        this.token = token;
    }
	
	@Override
	protected AccountBindings buildRequest(RequestContext requestContext) {
		// This task encodes its token before sending; BindMobileTask sends its token unencoded.
		return new UnbindRequest(requestContext.guestInfo.deviceId, gameId, appId, Base64Util.encode(this.token), requestContext.store.getDeviceHelper().getDeviceId(context));
	}

	@Override
	protected void onResponse(RequestContext requestContext, LoginResp resp) {
		handleLoginResponse(requestContext, resp, new MobileRecord.SmsBindArgs(resp, false), !resp.isFirstLogin.booleanValue());
	}
}
