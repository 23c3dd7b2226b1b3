/*
 * Base for a channel adapter that sets up client logging and login hooks, and runs a web-payment
 * flow keyed by an index string. At init it installs a log handle, whose transaction id comes
 * either from the shared client log or from a locally generated id, plus a login observer that
 * informs the payment and data-link helpers. createIndex posts the current role and order as
 * Base64 JSON, stores the returned index as the order id and calls the subclass's callPay on the
 * UI thread, while failures go to checkOrderDoneUI. queryIndex fetches the data for an index, and
 * handleProcessResult checks and decodes it; the rebuilt order goes to the manager's check, and
 * WebOrderCheckListener routes the outcome to notifyOrderFinish. Resume and pause update a
 * volatile flag and an optional listener.
 */
package com.netease.ntunisdk.netease;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.mcount.ClientLogAgent;
import com.netease.mcount.clientlog.ClientLogHandle;
import com.netease.mpay.MpayApi;
import com.netease.mpay.bridge.douyin.DataLinkHelper;
import com.netease.mpay.bridge.douyin.DouYinProxy;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.OnOrderCheckListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.base.utils.NetUtil;
import com.netease.ntunisdk.base.utils.StrUtil;
import com.netease.ntunisdk.base.utils.WgetDoneCallback;
import com.netease.ntunisdk.base.utils.clientlog.ClientLog;
import com.netease.ntunisdk.base.utils.clientlog.ClientLogUtils;
import com.netease.ntunisdk.netease.listener.OnPauseStateChangeListener;
import com.netease.ntunisdk.gl_face_detect.Utils;
import com.netease.ntunisdk.utils.ChannelAASUtils;
import com.netease.ntunisdk.utils.LoginDoneHandler;
import com.netease.ntunisdk.utils.NeteaseUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the platform checks, the pay call and the two order-result hooks; the channel,
 * uid, session and user-info overrides here are stubs that return null or do nothing.
 */
abstract public class NeteaseBase extends ChannelAAS {
	/**
	 * Not set in this class; genClientLoginSn is its only reader here.
	 */
	protected boolean isGuestBind = false;
	private final static String TAG = "UniSDK vendor";
	private static final String MAINLAND_TEST_CLIENT_LOG_URL = "https://clientlog-test.example";
	/**
	 * Fallback upload endpoint, used when the JF_CLIENT_LOG_URL prop is empty.
	 */
	private static final String MAINLAND_CLIENT_LOG_URL = "https://clientlog.example";
	private static final String OVERSEA_CLIENT_LOG_URL = "https://clientlog-intl.example";
	/**
	 * Cached at init from the utility check. It decides whether transaction ids come from the
	 * shared ClientLog or from the handle's own field, and whether order info is merged into saved
	 * logs.
	 */
	private boolean isBaseNCLSupported;
	/**
	 * JSON keys shared by both index calls: createIndex writes them from the PRI_SAC and PRI_SP
	 * props, and handleProcessResult copies them back into manager props.
	 */
	private static final String SOURCE_APP_CHANNEL = "source_app_channel";
	private static final String SOURCE_PLATFORM = "source_platform";

	public NeteaseBase(Context ctx) {
		super(ctx);
	}

	@Override
	public void init(OnFinishInitListener listener) {
		// Must be set before the first startUniTransaction call below, because the handle's
		// transaction methods read it each time they run.
		isBaseNCLSupported = NeteaseUtils.isSupportNewClientLog();
		initClientLog();
		// Starts the first transaction once the handle exists; ntLogin and ntOpenManager each
		// start a fresh one later.
		ClientLogAgent.getInst().startUniTransaction();
		LoginDoneHandler.replaceLoginDoneListener();
		LoginDoneHandler.addObserver(new OnLoginDoneListener() {
			@Override
			public void loginDone(int ret) {
				UniSdkUtils.d(TAG, "observer loginDone code:" + ret);
				MpayApi.getInst().notifyGameLoginDone(ret);
				// Every result code is passed to the payment API, but only a zero code counts as
				// success and triggers the account-level helpers.
				if (ret == 0) {
					DataLinkHelper.getInst().onAccountLogin();
					DouYinProxy.getInst().loginWithGameUserId();
				}
			}
		});
	}

