/*
 * Acts as a no-payment secondary channel that mostly forwards work to the ExtendFuncManager
 * singleton, passing it this instance and the context. Lifecycle hooks pass through in a fixed
 * order. The constructor records attach time, init wires up the manager, the hotspot receiver and
 * the network card helper, and resume, restart and activity results are relayed afterwards. Login
 * is local and synchronous, with a fixed uid and session. JSON requests to extendFunc are routed
 * by methodId only when their channel is empty or matches this channel.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.extend.ExtendFuncManager;
import com.netease.ntunisdk.extend.HotspotInfo;
import com.netease.ntunisdk.extend.NetworkCardInfo;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.base.utils.LogModule;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkExtend extends SdkBase {

    private static final String TAG = "SdkExtend";

    private static final String SDK_VERSION = "1.1.4";

    private static final String CHANNEL = "extend";

	/**
	 * Both INNER_MODE flags are set to 1 first. The startup record is told about the context here,
	 * so it runs at construction, ahead of init and any resume.
	 */
	public SdkExtend(Context ctx) {
		super(ctx);
		setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
		setPropInt("INNER_MODE_NO_PAY", 1);
		ExtendStartupRecord.onAttachBaseContext(ctx);
	}

	@Override
	public void init(OnFinishInitListener listener) {
		setFeature("FEATURE_HAS_SHARE", true);
		UniSdkUtils.d(TAG, "init...");
		// The manager is initialised before the receivers, so later onResume, extendFunc and
		// onActivityResult calls find it ready. init always reports status 0 to the listener.
		ExtendFuncManager.getInstance().init(this);
		HotspotInfo.getInstance().registerReceiver(myCtx);
		NetworkCardInfo.getInstance().setSdkExtend(this);
		listener.finishInit(0);
	}

	@Override
	public void login() {
		// No server call happens. UIN and SESSION are fixed strings, LOGIN_STAT 1 makes hasLogin
		// true, and loginDone(0) is reported immediately.
		setPropStr("UIN", "SdkExtendUid");
		setPropStr("SESSION", "SdkExtendSession");
		setPropInt("LOGIN_STAT", 1);
		loginDone(0);
	}

	@Override
	public void checkOrder(OrderInfo orderInfo) { }

	@Override
	public void upLoadUserInfo() { }

	@Override
	public void logout() { }

	@Override
	public void openManager() {
	}

	@Override
	public String getChannel() {
        return CHANNEL;
	}

	@Override
	public String getLoginUid() {
		// Before login this yields an empty string, while getLoginSession yields "not_login".
		if (hasLogin()) {
			return getPropStr("UIN");
		} else {
			return "";
		}
	}

	@Override
	public String getLoginSession() {
		if (hasLogin()) {
			return getPropStr("SESSION");
		} else {
			return "not_login";
		}
	}

	@Override
	public String getSDKVersion() {
		return SDK_VERSION;
	}

	@Override
	protected String getUniSDKVersion() {
		return SDK_VERSION;
	}

	@Override
	public void sdkOnResume() {
		// The startup record is rewritten before the manager's resume handler runs.
		ExtendStartupRecord.rewrite();
		ExtendFuncManager.getInstance().onResume(this, myCtx);
	}

	@Override
	public void sdkOnRestart() {
		ExtendStartupRecord.onRestart();
	}

	@Override
	public void extendFunc(String param) {
		UniSdkUtils.i(TAG, "extendFunc: " + param);
		String channel = "";
		try {
			JSONObject params = new JSONObject(param);
			String methodId = params.optString("methodId");
			channel = params.optString("channel");
			// A request naming another channel is dropped silently, with no reply. An empty
			// channel, or one matching case-insensitively such as "EXTEND", is passed on. For
			// example, {"methodId":"x","channel":"other"} returns here.
			if (!TextUtils.isEmpty(channel) &&
					!getChannel().equalsIgnoreCase(channel)) {
				return;
			}
			ExtendFuncManager.getInstance().extendFunc(methodId, params, this, myCtx);
		} catch (JSONException e) {
			e.printStackTrace();
			UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
			// An error reply is built only when a channel was read. It echoes the original JSON
			// with respCode and respMsg taken from ExtendCode.UNKNOWN_ERROR, sent through
			// extendFuncCall.
			if (!TextUtils.isEmpty(channel)) {
				try {
					JSONObject params = new JSONObject(param);
					params.put("respCode", ExtendCode.UNKNOWN_ERROR.getCode());
					params.put("respMsg", ExtendCode.UNKNOWN_ERROR.getDescribe());
					extendFuncCall(params.toString());
				} catch (JSONException ignore) { }
			}
		}
	}

	@Override
	public void extendFunc(String param, Object... params) {
		UniSdkUtils.i(TAG, "extendFunc: " + param + ", " + Arrays.toString(params));
		String channel = "";
		try {
			JSONObject paramsJson = new JSONObject(param);
			String methodId = paramsJson.optString("methodId");
			channel = paramsJson.optString("channel");
			if (!TextUtils.isEmpty(channel) &&
					!getChannel().equalsIgnoreCase(channel)) {
				return;
			}
			// Uses the same channel filter as the one-argument overload. The extra objects are
			// handed to the manager after the JSON, in the order received.
			ExtendFuncManager.getInstance().extendFunc(methodId, paramsJson, this, myCtx, params);
		} catch (JSONException e) {
			e.printStackTrace();
			UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
			if (!TextUtils.isEmpty(channel)) {
				try {
					JSONObject paramsJson = new JSONObject(param);
					paramsJson.put("respCode", ExtendCode.UNKNOWN_ERROR.getCode());
					paramsJson.put("respMsg", ExtendCode.UNKNOWN_ERROR.getDescribe());
					extendFuncCall(paramsJson.toString());
				} catch (JSONException ignore) { }
			}
		}
	}

	@Override
	protected String specialShareChannel(ShareInfo shareInfo) {
		// Only share channel 308 is claimed, returning "extend". Every other channel yields an
		// empty string.
		if (shareInfo.getShareChannel() == 308) {
			return getChannel();
		}
		return "";
	}

	@Override
	public void share(ShareInfo shareInfo) { }

	@Override
	public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
		ExtendFuncManager.getInstance().onActivityResult(requestCode, resultCode, data, this, myCtx);
	}

	@Override
	public void sdkOnCreate(Bundle savedInstanceState) {
		// The module manager must be initialised with the context before it receives onCreate.
		// LogModule.isDebug is a static flag, so setting it true affects logging beyond this
		// instance.
		ModulesManager.getInst().init(myCtx);
		ModulesManager.getInst().onCreate(savedInstanceState);
		LogModule.isDebug = true;
	}
}
