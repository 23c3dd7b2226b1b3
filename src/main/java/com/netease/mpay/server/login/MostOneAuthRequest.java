/*
 * Sends a device id and an authorization code to the mostone auth endpoint on top of
 * BindUserRequest, which also receives the code through its constructor. addParams contributes the
 * two parameters.
 */
package com.netease.mpay.server.login;

import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

public class MostOneAuthRequest extends BindUserRequest {

	String deviceId;
	String code;

	public MostOneAuthRequest(String deviceId, String code) {
		super("/api/users/login/mostone/auth", code);
		this.deviceId = deviceId;
		this.code = code;
	}

	@Override
	void addParams(ArrayList<RequestParam> params) {
		params.add(new StringParam("device_id", deviceId));
		params.add(new StringParam("code", code));
	}
}