	/**
	 * Registers a handle that the log agent calls for its enabled switch, prop lookups,
	 * transaction ids and per-log enrichment, then sets the upload endpoint.
	 */
	private void initClientLog() {
		ClientLogAgent.getInst().init(new ClientLogHandle() {
			// Used only when the shared client log is not supported; it stays empty until
			// startUniTransaction runs.
			private String mUniTransactionId = "";

			@Override
			public boolean isEnabled() {
				// Logging is on unless UNISDK_LOG_STATUS is explicitly 0; a missing prop defaults
				// to 1.
				return SdkMgr.getInst().getPropInt("UNISDK_LOG_STATUS", 1)
						!= 0;
			}

			@Override
			public String getPropStr(String key, String defValue) {
				return SdkMgr.getInst().getPropStr(key, defValue);
			}

			@Override
			public String getTransId() {
				return UniSdkUtils.getTransid(myCtx);
			}

			@Override
			public String getUniTransactionId() {
				if (isBaseNCLSupported) {
					return ClientLog.getInst().getUniTransactionId();
				}
				return mUniTransactionId;
			}

			@Override
			public void startUniTransaction() {
				if (isBaseNCLSupported) {
					ClientLog.getInst().startUniTransaction(myCtx);
				} else {
					mUniTransactionId = genUniTransactionId();
					UniSdkUtils.d(TAG, "startUniTransaction: " + mUniTransactionId);
				}
			}

			private String genUniTransactionId() {
				// Joins the device UDID, epoch millis and a zero-padded nine-digit random number
				// with underscores. For example, a random 42 gives udid_1234567890123_000000042.
				// nextInt bounds the value to 0..999999999, so the padding is always exactly nine
				// digits.
				return String.format("%s_%s_%s", UniSdkUtils.getDeviceUDID(myCtx),
						System.currentTimeMillis(), String.format(Locale.US, "%09d", new Random().nextInt(1000_000_000)));
			}

			@Override
			public JSONObject wrapClientLogInfo(String info) {
				// Caller fields go in first, so the common fields written next overwrite any
				// same-named keys; res_code is the one exception, because it is only defaulted.
				JSONObject ret = buildCustomCLInfo(info);
				appendCommonCLInfo(ret);

				try {
					// A failure while stripping IP values is swallowed, so the log object is still
					// returned.
					if (SdkMgr.getInst().getPropInt("DISABLE_UPLOAD_LOCAL_IP", 0) == 1) {
						UniSdkUtils.traverseJSONObject2removeIP(ret);
					}
				} catch (Exception e) {
				}

				return ret;
			}

			private JSONObject buildCustomCLInfo(String info) {
				JSONObject customInfo = null;
				// Empty or unparsable info yields an empty object, so every log has a JSON body to
				// enrich.
				if (!TextUtils.isEmpty(info)) {
					try {
						customInfo = new JSONObject(info);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (customInfo == null) {
					customInfo = new JSONObject();
				}
				return customInfo;
			}

			private void appendCommonCLInfo(JSONObject ret) {
				try {
					// Keeps a caller-supplied res_code and adds 200 only when the key is absent.
					if (!ret.has("res_code")) {
						ret.put("res_code", 200);
					}
					ret.put("gameid", SdkMgr.getInst().getPropStr("JF_GAMEID"));
					ret.put("uid", SdkMgr.getInst().getPropStr("UIN"));
					ret.put("aid", SdkMgr.getInst().getPropStr("USERINFO_AID"));
					ret.put("roleid", SdkMgr.getInst().getPropStr("USERINFO_UID"));
					ret.put("hostid", SdkMgr.getInst().getPropStr("USERINFO_HOSTID"));
					ret.put("transid", UniSdkUtils.getTransid(myCtx));
					ret.put("packagename", UniSdkUtils.getAppPackageName(myCtx));

					ret.put("channel", SdkMgr.getInst().getChannel());
					ret.put("app_channel", SdkMgr.getInst().getAppChannel());
					ret.put("platform", SdkMgr.getInst().getPlatform());
					ret.put("version", SdkMgr.getInst().getSDKVersion(SdkMgr.getInst().getChannel()));
					ret.put("uni_version", getUniSDKVersion());
					ret.put("base_version", SdkMgr.getBaseVersion());

					ret.put("UDID", SdkMgr.getInst().getUdid());
					ret.put("unisdk_deviceid", UniSdkUtils.getUnisdkDeviceId(myCtx));

					// Both time fields carry the same local-time string. A new formatter is built
					// per call, which avoids sharing a SimpleDateFormat, a class that is not
					// thread-safe.
					String timeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
					ret.put("logtime", timeStr);
					ret.put("timestamp", timeStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		String clientLogUrl = SdkMgr.getInst().getPropStr("JF_CLIENT_LOG_URL");
		// A configured URL is first reduced through getTopLevelDomain; without one, the mainland
		// default is used.
		if (!TextUtils.isEmpty(clientLogUrl)) {
			clientLogUrl = NeteaseUtils.getTopLevelDomain(clientLogUrl);
		} else {
			clientLogUrl = MAINLAND_CLIENT_LOG_URL;
		}
		ClientLogAgent.getInst().setClientLogUrl(clientLogUrl);
	}

	@Override
	public void ntLogin() {
		// Begins a new transaction before the login flow, so that login's logs carry a fresh id.
		ClientLogAgent.getInst().startUniTransaction();
		super.ntLogin();
	}

	protected abstract boolean isHmPlatform();

	abstract protected boolean isIosPlatform();
	
	/**
	 * Receives true on pause and false on resume; may stay null, and every call site checks for
	 * that.
	 */
	protected volatile OnPauseStateChangeListener mOnPauseStateChangeListener;
	/**
	 * Starts true, so the activity counts as paused until the first handleOnResume. It is volatile
	 * so that reads from other threads see the latest value.
	 */
	protected volatile boolean mHasPaused = true;

	@Override
	public String getChannel() {
		return null;
	}

	@Override
	public String getLoginUid() {
		return null;
	}

	@Override
	public String getLoginSession() {
		return null;
	}

	@Override
	public void upLoadUserInfo() {

	}

	public void openManager() {
	}

	@Override
	protected void gameLoginSuccess() {
		super.gameLoginSuccess();
		// Runs after the parent's success handling has finished.
		DataLinkHelper.getInst().onRoleLogin();
	}

	/**
	 * Rewrites the caller's JSON in place and re-dispatches it through the manager. For example,
	 * {methodId:"x"} becomes {methodId:"unisdkChannelAAS", sourceMethodId:"x", sdkUid, platform,
	 * hasRealNameSet}. A missing methodId gives an empty sourceMethodId.
	 */
	protected void unisdkChannelAAS(JSONObject jObj, boolean hasRealnameSet) {
		try {
			jObj.put("sdkUid", getPropStr("UIN"));
			jObj.put("platform", getPlatform());
			jObj.put("hasRealNameSet", hasRealnameSet);
			String sourceMethodId = jObj.optString("methodId");
			jObj.put("sourceMethodId", sourceMethodId);
			jObj.put("methodId", "unisdkChannelAAS");
			SdkMgr.getInst().ntExtendFunc(jObj.toString());
		} catch (Exception e) {
			UniSdkUtils.d(TAG, "unisdkChannelAAS exception:" + e.getMessage());
		}
	}

	protected void updateRealNameStatus(boolean hasRealNameSet) {
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("methodId", "updateRealnameStatus");
			String sdkUid = getPropStr("UIN");
			// Without a UIN there is no account to update, so nothing is sent.
			if (TextUtils.isEmpty(sdkUid)) {
				UniSdkUtils.d(TAG, "sdkUid is empty, updateRealNameStatus ignore");
				return;
			}
			jObj.put("sdkUid", sdkUid);
			jObj.put("platform", getPlatform());
			jObj.put("isFromRealnameVerify", true);
			jObj.put("hasRealNameSet", hasRealNameSet);
			SdkMgr.getInst().ntExtendFunc(jObj.toString());
		} catch (Exception e) {
			UniSdkUtils.d(TAG, "updateRealNameStatus exception:" + e.getMessage());
		}
	}

	public void ntOpenManager() {
		ClientLogAgent.getInst().startUniTransaction();
		super.ntOpenManager();
	}

	@Override
	public void ntExtendFunc(String jsonParam) {
		// Empty input is logged and dropped, without reaching the parent.
		if (TextUtils.isEmpty(jsonParam)) {
			UniSdkUtils.d(TAG, "ntExtendFunc param empty!");
			return;
		}

		// This cheap substring test avoids JSON parsing for calls unrelated to
		// checkRealnameWithSn; those go straight to the parent.
		if (!jsonParam.contains("checkRealnameWithSn")) {
			super.ntExtendFunc(jsonParam);
			return;
		}

		try {
			JSONObject jObj = new JSONObject(jsonParam);
			String methodId = jObj.optString("methodId");
			// Only a case-insensitive methodId match gets the platform added, since the substring
			// could also appear in some other field.
			if ("checkRealnameWithSn".equalsIgnoreCase(methodId)) {
				jObj.put("platform", getPlatform());
			}
			jsonParam = jObj.toString();
		} catch (Exception e) {
			UniSdkUtils.d(TAG, "extendFunc Exception:" + e.getMessage());
		}
		super.ntExtendFunc(jsonParam);
	}

	@Override
	public boolean hasFeature(String props) {
		// The realname dialog feature is answered from the channel check alone, without asking the
		// parent.
		if ("FEATURE_HAS_REALNAME_DIALOG".equals(props)) {
			return ChannelAASUtils.isNeteaseChannel();
		}
		return super.hasFeature(props);
	}
	
	public void login() {
	}

	public void logout() {
	}

	/**
	 * Takes one of two routes. With UNISDK_JF_GAS3_URL set, it POSTs {"index":…} to
	 * base/query_index through the PAY queue. Otherwise it GETs
	 * CODE_SCANNER_PAY_URL/queryindex?index=…, reading that URL from the manager prop first and
	 * then from the local prop. Both routes end in handleProcessResult with the same dataId and
	 * index.
	 */
	protected void queryIndex(String dataId, String index) {
		final String gas3Url = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
		if (!TextUtils.isEmpty(gas3Url)) {
			JSONObject bodyJson = new JSONObject();
			try {
				bodyJson.put("index", index);
			} catch (JSONException e) {
				UniSdkUtils.e(TAG, "indexJson JSONException:" + e.getMessage());
			}
			StringBuilder gas3QueryIndexUrl = new StringBuilder(gas3Url);
			// Adds a slash only when one is missing, so both "base/" and "base" give
			// "base/query_index".
			if (gas3Url.endsWith("/")) {
				gas3QueryIndexUrl.append("query_index");
			} else {
				gas3QueryIndexUrl.append("/query_index");
			}
			UniSdkUtils.d(TAG, "post json index, queryIndexUrl:" + gas3QueryIndexUrl);
			HTTPQueue.QueueItem qitem = HTTPQueue.NewQueueItem();
			qitem.method = "POST";
			qitem.url = gas3QueryIndexUrl.toString();
			qitem.bSync = true;
			qitem.leftRetry = 0; // 不需要重试
			qitem.setBody(bodyJson.toString());// 传入 json数据
			// Tags the request; IndexCallback2 receives this tag but ignores it.
			qitem.transParam = "UNISDK_QUERYINDEX_URL";
			qitem.callback = new IndexCallback2(dataId, index);

			// With a key, addJFGasSign fills the header map from the body. A signing exception is
			// only logged, and the request still goes out with whatever headers were added.
			String key = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
			if (!TextUtils.isEmpty(key)) {
				HashMap<String, String> headers = new HashMap<String, String>();
				try {
					Utils.addJFGasSign(qitem, bodyJson.toString(), headers, key);
				} catch (Exception e) {
					UniSdkUtils.d(TAG, "hmacSHA256Signature exception:" + e.getMessage());
				}
				qitem.setHeaders(headers);
			} else {
				UniSdkUtils.d(TAG, "JF_CLIENT_KEY empty");
			}

			HTTPQueue.getInstance("PAY").addItem(qitem);
		} else {
			String codeScannerPayUrl = SdkMgr.getInst().getPropStr("CODE_SCANNER_PAY_URL");
			if (TextUtils.isEmpty(codeScannerPayUrl)) {
				codeScannerPayUrl = getPropStr("CODE_SCANNER_PAY_URL");
			}
			StringBuilder queryIndexUrl = new StringBuilder(codeScannerPayUrl);
			if (codeScannerPayUrl.endsWith("/")) {
				queryIndexUrl.append(String.format("queryindex?index=%s", index));
			} else {
				queryIndexUrl.append(String.format("/queryindex?index=%s", index));
			}
			UniSdkUtils.d(TAG, "get index,queryIndexUrl:" + queryIndexUrl);
			NetUtil.wget(queryIndexUrl.toString(), new IndexCallback(dataId, index));
		}
	}

	/**
	 * Every failure path reports through notifyOrderFinish an OrderInfo with product id -1, status
	 * 3, the reason text and the web-payment flag. On success, the rebuilt order goes instead to
	 * ntCheckOrder.
	 */
	private void handleProcessResult(String dataId, String index, String res) {
		UniSdkUtils.d(TAG, "queryIndexUrl res:" + res);
		if (TextUtils.isEmpty(res)) {
			UniSdkUtils.d(TAG, "获取index失败");
			OrderInfo curOrderInfo = new OrderInfo("-1");
			curOrderInfo.setOrderStatus(3);
			curOrderInfo.setOrderErrReason("获取index失败");
			curOrderInfo.setIsWebPayment(true);
			notifyOrderFinish(dataId, index, curOrderInfo);
			return;
		}
		try {
			JSONObject json = new JSONObject(res);
			// The order data is read only when the response code is 200; any other code fails with
			// the server's err text.
			int code = json.optInt("code");
			if (200 == code) {
				String data = json.optString("data", "");
				String data_md5 = NeteaseUtils.stringMD5(data.getBytes());
				// Data is accepted only if its MD5 hex matches the requested index, ignoring case.
				// The MD5 is taken over the Base64 text itself, not over the decoded JSON.
				if (data_md5.equalsIgnoreCase(index)) {
					String data_s = new String(Base64.decode(data, Base64.DEFAULT), "UTF-8");
					UniSdkUtils.d(TAG, "queryIndexUrl data:" + data_s);
					JSONObject jsonData = new JSONObject(data_s);
					
					String uid = jsonData.optString("uid");
					UniSdkUtils.d(TAG, "web uid:" + uid + ", mobile uid:" + SdkMgr.getInst().getPropStr("UIN"));
					((SdkBase) SdkMgr.getInst()).setWebOrderByCodeScannerListener(new WebOrderCheckListener(dataId, index), 1);
					
					// Fields missing from the decoded JSON become empty strings through optString.
					String pid = jsonData.optString("pid");
					String count = jsonData.optString("count");
					String hostid = jsonData.optString("serverid");
					String roleId = jsonData.optString("roleid");
					String rolename = jsonData.optString("rolename");
					String vipLevel = jsonData.optString("vip_level");
					String level = jsonData.optString("rolelv");
					String aid = jsonData.optString("aid");
					UniSdkUtils.d(TAG, "aid:" + aid);
					String privateparam = jsonData.optString("privateparam");
					// These defaults stay when privateparam is absent, is not Base64, or lacks the
					// key.
					String hostname = "0";
					String left_money = "0";
					String org_name = "0";
					String isyunying = "1";
					if (!TextUtils.isEmpty(privateparam)) {
						if (StrUtil.isBase64(privateparam)) {
							String privateparam0 = new String(Base64.decode(privateparam, Base64.DEFAULT), "UTF-8");
							UniSdkUtils.d(TAG, "privateparam:" + privateparam0);
							// Decoded privateparam is read as a query string such as
							// hostname=s1&left_money=10&by_unisdk=0. A value containing "=" is cut
							// at its first "=", and a pair with no value splits into one element
							// and is skipped.
							String[] arr = privateparam0.split("&");
							for (int i = 0, length = arr.length; i < length; i++) {
								String temp = arr[i];
								String[] tempArr = temp.split("=");
								if (tempArr.length > 1) {
									if ("hostname".equals(tempArr[0])) {
										hostname = tempArr[1];
									} else if ("by_unisdk".equals(tempArr[0])) {
										isyunying = tempArr[1];
									} else if ("left_money".equals(tempArr[0])) {
										left_money = tempArr[1];
									} else if ("org_name".equals(tempArr[0])) {
										org_name = tempArr[1];
									}
								}
							}
						}
					}
					// The raw privateparam and both source fields are stored as props, whether or
					// not privateparam decoded.
					SdkMgr.getInst().setPropStr("UNISDK_SERVER_PRIVATEPARAM", privateparam);
					SdkMgr.getInst().setPropStr("SOURCE_APP_CHANNEL", jsonData.optString(SOURCE_APP_CHANNEL));
					SdkMgr.getInst().setPropStr("SOURCE_PLATFORM", jsonData.optString(SOURCE_PLATFORM));
					// Starts from the full decoded JSON and adds the USERINFO_* style keys; the
					// result becomes the order's QR-code params.
					JSONObject localJsonData = new JSONObject(data_s);
					localJsonData.put("UIN", uid);
					localJsonData.put("USERINFO_HOSTID", hostid);
					localJsonData.put("USERINFO_HOSTNAME", hostname);
					localJsonData.put("USERINFO_BALANCE", left_money);
					localJsonData.put("USERINFO_ORG", org_name);
					localJsonData.put("USERINFO_UID", roleId);
					localJsonData.put("USERINFO_NAME", rolename);
					localJsonData.put("USERINFO_VIP", vipLevel);
					localJsonData.put("USERINFO_GRADE", level);
					try {
						// A non-numeric or empty aid leaves USERINFO_AID out instead of failing
						// the order.
						localJsonData.put("USERINFO_AID", Integer.parseInt(aid));
					} catch (NumberFormatException e) {
						UniSdkUtils.e(TAG, "aid parseInt exception");
					}
					
					localJsonData.put("GAME_UID", "");
					
					localJsonData.put("UNISDK_EXT_INFO", isyunying);
					OrderInfo orderInfo = new OrderInfo(pid);
					orderInfo.setCount(Integer.parseInt(count));
					orderInfo.setOrderDesc(orderInfo.getProductName());
					// Uses the currency prop, or the fixed fallback text when that prop is empty.
					orderInfo.setOrderCurrency(TextUtils.isEmpty(SdkMgr.getInst().getPropStr("currency")) ? "仙玉" : SdkMgr.getInst().getPropStr("currency"));
					orderInfo.setIsWebPayment(true);
					orderInfo.setQrCodeParams(localJsonData.toString());
					orderInfo.setUid(uid);
					orderInfo.setAid(aid);
					orderInfo.setServerId(hostid);
					orderInfo.setUserName(roleId);
					orderInfo.setJfExtInfo(privateparam);
					// The result arrives at the WebOrderCheckListener registered above, which
					// forwards it to notifyOrderFinish with this dataId and index.
					SdkMgr.getInst().ntCheckOrder(orderInfo);
				} else {
					UniSdkUtils.d(TAG, "index校验不通过");
					OrderInfo curOrderInfo = new OrderInfo("-1");
					curOrderInfo.setOrderStatus(3);
					curOrderInfo.setOrderErrReason("index校验不通过");
					curOrderInfo.setIsWebPayment(true);
					notifyOrderFinish(dataId, index, curOrderInfo);
				}
			} else {
				String err = json.optString("err");
				OrderInfo curOrderInfo = new OrderInfo("-1");
				curOrderInfo.setOrderStatus(3);
				curOrderInfo.setOrderErrReason(err);
				curOrderInfo.setIsWebPayment(true);
				notifyOrderFinish(dataId, index, curOrderInfo);
				UniSdkUtils.d(TAG, "err:" + err);
			}
		} catch (JSONException e) {
			// Catches JSON errors from both the outer response and the decoded data.
			e.printStackTrace();
			UniSdkUtils.d(TAG, "数据json解析错误");
			OrderInfo curOrderInfo = new OrderInfo("-1");
			curOrderInfo.setOrderStatus(3);
			curOrderInfo.setOrderErrReason("数据json解析错误");
			curOrderInfo.setIsWebPayment(true);
			notifyOrderFinish(dataId, index, curOrderInfo);
		} catch (UnsupportedEncodingException e) {
			// Reached if decoding the Base64 bytes as UTF-8 fails.
			e.printStackTrace();
			UniSdkUtils.d(TAG, "数据编码错误");
			OrderInfo curOrderInfo = new OrderInfo("-1");
			curOrderInfo.setOrderStatus(3);
			curOrderInfo.setOrderErrReason("数据编码错误");
			curOrderInfo.setIsWebPayment(true);
			notifyOrderFinish(dataId, index, curOrderInfo);
		}
	}

	/**
	 * Subclass hook that receives every web-order outcome for a dataId and index pair, success or
	 * failure.
	 */
	abstract protected void notifyOrderFinish(String dataId, String index, OrderInfo orderInfo);
	
	/**
	 * Forwards only orderCheckDone; consume results are ignored.
	 */
	class WebOrderCheckListener implements OnOrderCheckListener {
		private String dataId;
		private String index;
		
		public WebOrderCheckListener(String dataId, String index) {
			this.dataId = dataId;
			this.index = index;
		}

		@Override
		public void orderCheckDone(OrderInfo orderInfo) {
			notifyOrderFinish(dataId, index, orderInfo);
		}
		@Override
		public void orderConsumeDone(OrderInfo orderInfo) {
		}
	}

	/**
	 * Callback for the GET route of queryIndex.
	 */
	class IndexCallback implements WgetDoneCallback {
		private String dataId;
		private String index;

		public IndexCallback(String dataId, String index) {
			this.dataId = dataId;
			this.index = index;
		}

		@Override
		public void ProcessResult(String res) {
			handleProcessResult(dataId, index, res);
		}
	}

	/**
	 * Callback for the POST route; the constructor takes dataId then index, matching
	 * IndexCallback.
	 */
	class IndexCallback2 implements HTTPCallback {
		private String index;
		private String dataId;

		public IndexCallback2(String dataId, String index) {
			this.index = index;
			this.dataId = dataId;
		}

		@Override
		public boolean processResult(String res, String transparam) {
			handleProcessResult(dataId, index, res);
			return false;
		}
	}

	protected void saveClientLog(String... params) {
		// Overload for logs that carry no order.
		saveClientLog(null, params);
	}

	/**
	 * Builds a JSON object from the string params. When the agent is disabled, the parent's
	 * saveClientLog receives the order and the JSON as they are. Otherwise, order fields are
	 * merged only when the shared client log is supported.
	 */
	protected void saveClientLog(OrderInfo orderInfo, String... params) {
		// Without a context, nothing is logged at all.
		if (myCtx == null) {
			return;
		}

		Map<String, Object> logParams = ChannelAASUtils.stringArgs2Map(params);
		JSONObject jInfo = new JSONObject(logParams);
		if (ClientLogAgent.getInst().isDisabled()) {
			super.saveClientLog(orderInfo, jInfo.toString());
			return;
		}
		if (orderInfo != null && isBaseNCLSupported) {
			ClientLogUtils.addOrderInfo2Json(orderInfo, jInfo);
		}
		ClientLogAgent.getInst().saveClientLog(myCtx, jInfo.toString());
	}

	protected abstract void callPay(final OrderInfo orderInfo);

	protected abstract void checkOrderDoneUI(final OrderInfo orderInfo);

	@Override
        public void checkOrder(final OrderInfo orderInfo) {
        }

	/**
	 * Picks the URL in this order: UNISDK_CREATEINDEX_URL, then UNISDK_JF_GAS3_URL with
	 * create_index appended. With neither, the order fails at once with status 3 through
	 * checkOrderDoneUI.
	 */
	protected void createIndex(final OrderInfo orderInfo) {
		String createIndexUrl = SdkMgr.getInst().getPropStr("UNISDK_CREATEINDEX_URL");
		if (TextUtils.isEmpty(createIndexUrl)) {
			String gas3Url = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
			if (!TextUtils.isEmpty(gas3Url)) {
				StringBuilder gas3CreateIndexUrl = new StringBuilder(gas3Url);
				if (gas3Url.endsWith("/")) {
					gas3CreateIndexUrl.append("create_index");
				} else {
					gas3CreateIndexUrl.append("/create_index");
				}
				createIndexUrl = gas3CreateIndexUrl.toString();
			}
		}
		if (!TextUtils.isEmpty(createIndexUrl)) {
			JSONObject bodyJson = new JSONObject();
			try {
				JSONObject jsonData = new JSONObject();
				String aid = getPropStr("USERINFO_AID", "");
				String roleName = getPropStr("USERINFO_NAME");
				String vipLevel = getPropStr("USERINFO_VIP");
				String gameUid = getPropStr("UIN");
				String level = getPropStr("USERINFO_GRADE");
				String server = getPropStr("USERINFO_HOSTID");
				String roleId = getPropStr("USERINFO_UID");
				// The order's own ext info wins over the UNISDK_EXT_INFO prop.
				String extInfo = orderInfo.getJfExtInfo();
				if (TextUtils.isEmpty(extInfo)) {
					extInfo = getPropStr("UNISDK_EXT_INFO");
				}
				String channelExtinfo = getPropStr("CHANNEL_EXT_INFO");
				jsonData.put("aid", aid);
				jsonData.put("rolename", roleName);
				jsonData.put("vip_level", vipLevel);
				jsonData.put("timestamp", String.valueOf(System.currentTimeMillis()));
				// When isIosPlatform is true, the product id is sent as bid unless ENABLE_IOS_PID
				// is on; otherwise it is always sent as pid.
				if (isIosPlatform()) {
					boolean enableIosPid = SdkMgr.getInst().hasFeature("ENABLE_IOS_PID");
					if (enableIosPid) {
						jsonData.put("pid", orderInfo.getProductId());
					} else {
						jsonData.put("bid", orderInfo.getProductId());
					}
				} else {
					jsonData.put("pid", orderInfo.getProductId());
				}
				jsonData.put("count", String.valueOf(orderInfo.getCount()));
				jsonData.put("os_name", "vendor_simulator");
				jsonData.put("uid", gameUid);
				jsonData.put("rolelv", level);
				jsonData.put("serverid", server);
				jsonData.put("roleid", roleId);
				// Replaces the string timestamp put earlier with a numeric millisecond value.
				jsonData.put("timestamp", System.currentTimeMillis());
				if (!TextUtils.isEmpty(extInfo)) {
					jsonData.put("privateparam", extInfo);
				}
				if (!TextUtils.isEmpty(channelExtinfo)) {
					jsonData.put("channelextinfo", channelExtinfo);
				}
				jsonData.put(SOURCE_APP_CHANNEL, getPropStr("PRI_SAC"));
				jsonData.put(SOURCE_PLATFORM, getPropStr("PRI_SP"));
				// The whole data object is sent Base64-encoded under "data"; Base64.DEFAULT
				// inserts a line break every 76 characters.
				bodyJson.put("data", Base64.encodeToString(jsonData.toString().getBytes(), Base64.DEFAULT));
			} catch (JSONException e) {
				UniSdkUtils.e(TAG, "indexJson JSONException:" + e.getMessage());
			}
			UniSdkUtils.d(TAG, "post json index, createIndexUrl:" + createIndexUrl);
			UniSdkUtils.d(TAG, "bodyJson json:" + bodyJson);
			HTTPQueue.QueueItem qitem = HTTPQueue.NewQueueItem();
			qitem.method = "POST";
			qitem.url = createIndexUrl;
			qitem.bSync = true;
			qitem.leftRetry = 0; // 不需要重试
			qitem.setBody(bodyJson.toString());// 传入 json数据
			qitem.transParam = "UNISDK_CREATEINDEX_URL";
			qitem.callback = new HTTPCallback() {
				@Override
				public boolean processResult(String res, String transParam) {
					UniSdkUtils.d(TAG, "createIndexUrl res:" + res);
					// An empty response fails the order without trying to parse it.
					if (TextUtils.isEmpty(res)) {
						UniSdkUtils.d(TAG, "create index失败");
						orderInfo.setOrderStatus(3);
						checkOrderDoneUI(orderInfo);
						return false;
					}
					try {
						JSONObject json = new JSONObject(res);
						int code = json.optInt("code");
						UniSdkUtils.d(TAG, "result code:" + code);
						if (200 == code) {
							// The returned index becomes the order id; a missing index gives an
							// empty id.
							String index = json.optString("index", "");
							orderInfo.setOrderId(index);
							// 需要在主线程里发起支付
							((Activity) myCtx).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									callPay(orderInfo);
								}
							});
						} else {
							// Any code other than 200 fails the order with status 3.
							orderInfo.setOrderStatus(3);
							checkOrderDoneUI(orderInfo);
						}
					} catch (JSONException e) {
						UniSdkUtils.d(TAG, "数据json解析错误:" + e.getMessage());
						// An unparsable response also fails the order with status 3.
						orderInfo.setOrderStatus(3);
						checkOrderDoneUI(orderInfo);
					}
					return false;
				}
			};

			String key = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
			if (!TextUtils.isEmpty(key)) {
				HashMap<String, String> headers = new HashMap<String, String>();
				try {
					Utils.addJFGasSign(qitem, bodyJson.toString(), headers, key);
				} catch (Exception e) {
					UniSdkUtils.d(TAG, "hmacSHA256Signature exception:" + e.getMessage());
				}
				qitem.setHeaders(headers);
			} else {
				UniSdkUtils.d(TAG, "JF_CLIENT_KEY empty");
			}

			HTTPQueue.getInstance("PAY").addItem(qitem);
		} else {
			UniSdkUtils.d(TAG, "create index url empty");
			orderInfo.setOrderStatus(3);
			checkOrderDoneUI(orderInfo);
		}
	}

	@Override
	public void handleOnResume() {
		super.handleOnResume();
		// The flag changes before the listener is notified, so a listener that reads mHasPaused
		// sees the new state.
		mHasPaused = false;
		UniSdkUtils.d(TAG, "mHasPaused=" + mHasPaused);
		if (mOnPauseStateChangeListener != null) {
			mOnPauseStateChangeListener.onPauseStateChanged(false);
		}
	}

	@Override
	public void handleOnPause() {
		super.handleOnPause();
		// Same order as on resume: flag first, then the listener with true.
		mHasPaused = true;
		UniSdkUtils.d(TAG, "mHasPaused=" + mHasPaused);
		if (mOnPauseStateChangeListener != null) {
			mOnPauseStateChangeListener.onPauseStateChanged(true);
		}
	}

	@Override
	protected void genClientLoginSn() {
		// a guest bind keeps the current login sn
		if (isGuestBind) {
			UniSdkUtils.d(TAG, "guest bind, not refresh client login sn");
		} else {
			UniSdkUtils.d(TAG, "super.genClientLoginSn()");
			// Outside a guest bind, the parent generates a fresh sn.
			super.genClientLoginSn();
		}
	}
}
