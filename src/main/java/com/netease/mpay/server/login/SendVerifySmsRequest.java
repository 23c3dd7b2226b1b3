/*
 * Requests a verification SMS for a mobile number, sending the device id, the number and the
 * chosen method as string parameters. The reply carries no result value.
 */
package com.netease.mpay.server.login;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

public class SendVerifySmsRequest extends ApiRequest<Void> {

	String deviceId;
	String mobileNum;
	int method;

	public SendVerifySmsRequest(String deviceId, String mobileNum, int method) {
		super(0, "/api/users/login/mobile2/send_verify_sms");
		this.deviceId = deviceId;
		this.mobileNum = mobileNum;
		this.method = method;
	}

	@Override
	public ArrayList<RequestParam> buildParams(Context context) {
		ArrayList<RequestParam> params = new ArrayList<RequestParam>();
		params.add(new StringParam("device_id", deviceId));
		params.add(new StringParam("mobile_num", mobileNum));
		// The method is sent as decimal text, so 2 goes out as "2".
		params.add(new StringParam("method", String.valueOf(method)));
		return params;
	}
}
