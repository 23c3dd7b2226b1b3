/*
 * Asks the server what mobile login options exist for a number. buildParams sends the device, the
 * number and the login target. parseResult turns the reply into a MobileLoginInfo holding the
 * registration status, the two agreement texts and which of two login methods are allowed.
 */
package com.netease.mpay.server.login;

import android.content.Context;

import com.netease.mpay.server.LoginTypeHelper;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.MobileLoginInfo;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileLoginInfoRequest extends ApiRequest {

	String deviceId;
	String mobileNum;
	String loginFor;
	boolean isSpecialLogin;

	public MobileLoginInfoRequest(String deviceId, String mobileNum, String loginFor, boolean isSpecialLogin) {
		super(0, "/api/users/login/mobile2/info");
		this.deviceId = deviceId;
		this.mobileNum = mobileNum;
		this.loginFor = loginFor;
		this.isSpecialLogin = isSpecialLogin;
	}

	@Override
	protected Object parseResult(Context context, JSONObject result) {
		return parseLoginInfo(context, result);
	}

	/**
	 * Codes in allow_methods other than 1 and 2 are ignored. A missing array leaves the allowed
	 * flags and defaultMethod as MobileLoginInfo sets them. Example: [2, 1] sets both flags and
	 * sets defaultMethod to 2.
	 */
	protected MobileLoginInfo parseLoginInfo(Context context, JSONObject result) {
		MobileLoginInfo loginInfo = new MobileLoginInfo();
		loginInfo.registered = readBoolean(result, "registered");
		loginInfo.regAgreement = readString(result, "reg_agreement");
		loginInfo.privacyAgreement = readString(result, "privacy_agreement");
		JSONArray loginways = readArray(result, "allow_methods");
		if (null != loginways) {
			for (int i = 0; i < loginways.length(); i++) {
				int l = loginways.optInt(i);
				switch (l) {
				case 1:
					loginInfo.methodOneAllowed = true;
					// the first allowed method becomes the default
					if (-1 == loginInfo.defaultMethod) {
						loginInfo.defaultMethod = 1;
					}
					break;
				case 2:
					loginInfo.methodTwoAllowed = true;
					if (-1 == loginInfo.defaultMethod) {
						loginInfo.defaultMethod = 2;
					}
					break;
				}
			}
		}
		return loginInfo;
	}

	@Override
	public ArrayList<RequestParam> buildParams(Context context) {
		ArrayList<RequestParam> params = new ArrayList<RequestParam>();
		params.add(new StringParam("device_id", deviceId));
		params.add(new StringParam("mobile_num", mobileNum));
		// A special login always sends "6", whatever loginFor holds; otherwise loginFor is mapped
		// through LoginTypeHelper before sending.
		params.add(new StringParam("login_for", isSpecialLogin ? "6" : LoginTypeHelper.toLoginFor(loginFor)));
		return params;
	}
}
