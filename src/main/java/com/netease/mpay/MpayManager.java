/*
 * Central singleton for a game-side account and payment SDK. It keeps per-app configuration,
 * shared callback holders, an optional real-name API and a time-limited "API available" gate. init
 * must run first for an app id so that getMpayConfig returns its stored config rather than a
 * default one. The login entry points (startLogin, startRoleBindLogin, loginByType,
 * loginWithOptions) launch login screens, and startLoginActivity picks the screen from the channel
 * type or runs guest and DaShen flows inline. Login outcomes go through handleLoginResult and
 * deliverResult, which hand the checked result to an ActivityResultCallback.
 * checkPermissionsAndLogin runs the permission request first and the AuthManager game-init login
 * after it, then copies the returned account config into process-wide state.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.bridge.douyin.DataLinkHelper;
import com.netease.mpay.bridge.douyin.DouYinProxy;
import com.netease.mpay.callback.ScanCodeCallback;
import com.netease.mpay.route.CbgLoginRoute;
import com.netease.mpay.codescanner.QrScannerOptions;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.AccountConfig;
import com.netease.mpay.account.model.DepositInfo;
import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.account.model.ErrorCounter;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.localstore.CommonConfigStore;
import com.netease.mpay.data.store.ErrorCounterStore;
import com.netease.mpay.logintype.LoginType;
import com.netease.mpay.login2.UserTicketTask;
import com.netease.mpay.login2.UrsDeviceIdTask;
import com.netease.mpay.login2.EcardPayRequest;
import com.netease.mpay.login2.BaseLoginTask;
import com.netease.mpay.login2.DeviceReportTask;
import com.netease.mpay.login2.PrefetchMobileTask;
import com.netease.mpay.login2.GameInitTask;
import com.netease.mpay.login2.base.ResultCallback2.ErrorCode;
import com.netease.mpay.intent.AccessTokenData;
import com.netease.mpay.intent.AccountLoginData;
import com.netease.mpay.intent.AuthCallbackData;
import com.netease.mpay.intent.AuthIntentData;
import com.netease.mpay.intent.DoulinkAuthData;
import com.netease.mpay.intent.ExtraOnePass;
import com.netease.mpay.intent.FacebookLoginIntent;
import com.netease.mpay.intent.GetCredentialsData;
import com.netease.mpay.intent.GoogleLoginIntent;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginData;
import com.netease.mpay.intent.LoginIntentData;
import com.netease.mpay.intent.LoginStateData;
import com.netease.mpay.intent.EnterMobileIntent;
import com.netease.mpay.intent.MobileVerifyIntent;
import com.netease.mpay.intent.OnePassActionData;
import com.netease.mpay.intent.UserTicketRequest;
import com.netease.mpay.intent.WebLinkData;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.FailureResult;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.login.OnePassLoginMgr;
import com.netease.mpay.login.activity.BattleNetAuthActivity;
import com.netease.mpay.login.activity.QrLoginHelper;
import com.netease.mpay.pay.signpay.SignPayChannelCallback;
import com.netease.mpay.realname.FaceDetectCallback;
import com.netease.mpay.realname.RealnameFaceVerifier;
import com.netease.ntunisdk.gl_face_detect.realname.GLFaceDetectData;
import com.netease.mpay.realname.RealnameApi;
import com.netease.mpay.realname.RealnameBuilder;
import com.netease.mpay.context.SdkContext;
import com.netease.mpay.intent.WebLinkData.WebLinkCallback;
import com.netease.mpay.server.response.AccountTypeChecker;
import com.netease.mpay.server.response.CredentialResp;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.server.response.EntranceConfig;
import com.netease.mpay.widget.PermissionUtils;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.AccountStatusChecker;
import com.netease.mpay.widget.ActivityTracker;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.CallbackHolder;
import com.netease.mpay.widget.broker.WidgetBroker;
import com.netease.payconfirm.ConfirmApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MpayManager {

	/**
	 * Public static flag that callers can toggle; nothing in this class reads it.
	 */
	public static Boolean debugMode = false;
	/**
	 * Gate read by isApiAvailable and checkCallFrequency. updateApiState sets it, and ApiResetTask
	 * sets it back to true three seconds after a false update.
	 */
	private static Boolean apiAvailable = true;
	/**
	 * Hash of the activity passed to the latest updateApiState call. A scheduled ApiResetTask
	 * compares its own hash with this value, so a reset is dropped once a different activity has
	 * reported its state in the meantime.
	 */
	private static int lastActivityHash = 0;
	private static MpayManager instance = null;

	/**
	 * Lazily creates the single instance. The null check is repeated inside the class lock so that
	 * two threads racing on the first call still create only one object.
	 */
	public static MpayManager getInstance() {
		if (instance == null)
			synchronized (MpayManager.class) {
				if (instance == null) {
					instance = new MpayManager();
				}
			}
		return instance;
	}

	/**
	 * Public holders that screens and flows fetch their callbacks from. onDestroy clears only
	 * authCallbacks and backgroundAuthCallbacks, so the other holders keep their entries across
	 * onDestroy.
	 */
	public CallbackHolder<UCEntryCallback> ucEntryCallbacks = new CallbackHolder<UCEntryCallback>();
	public CallbackHolder<AuthenticationCallback> authCallbacks = new CallbackHolder<AuthenticationCallback>();
	public CallbackHolder<BackgroundAuthenticationCallback> backgroundAuthCallbacks = new CallbackHolder<BackgroundAuthenticationCallback>();
	public CallbackHolder<WebLinkCallback> webLinkCallbacks = new CallbackHolder<WebLinkCallback>();
	public CallbackHolder<QrCodeScannerCallback> qrCodeCallbacks = new CallbackHolder<QrCodeScannerCallback>();
	public CallbackHolder<QrScannerOptions> qrScannerOptions = new CallbackHolder<QrScannerOptions>();
	public CallbackHolder<PaymentCallback> paymentCallbacks = new CallbackHolder<PaymentCallback>();
	public CallbackHolder<PermissionActivity.ResultCallback2> permissionCallbacks = new CallbackHolder<PermissionActivity.ResultCallback2>();
	public CallbackHolder<GuestRecoverActivity.RecoverResultCallback> deviceCallbacks = new CallbackHolder<GuestRecoverActivity.RecoverResultCallback>();
	public CallbackHolder<SetRealnameCallback> setRealnameCallbacks = new CallbackHolder<SetRealnameCallback>();
	public CallbackHolder<MobileBindCallback> mobileBindCallbacks = new CallbackHolder<MobileBindCallback>();
	public CallbackHolder<SignPayChannelCallback> signPayCallbacks = new CallbackHolder<SignPayChannelCallback>();
	public CallbackHolder<GetCredentialsCallback> credentialsCallbacks = new CallbackHolder<GetCredentialsCallback>();
	public CallbackHolder<UserTicketCallback> userTicketCallbacks = new CallbackHolder<UserTicketCallback>();
	public CallbackHolder<ScanCodeCallback> extraCallbacks = new CallbackHolder<ScanCodeCallback>();
	public CallbackHolder< QrLoginHelper.QrLoginHandler > accountCallbacks = new CallbackHolder<QrLoginHelper.QrLoginHandler>();
	public CallbackHolder< WebLinkData.WebLinkCallback > loginSubCallbacks = new CallbackHolder<WebLinkData.WebLinkCallback>();

	/**
	 * Set by init. It stays null when the real-name SDK classes are not present, so getRealnameApi
	 * callers must handle null.
	 */
	private RealnameApi realnameApi;
	/**
	 * Optional sink for client log events; saveClientLog does nothing while it is null.
	 */
	private CommonMpayExtCallback extCallback;
	/**
	 * Maps a call-info key to the elapsedRealtime value, in milliseconds, of the last call that
	 * checkCallFrequency let through for that key.
	 */
	private final HashMap<String, Long> lastCallTimes = new HashMap<String, Long>();
	/**
	 * Config per SDK app id. A repeated init with the same id replaces the earlier entry. Writes
	 * happen under this map's lock.
	 */
	private final HashMap<String, MpayConfig> configMap = new HashMap<String, MpayConfig>();

	private MpayManager() {
	}

	/**
	 * Registers the activity for tracking, starts the counter tracker under the "mpay" tag, and
	 * probes for the real-name SDK. It then stores the config and initialises the pay and login
	 * contexts with the same id, key and config.
	 */
	public void init(Activity activity, String sSdkAppId, String sSdkAppKey, MpayConfig config) {
		ActivityTracker.getInstance().register(activity);
		MCountTracker.getInstance().initTracker(activity, sSdkAppId, "mpay", null, null);
		boolean useRealnameApi = false;
		try {
			// Loading this class only serves to detect whether the real-name SDK is on the
			// classpath. A failed load is caught below and leaves useRealnameApi false.
			Class.forName("com.netease.mpay.realname.activity.BaseActivity");
			useRealnameApi = true;
		} catch (Exception x) {
			Logger2.debug("real name sdk NOT installed");
		}
		// The RealnameBuilder is only built after a successful probe, so an app without the
		// real-name SDK never touches its classes here.
		realnameApi = useRealnameApi ? new RealnameBuilder(sSdkAppId, sSdkAppKey, "netease").getApi() : null;
		synchronized (configMap) {
			configMap.put(sSdkAppId, config);
		}
		// The pay pages read the game's pay settings through PayContext.
		com.netease.mpay.pay.PayContext.getInstance().init(activity, sSdkAppId, sSdkAppKey, config);
		// The login side reads the game and its context through SdkContext.
		com.netease.mpay.context.SdkContext.getInstance().init(activity, sSdkAppId, sSdkAppKey, config);
	}

	/**
	 * Reflects the shared static gate, which is the same for every caller of the singleton.
	 */
	public boolean isApiAvailable() {
		return apiAvailable;
	}

	/**
	 * Rate-limits calls per key to one per second. It returns false while the API gate is closed.
	 * A null key skips both checks and always passes, even when the API is unavailable.
	 */
	public boolean checkCallFrequency(String sCallInfo) {
		if (sCallInfo != null) {
			if (!apiAvailable) {
				Logger2.debug("Enter " + sCallInfo + " failed, api is not available");
				return false;
			}
			Long lastCallTime = lastCallTimes.get(sCallInfo);
			// Only accepted calls refresh the timestamp, so the window runs from the last accepted
			// call. Example for one key: accepted at 5000 ms, rejected at 5800 ms (800 < 1000),
			// accepted at 6000 ms (1000 >= 1000). elapsedRealtime keeps counting regardless of
			// wall-clock changes.
			if (lastCallTime == null || SystemClock.elapsedRealtime() - lastCallTime >= 1000) {
				lastCallTimes.put(sCallInfo, SystemClock.elapsedRealtime());
				return true;
			} else {
				Logger2.debug("Enter " + sCallInfo + " too frequent");
				return false;
			}
		}
		return true;
	}

	/**
	 * Opens or closes the API gate. Closing also schedules a reopen on the main thread 3000 ms
	 * later. Opening takes effect at once and records the new activity hash.
	 */
	public void updateApiState(Activity activity, boolean available) {
		Logger2.info("updateApiState : " + available + ", " + activity);
		// activity must be non-null, because its hashCode is taken before any check.
		lastActivityHash = activity.hashCode();
		apiAvailable = available;
		if (available == false) {
			// The task carries the hash recorded here. If updateApiState is later called with
			// another activity before the task runs, the hashes differ and the task leaves the
			// flag as it is.
			new Handler(Looper.getMainLooper()).postDelayed(new ApiResetTask(lastActivityHash), 3000);
		}
	}

	public void setExtCallback(CommonMpayExtCallback callback) {
		extCallback = callback;
	}

	/**
	 * Forwards the event to the external callback unchanged; without a callback the event is
	 * dropped.
	 */
	public void saveClientLog(String eventId, String category, Map<String, String> otherInfo) {
		if (extCallback != null) {
			extCallback.onSaveClientLog(eventId, category, otherInfo);
		}
	}
	
	/**
	 * Passes the userId of each account, in list order, to the pay-confirm module. A null list is
	 * ignored. Any exception thrown while collecting or sending, for example from a null element,
	 * is logged and not rethrown.
	 */
	public void updateAccountList2( List< LoginAccount > accounts ) {
		if( accounts == null ) return;
		
		try{
			List< String > uids = new ArrayList< String >();
			for( LoginAccount account : accounts ) {
				uids.add( account.userId );
			}
			
			ConfirmApi.getInstance().updateAccountList( uids );
		}catch( Exception e ) {
			Logger2.error( e );
		}
	}

	/**
	 * Decides whether the stored account of sUserId may start a bind. The checks run in order, and
	 * only the first failing one is reported through errorCallback, which may be null. It returns
	 * true only when every check passes.
	 */
	public boolean checkBindAvailable(Activity activity, String sGameId,
			String sUserId, MpayManager.ErrorCallback errorCallback) {

		// Loaded once here for the tab check below; the entrance check further down loads it
		// again.
		AccountTypeChecker checker = AccountTypeChecker.load(activity, sGameId);

		PayConfigLoader loader = new PayConfigLoader(activity, sGameId);
		// the account logged in under this login key (the user center's), else the one of this user id
		LoginAccount account = loader.getAccountStore().getAccount(sUserId);
		// Device info comes from the same loader as the account, so both are read for the same
		// game id.
		DeviceInfo deviceInfo = loader.getDeviceStore().loadDeviceInfo();
		// Binding needs a stored device with both an id and a key, plus a stored account with
		// both ext flags set; anything missing is reported as not logged in.
		if (deviceInfo == null || deviceInfo.deviceId == null
				|| deviceInfo.deviceKey == null || account == null
				|| !account.extFlagOne || !account.extFlagTwo) {
			// 没有账号信息，先登录再使用
			if (errorCallback != null) {
				errorCallback.onError(PluginHelper.getText(activity,
						R.string.netease_mpay__err_no_login));
			}
			return false;
		}
		// Only accounts whose loginType is 2 can bind. startLoginActivity handles channel 2 as
		// guest login.
		if (account.loginType != 2) {
			if (errorCallback != null) {
				errorCallback
						.onError(PluginHelper
								.getText(activity,
										R.string.netease_mpay__login_err_no_support_bind));
			}
			return false;
		} else if (!AccountTypeChecker.load(activity, sGameId).getEntrance(2).enabled) {
			if (errorCallback != null) {
				errorCallback
						.onError(PluginHelper
								.getText(activity,
										R.string.netease_mpay__login_bind_disabled));
			}
			return false;
		}

		// At least one tab must be configured, or binding is reported as disabled.
		ArrayList<EntranceConfig> entranceList = checker
				.getTabs(activity);
		if (entranceList == null || entranceList.size() < 1) {
			if (errorCallback != null) {
				errorCallback
						.onError(PluginHelper
								.getText(activity,
										R.string.netease_mpay__login_bind_disabled));
			}
			return false;
		}

		return true;
	}

	public RealnameApi getRealnameApi() {
		return realnameApi;
	}

	/**
	 * Reports through isAuthValid whether the stored login for the given type is still valid. A
	 * null callback returns at once. Non-Battle.net types get code 4 and false. Type 18 with its
	 * platform unavailable gets 8. A missing account or empty external id gets 1. Anything else is
	 * delegated to BattleNetAuthActivity.
	 */
	public void checkAuthValid(Activity activity, IntentData.CommonData commonData,
			int loginType, CheckAuthValidCallback callback) {
		if (callback == null) {
			return;
		}

		if (!LoginType.isBattleNetType(loginType)) {
			callback.isAuthValid(4, false);
			return;
		}

		// A type that passes isBattleNetType but is not 18 returns here without calling the
		// callback at all.
		if (18 != loginType) {
			return;
		}

		if (!SdkAvailability.isPlatformAvailable((Context) activity, 18)) {
			callback.isAuthValid(8, false);
			return;
		}

		// The stored account is looked up by commonData.userType, not by a user id.
		PayConfigLoader loader = new PayConfigLoader(activity,
				commonData.gameId);
		LoginAccount localAccount = loader.getAccountStore().findAccount(
				commonData.userType);

		if (localAccount == null
				|| TextUtils.isEmpty(localAccount.extAccountId)) {
			callback.isAuthValid(1, false);
			return;
		}

		BattleNetAuthActivity.checkAuthValid(localAccount.extAccountId,
				callback);
	}

	/**
	 * Starts a credentials screen for loginType 9, 18 or 21, and that screen reports back through
	 * the callback carried in GetCredentialsData. Non-special types fail with TYPE_NOT_SUPPORT. A
	 * special type other than these three gets no callback.
	 */
	public void getCredentials(Activity activity, IntentData.CommonData commonData,
			int loginType, GetCredentialsCallback callback) {
		if (callback == null) {
			return;
		}

		if (!LoginType.isSpecialType(loginType)) {
			callback.onFail(GetCredentialsErrCode.TYPE_NOT_SUPPORT);
			return;
		}

		// For type 9 the app-installed check runs before the platform-availability check, so a
		// missing app is reported as NOT_INSTALLED even when the platform is also unavailable.
		if (9 == loginType) {
			if (!PackageUtils.isWeChatInstalled(activity)) {
				callback.onFail(GetCredentialsErrCode.NOT_INSTALLED);
				return;
			}

			if (!SdkAvailability
					.isPlatformAvailable((Context) activity, 9)) {
				callback.onFail(GetCredentialsErrCode.NOT_INITIALIZED);
				return;
			}

			// Launched with no route callback and no request code, so the callback inside
			// GetCredentialsData is the only way the result comes back.
			ActivityLauncher
					.launch(activity, ActivityLauncher.ActivityName.WeixinGetCredentialsActivity,
							new GetCredentialsData(commonData, callback), null,
							null);
		} else if (18 == loginType) {
			if (!SdkAvailability.isPlatformAvailable((Context) activity, 18)) {
				callback.onFail(GetCredentialsErrCode.NOT_INITIALIZED);
				return;
			}

			ActivityLauncher
					.launch(activity,
							ActivityLauncher.ActivityName.BattleNetGetCredentialsActivity,
							new GetCredentialsData(commonData, callback), null,
							null);
		} else if (21 == loginType) {
			if (!SdkAvailability.isPlatformAvailable((Context) activity, 21)) {
				callback.onFail(GetCredentialsErrCode.NOT_INITIALIZED);
				return;
			}

			ActivityLauncher
					.launch(activity,
							ActivityLauncher.ActivityName.DouYinGetCredentialsActivity,
							new GetCredentialsData(commonData, callback), null,
							null);
		}
	}
	
	/**
	 * Returns the config stored by init for gameId. An unknown id gets a new default MpayConfig on
	 * each call, which is not stored, so changes made to it are not kept.
	 */
	public MpayConfig getMpayConfig(String gameId) {

		MpayConfig config = configMap.get(gameId);

		if (config == null) {
			config = new MpayConfig();
		}

		return config;
	}

	/**
	 * Tears down session state in this order: the auth manager, the tracker for this activity, the
	 * server mode, the widget broker, the two auth callback holders and the activity tracker. A
	 * null activity still resets the activity tracker, with a null application.
	 */
	public void onDestroy(Activity activity) {
      AuthManager.getInstance(activity).reset();
      MCountTracker.getInstance().stopTracking(activity);
			
		GlobalConfig.resetServerMode();
			
      WidgetBroker.getInstance().clear();
      clearCallbacks(authCallbacks);
      clearCallbacks(backgroundAuthCallbacks);

      ActivityTracker.getInstance().reset(activity != null ? activity.getApplication() : null);
	}

	/**
	 * Null-safe helper so onDestroy can clear a holder without checking it first.
	 */
	private void clearCallbacks(CallbackHolder callbacks) {
		if(callbacks != null) {
			callbacks.clear();
		}
	}
	
	/**
	 * Builds a User from the stored account and device. It returns null when the account is
	 * missing, when extFlagTwo is false, when no device info is stored, or when the resulting User
	 * lacks a uid, token or devId.
	 */
	public User getUser(Activity activity, String gameId, String userId) {
		PayConfigLoader loader = new PayConfigLoader(activity, gameId);
		LoginAccount account = loader.getAccountStore().findAccount(userId);
		if (account == null)
			return null;
		if (!account.extFlagTwo)
			return null;
		DeviceInfo deviceInfo = loader.getDeviceStore().loadDeviceInfo();
		if (deviceInfo == null) {
			return null;
		}
		// Uses deviceInfo.devId, not the deviceId field that checkBindAvailable checks.
		User user = new User(deviceInfo.devId, account);
		if (user.uid == null || user.token == null || user.devId == null)
			return null;
		return user;
	}

	/**
	 * Turns a channel type into a login screen or an inline login flow. A disabled entrance shows
	 * an alert. An entrance with extraText goes to the web login page instead of a native screen.
	 * Otherwise the switch sets either a launcher or an error text; guest (2) and DaShen (24) run
	 * their own async flows and return early. When no launcher is set, the error text, or a
	 * generic one, is shown.
	 */
	private void startLoginActivity(final Activity activity,
			AuthIntentData authData, final LoginOptions options,
			final Integer requestCode, final ActivityResultCallback callback) {
		EntranceConfig entrance = AccountTypeChecker.load(activity,
				authData.getGameId()).findEntrance(options.channelType);

		// An entrance that is not selected blocks the channel before any platform check.
		if (!entrance.selected) {
			// 入口被屏蔽
			new Alerter2(activity).showMessage(PluginHelper.getText(activity,
					R.string.netease_mpay__login_err_login_channel_not_available));
			return;
		}

		// Non-empty extraText overrides the channel type: the web page receives extraText, the
		// account name and the guestBind flag, and the native switch below never runs.
		if (!TextUtils.isEmpty(entrance.extraText)) {
			ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.WebLinksActivity, new WebLinkData(authData.getCommonData(), EcardPayRequest.EcardPayType.WEB_LOGIN)
					.setLoginInfo( entrance.extraText, options.accountName, authData.guestBind ), null, requestCode);
			SdkContext.getInstance().setLoginData(options.channelType, false);
			return;
		}

		// Channels 1, 7 and 14 skip this call; every other channel, including unknown values,
		// records its type with false before the switch.
		if (options.channelType != 1 &&
			options.channelType != 7 &&
			options.channelType != 14) {
			SdkContext.getInstance().setLoginData(options.channelType, false);
		}
		
		ActivityLauncher.ActivityName launcher = null;
		String errText = null;
		switch (options.channelType) {
		// URS login wraps authData in LoginData. options.extra is passed on only when it is a
		// LoginAction, otherwise null.
		case 1:
			launcher = ActivityLauncher.ActivityName.UrsLoginActivity;
			authData = new LoginData(authData, options.accountToken,
				options.accountExtra, options.accountName,
				(options.extra instanceof LoginData.LoginAction) ? (LoginData.LoginAction) options.extra
						: null);
			break;
		case 7:
			launcher = ActivityLauncher.ActivityName.EnterMobileActivity;
			authData = new EnterMobileIntent(authData, options.accountToken, options.accountExtra);
			break;
		case 14:
			launcher = ActivityLauncher.ActivityName.EnterMobile2Activity;
			authData = new EnterMobileIntent(authData, options.accountToken, options.accountExtra);
			break;
		// When the WeChat platform is available, a device without WeChat installed gets the
		// QR-code login screen and a device with WeChat gets the app login screen.
		case 9:
			if (SdkAvailability.isPlatformAvailable((Context) activity,
					options.channelType)) {
				if (!PackageUtils.isWeChatInstalled(activity)) {
					launcher = ActivityLauncher.ActivityName.WxQrCodeLoginActivity;
				} else {
					launcher = ActivityLauncher.ActivityName.WeixinLoginActivity;
				}
			} else {
				errText = PluginHelper
						.getText(
								activity,
								R.string.netease_mpay__login_err_login_channel_not_available);
			}
			break;
		// errText is always set here but is shown only when the launcher stayed null, which
		// happens when the platform is unavailable. Case 3 works the same way.
		case 10:
			launcher = SdkAvailability.isPlatformAvailable((Context) activity, options.channelType) ? ActivityLauncher.ActivityName.QQLoginActivity
					: null;
			errText = PluginHelper
					.getText(
							activity,
							R.string.netease_mpay__login_err_login_channel_not_available);
			break;
		// Google login carries forceFlag and useFlag from the options into GoogleLoginIntent.
		case 5:
			if (SdkAvailability.isPlatformAvailable((Context) activity,
					options.channelType)) {
				launcher = ActivityLauncher.ActivityName.GoogleLoginActivity;
				authData = new GoogleLoginIntent(authData,
                                        options.forceFlag, options.useFlag);
                        } else {
				errText = PluginHelper
						.getText(
								activity,
								R.string.netease_mpay__login_err_login_channel_not_available);
			}
			break;
		// Facebook login passes options.accountId, which fillFromAccount fills from the account's
		// mobile field.
		case 4:
			if (SdkAvailability.isPlatformAvailable((Context) activity,
					options.channelType)) {
				launcher = ActivityLauncher.ActivityName.FacebookLoginActivity;
				authData = new FacebookLoginIntent(authData, options.accountId);
			} else {
				errText = PluginHelper
						.getText(
								activity,
								R.string.netease_mpay__login_err_login_channel_not_available);
			}
			break;
		case 3:// 微博
			launcher = (SdkAvailability.isPlatformAvailable((Context) activity, options.channelType)) ? ActivityLauncher.ActivityName.WeiboSSOLoginActivity
					: null;

			errText = PluginHelper
					.getText(
							activity,
							R.string.netease_mpay__login_err_login_channel_not_available);
			break;
		// Guest login runs here without opening a screen and returns, so the launch step at the
		// end is skipped.
		case 2: {
			// guest login
			final AuthIntentData guestData = authData;
			new LoginFlow(activity, guestData.getGameId(), guestData.getUserType(), guestData.getMpayConfig(), new BaseLoginTask.LoginCallback() {
				@Override
				public void onSuccess(String accountId,
						LoginResp resp) {
					deliverResult(activity, guestData, new LoginResult2(accountId, resp), requestCode, callback);
				}

				@Override
				public void onError(ErrorCode errorCode, String text) {
					// A deleted guest account only shows a dialog; no result is delivered to the
					// callback in that case.
					if (errorCode == ErrorCode.ERR_ACCOUNT_HAS_BEEN_DELETED) {
						new Alerter2(activity).showMessageDialog(PluginHelper.getText(activity, R.string.netease_mpay__login_guest_account_has_been_deleted_tips), PluginHelper.getText(activity, R.string.netease_mpay__ok));
					} else {
						deliverResult(activity, guestData, new FailureResult(text), requestCode, callback);
					}
				}
			}).login();

			return;
		}
			
		// An app-installed check runs before the platform check, each with its own message. Cases
		// 23 and 24 follow the same order.
		case 19:
			if (!PackageUtils.isYixinInstalled(activity)) {
				errText = PluginHelper
						.getText(
								activity,
								R.string.netease_mpay__login_err_yixin_not_installed);
				break;
			}
			
			if (!SdkAvailability.isPlatformAvailable((Context) activity, options.channelType)) {
				errText = PluginHelper
						.getText(
								activity,
								R.string.netease_mpay__login_err_login_channel_not_available);
				break;
			}

			launcher = ActivityLauncher.ActivityName.YiXinLoginActivity;
			break;
		// Channel 20 always ends in the "not available" message.
		case 20:
			errText = PluginHelper
					.getText(
							activity,
							R.string.netease_mpay__login_err_login_channel_not_available);
			break;
		case 23:
			if (!PackageUtils.isMoAppInstalled()) {
				errText = PluginHelper
						.getText(
								activity,
								R.string.netease_mpay__login_err_mowang_not_installed);
				break;
			}
			
			if (!SdkAvailability.isPlatformAvailable((Context) activity, options.channelType)) {
				errText = PluginHelper
						.getText(
								activity,
								R.string.netease_mpay__login_err_login_channel_not_available);
				break;
			}
			
			launcher = ActivityLauncher.ActivityName.MoWangLoginActivity;
			break;

		// Channels 25, 22, 29 and 17 open their screens without any install or platform check.
		case 25:
			launcher = ActivityLauncher.ActivityName.UrsOAuthLoginActivity;
			break;

		case 22:
			launcher = ActivityLauncher.ActivityName.AppleLoginActivity;
			break;
		case 29:
			launcher = ActivityLauncher.ActivityName.KKLoginActivity;
			break;
		// DaShen login first fetches a token through DeviceReportTask. A non-empty token opens the
		// DaShen screen with AccessTokenData; an empty token or a task error shows the generic
		// alert instead.
		case 24: {
			if (!PackageUtils.isNeteaseGlInstalled(activity)) {
				errText = PluginHelper
						.getText(
								activity,
								R.string.netease_mpay__login_err_dashen_not_installed);
				break;
			}

			if (!SdkAvailability.isPlatformAvailable((Context) activity, options.channelType)) {
				errText = PluginHelper
						.getText(
								activity,
								R.string.netease_mpay__login_err_login_channel_not_available);
				break;
			}

			final AuthIntentData dashenData = authData;
			new DeviceReportTask(activity, dashenData.getGameId(), new com.netease.mpay.login2.base.ResultCallback2<TokenResp>() {

				@Override
				public void onSuccess(TokenResp resp) {
					String token = resp.token;
					if (!TextUtils.isEmpty(token)) {
						AccessTokenData accessTokenData = new AccessTokenData(dashenData, token);
						ActivityLauncher.ActivityName launcher1 = ActivityLauncher.ActivityName.DaShenLoginActivity;
						ActivityLauncher.launch(activity, launcher1,
								accessTokenData, null, requestCode);
					} else {
						new Alerter2(activity).showMessage(PluginHelper
								.getText(
										activity,
										R.string.netease_mpay__login_err_login_channel_not_available));
					}
				}

				@Override
				public void onError(ErrorCode errorCode, String text) {
					new Alerter2(activity).showMessage(PluginHelper
							.getText(
									activity,
									R.string.netease_mpay__login_err_login_channel_not_available));
				}
			}).execute();
			// Returns right away; the screen is opened later from the task callback, not by the
			// launch step below.
			return;
		}
		case 18:
			if (!SdkAvailability.isPlatformAvailable((Context) activity, options.channelType)) {
				errText = PluginHelper
						.getText(
								activity,
								R.string.netease_mpay__login_err_login_channel_not_available);
				break;
			}
			launcher = ActivityLauncher.ActivityName.BattleNetLoginActivity;
			break;
		case 17:
			launcher = ActivityLauncher.ActivityName.QrCodeLoginActivity;
			break;
		case 21:
			if (!SdkAvailability.isPlatformAvailable((Context) activity, options.channelType)) {
				errText = PluginHelper
						.getText(
								activity,
								R.string.netease_mpay__login_err_login_channel_not_available);
				break;
			}
			launcher = ActivityLauncher.ActivityName.DouYinLoginActivity;
			break;
		}

		// Unknown channel types leave both launcher and errText null and fall through to the
		// generic message.
		if (launcher != null)
			ActivityLauncher.launch(activity, launcher, authData, null, requestCode);
		else {
			if (errText == null) {
				errText = PluginHelper
						.getText(
								activity,
								R.string.netease_mpay__login_err_login_channel_not_available);
			}
			new Alerter2(activity).showMessage(errText);
		}
	}

	/**
	 * Mutable parameter bag that selects and pre-fills a login channel for startLoginActivity.
	 */
	public static class LoginOptions {

		public int channelType;
		public boolean useFlag;
		public boolean forceFlag;;
		public String accountName;
		public String accountToken;
		public String accountId;
		public Object extra;
		public String accountExtra;

		/**
		 * Only the channel and the two flags are given here; the string fields start as null and
		 * extra is left at its default of null.
		 */
		public LoginOptions(int channelType, boolean useFlag, boolean forceFlag) {
			this.channelType = channelType;
			this.useFlag = useFlag;
			this.forceFlag = forceFlag;
			accountName = null;
			accountToken = null;
			accountId = null;
			accountExtra = null;
		}

		/**
		 * Copies userId into accountName, the display text from getDisplayText(false) into
		 * accountToken, and mobile into accountId. A null account leaves every field as it was. It
		 * returns this so calls can be chained.
		 */
		public LoginOptions fillFromAccount(LoginAccount account) {
			if (account != null) {
				this.accountName = account.userId;
				this.accountToken = account.getDisplayText(false);
				this.accountId = account.mobile;
			}
			return this;
		}

		public LoginOptions setExtra(Object extra) {
			this.extra = extra;
			return this;
		}

		/**
		 * Writes the value into accountExtra, not accountId. Case 1 passes accountExtra into
		 * LoginData, and cases 7 and 14 pass it into EnterMobileIntent.
		 */
		public LoginOptions setAccountId(String extraInfo) {
			this.accountExtra = extraInfo;
			return this;
		}
	}

	/**
	 * Opens the main login screen. The stored accounts are reloaded first. When one-pass login is
	 * disabled or the cloud mode is active, the screen opens at once. Otherwise a mobile-number
	 * prefetch runs first, and the screen opens from its callback whatever the prefetch result
	 * was.
	 */
	public void startLogin(final Activity activity, IntentData.CommonData data,
			OnePassActionData.ActionType2 actionType, String actionText,
			final ActivityLauncher.RouteCallback routeCallback, AuthenticationCallback authCallback,
			final Integer requestCode) {

		// 只要调用了注登入统一刷新缓存
		new PayConfigLoader(activity, data.gameId).getAccountStore().loadAll(activity);
		
		//构造携带回调信息的对象
		AuthIntentData authData = new AuthIntentData(data, authCallback, null, false);
		// The same object is launched on both paths, so one-pass data attached in the prefetch
		// callback reaches the login screen.
		final OnePassActionData onePassActionData = new OnePassActionData(authData, actionType, actionText);

		AccountTypeChecker checker = AccountTypeChecker.load(activity,
				data.gameId);
		if (AccountTypeChecker.OnePassConfig.isDisabled(checker.onePassConfig) || DouYinProxy.getInst().isCloud()) {
			ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.LoginActivity,
					onePassActionData, routeCallback, requestCode);
		} else {
			PrefetchMobileTask prefetchMobileTask = new PrefetchMobileTask(activity, data.gameId, OnePassLoginMgr.getInstance().getSnsapiTimeout(), new PrefetchMobileTask.PrefetchListener() {
				@Override
				public void onResult(boolean isCacheData, String mobile, String accessToken) {
					// One-pass data is attached only when both the mobile number and the access
					// token are non-empty. A failed prefetch still opens the screen, just without
					// it.
					if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(accessToken)) {
						onePassActionData.setExtraOnePass(new ExtraOnePass(mobile, accessToken, isCacheData));
					}
					ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.LoginActivity,
							onePassActionData, routeCallback, requestCode);
				}
			});
			prefetchMobileTask.start(true, true);
		}
	}

	/**
	 * Same prefetch-then-launch pattern as startLogin, but it always prefetches and does not
	 * reload the stored accounts or check the one-pass config.
	 */
	public void startRoleBindLogin(final Activity activity, IntentData.CommonData data,
			OnePassActionData.ActionType2 actionType, String actionText,
			final ActivityLauncher.RouteCallback routeCallback, AuthenticationCallback authCallback,
			final Integer requestCode) {
		final OnePassActionData onePassActionData = new OnePassActionData(
				new AuthIntentData(data, authCallback, null, false), actionType, actionText);
		new PrefetchMobileTask(activity, data.gameId, OnePassLoginMgr.getInstance().getSnsapiTimeout(), new PrefetchMobileTask.PrefetchListener() {
			@Override
			public void onResult(boolean isCacheData, String mobile, String accessToken) {
				if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(accessToken)) {
					onePassActionData.setExtraOnePass(new ExtraOnePass(mobile, accessToken, isCacheData));
				}
				ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.RoleBindLoginActivity,
						onePassActionData, routeCallback, requestCode);
			}
		}).start(true, true);
	}

	public void startBind(Activity activity, IntentData.CommonData data,
			boolean openLoginPage, AuthenticationCallback authCallback,
			ActivityLauncher.RouteCallback routeCallback, Integer requestCode) {
		ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.BindActivity,
				new LoginStateData(new AuthIntentData(data, authCallback,
						null, true), openLoginPage), routeCallback,
				requestCode);
	}

	/**
	 * Passes a null result callback, so for the guest path deliverResult runs checkAuthResult but
	 * notifies no callback.
	 */
	public void loginByType(Activity activity, AuthIntentData data,
			int loginType, Integer requestCode) {
		startLoginActivity(activity,
				new AuthIntentData(data.getCommonData(), data.callback, null,
						true), new LoginOptions(loginType, false, false), requestCode,
				null);
	}
	
	/**
	 * Unlike loginByType, the account name from opts goes into AuthIntentData and the caller's
	 * result callback is passed through.
	 */
	public void loginWithOptions( Activity activity, AuthIntentData data, LoginOptions opts, Integer requestCode,
		ActivityResultCallback callback ) {
		startLoginActivity(activity,
				new AuthIntentData(data.getCommonData(), data.callback, opts.accountName, false), opts, requestCode,
				callback);
	}

	/**
	 * Recovers from two login errors. ERR_SMS_VERIFY opens SMS verification and ERR_SET_PASS opens
	 * password setup, and both need a local account with a non-empty userId. Any other error, or a
	 * missing account, calls failCallback when it is non-null.
	 */
	public void handleLoginError(final Activity activity, final AuthIntentData data,
			final ErrorCode errorCode, final LoginAccount localAccount,
			final ActivityLauncher.RouteCallback routeCallback, final Integer requestCode,
			final FailCallback failCallback) {
		boolean handled = false;
		switch (errorCode) {
		case ERR_SMS_VERIFY:
			if (localAccount == null || TextUtils.isEmpty(localAccount.userId)) {
				break;
			}
			MpayManager.getInstance().startSmsVerify(activity,
					new MobileVerifyIntent(data, localAccount.userId,
							localAccount.getRelatedMobile(), true),
					routeCallback, requestCode);
			handled = true;
			break;
		case ERR_SET_PASS:
			if (localAccount == null || TextUtils.isEmpty(localAccount.userId)) {
				break;
			}
			MpayManager.getInstance().startSetPass(activity,
					new LoginIntentData(data, localAccount.userId,
							localAccount.mobile, localAccount.account, true,
							AccountLoginData.LoginFrom.LOGIN), routeCallback,
					requestCode);
			handled = true;
			break;
		}
		if (!handled && failCallback != null) {
			failCallback.onFail();
		}
	}

	/**
	 * Chooses the step after a successful login response. The checks run in this order: SMS
	 * verification, password setup, a security-setup prompt, and otherwise direct delivery of the
	 * LoginResult2. Only the first matching branch runs.
	 */
	public void handleLoginResult(final Activity activity,
			final AuthIntentData data, String loginUin, final LoginResp resp,
			final ActivityLauncher.RouteCallback routeCallback, final Integer requestCode,
			final ActivityResultCallback activityResultCallback) {

		if (resp.needsVerifySms()) {
			// 引导至验证页面
			MpayManager.getInstance().startSmsVerify(activity,
					new MobileVerifyIntent(data, resp.userId, resp.getDisplayName(),
							false), routeCallback, requestCode);
		} else if (resp.isEnabled()) {
			// 引导至设置密码页面
			MpayManager.getInstance().startSetPass(activity,
					new LoginIntentData(data, resp.userId, resp.mobile, resp.accountId,
							resp.mobileStatus,
							AccountLoginData.LoginFrom.LOGIN), routeCallback,
					requestCode);
		} else if (resp.hasRetry()) {
			// The template is filled with resp.mobile through String.format.
			String template = PluginHelper.getText( activity,
					R.string.netease_mpay__login_mobile_guide_set_security_template );
			
			String message = String.format( template, resp.mobile );
			String laterText = PluginHelper.getText( activity,
					R.string.netease_mpay__try_next_time );
			// loginUin is copied to a final local so the dialog listeners can capture it.
			final String uin = loginUin;
			String goSetText = PluginHelper.getText( activity,
					R.string.netease_mpay__login_do_set );
			new Alerter2( activity ).showAlertDialog( message, goSetText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick( DialogInterface dialog, int which ) {
					
					// The account page's cancel, failure and done callbacks all end in onDone, so
					// the login result is delivered whatever happens on the page.
					ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.WebLinksActivity,
							new WebLinkData( data.getCommonData(), EcardPayRequest.EcardPayType.ONLINE_ACCOUNT_INDEX ).setOnLogout(new WebLinkCallback() {
						@Override
						public void onCancel(String tips) {
							onDone();
						}

						@Override
						public void onDone() {
							deliverResult(activity, data, new LoginResult2(uin, resp),
									requestCode, activityResultCallback);
						}

						@Override
						public void onFailed(String tips) {
							onDone();
						}
					}), null, null);
				}
			}, laterText, new DialogInterface.OnClickListener() {
				
				// Choosing "later" delivers the same result at once, without opening the page.
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					deliverResult(activity, data, new LoginResult2(uin, resp),
							requestCode, activityResultCallback);
				}
			},false );
		} else {
			// 发布登录完成结果
			deliverResult(activity, data, new LoginResult2(loginUin, resp), requestCode, activityResultCallback);
		}
	}

	public void startSetPass(Activity activity, LoginIntentData data,
			ActivityLauncher.RouteCallback callback, Integer requestCode) {
		ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.MobileSetPassActivity,
				data, callback, requestCode);
	}

	public void startSmsVerify(Activity activity, MobileVerifyIntent data,
			ActivityLauncher.RouteCallback callback, Integer requestCode) {
		ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.MobileVerifyActivity,
				data, callback, requestCode);
	}

    /**
     * Forwards protocol consent for uid only when the NetEase SDK is bundled and a user-protocol
     * callback is registered. The callback runs on the main thread through a posted task.
     */
    public void notifyAgreeProtocol(Activity activity, String uid) {
        if ( SdkAvailability.isNeteaseSdkBundled() ) {
            Logger2.debug("Enter notifyAgreeProtocol");
            UserProtocolCallback call = MpayConfig.getUserProtocolCallback();
            if (call != null) {
                new Handler(Looper.getMainLooper()).post(() -> call.saveConfirmByUid(uid));
            }
        }
	}
    
    /**
     * authData.checkAuthResult always runs, even when nothing is notified. The callback fires only
     * when both requestCode and callback are non-null, and it receives the checked result's code
     * and intent, not the raw result's.
     */
    private void deliverResult(Activity activity, AuthIntentData authData,
                               ActivityResult result, Integer requestCode,
                               ActivityResultCallback callback) {
        ActivityResult checkedResult = authData.checkAuthResult(activity, result);
        if (requestCode != null && callback != null) {
            callback.onResult(requestCode, checkedResult.getRequestCode(),
                    checkedResult.buildResultIntent(), checkedResult);
        }
    }
    
    /**
     * Opens the CBG login screen with channel "webLogin", no route callback and no request code,
     * so the outcome is reported only through the UserTicketCallback.
     */
    public void startCbgLogin(Activity activity, String gameId,
			MpayConfig config, CbgLoginRoute route, UserTicketCallback callback) {
		ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.CBGLoginActivity,
				new UserTicketRequest(new IntentData.CommonData(gameId, "webLogin", config), callback, route), null, null);
	}
    
    /**
     * Like startCbgLogin, this uses channel "webLogin" and returns the result only through the
     * ScanCodeCallback carried in the intent data.
     */
    public void startDoulinkAuth(Activity activity, String gameId, MpayConfig config, String action, ScanCodeCallback authCallback) {
		DoulinkAuthData authIntentData = new DoulinkAuthData(new IntentData.CommonData(gameId, "webLogin", config), authCallback, action);
		ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.DoulinkAuthActivity,
				authIntentData, null, null);
	}

	/**
	 * Posted by updateApiState to reopen the API gate after a delay, but only if no other activity
	 * has updated the state since then.
	 */
	private static class ApiResetTask implements Runnable {
		int activityHash;

		ApiResetTask(int hash) {
			activityHash = hash;
		}

		@Override
		public void run() {
			// A hash mismatch means a different activity called updateApiState later, so this
			// stale reset does nothing.
			if (activityHash != MpayManager.lastActivityHash) {
				return;
			}

			Logger2.info("reset ApiAvailable to true");
			MpayManager.apiAvailable = true;
		}
	}

	/**
	 * Receives the caller's request code, a result code and intent built from the checked result,
	 * and the checked result object.
	 */
	public static interface ActivityResultCallback {
		void onResult(int requestCode, int resultCode, Intent data,
				ActivityResult resultData);
	}

	public static interface ResultCallback2 {
		void onSuccess();
	}

	public static interface ErrorCallback {
		void onError(String errText);
	}

	public static interface FailCallback {
		void onFail();
	}

	/**
	 * Adds extra permission items to the global defaults. A null or empty array returns the shared
	 * GlobalConfig list itself rather than a copy. Otherwise it returns a new list with the
	 * globals first, for example globals [A, B] plus items [C] give [A, B, C].
	 */
	public ArrayList<PermissionUtils.PermissionItem> mergePermissions(PermissionUtils.PermissionItem[] items)  {
    if (items == null || items.length == 0) {
      return GlobalConfig.permissionItems;
    }
    ArrayList<PermissionUtils.PermissionItem> mList = new ArrayList<>(GlobalConfig.permissionItems);
    mList.addAll(Arrays.asList(items));
    return mList;
  }

	/**
	 * Requests the merged permissions, then runs the game-init login through AuthManager. On
	 * success the account config is applied to global state and callback.onSuccess runs. On
	 * failure loginHandler may be told, possibly after a dialog. Denied permissions go straight to
	 * loginHandler.onLoginFail.
	 */
	public void checkPermissionsAndLogin(final Activity activity, final String gameId, final String channelId, final MpayConfig config,
                                       final ResultCallback2 callback, PermissionUtils.PermissionItem[] permissionItems,
                                       Integer reqCodeForFailure, final LoginHandler loginHandler) {
		final Integer requestCode = reqCodeForFailure;
		// A null loginHandler counts as auth required when the permission request is made.
		PermissionUtils.requestPermissions(activity, gameId, channelId, config, mergePermissions(permissionItems), loginHandler == null || loginHandler.isAuthRequired(), new PermissionActivity.ResultCallback2() {
			@Override
			public void onGranted() {
				AuthManager.getInstance(activity).login(activity, gameId, true, new AuthManager.ResultListener() {
					@Override
					public void onSuccess(AccountConfig accountConfig, AccountTypeChecker accountTypeChecker) {
						// A null accountConfig skips all global updates, but callback.onSuccess is
						// still called.
						if (accountConfig != null) {
							if (accountConfig.aasRollback) {
								AASProxy.getInstance().setAasRollback();
							}
							GlobalConfig.PlatformConfig.forceMuMuPlatform(accountConfig.mumuPlatform);

							// Stored common config supplies the AAS status value and text and the
							// un-realname text; a new DepositInfo supplies defaults when none is
							// stored.
							DepositInfo depositInfo = new CommonConfigStore(activity).getCommonConfig();
							if (depositInfo == null) {
								depositInfo = new DepositInfo();
							}
							AASProxy.getInstance().setAASStatus(accountConfig.aasStatus, accountConfig.aasType, accountConfig.aasCode,
									depositInfo.aasStatusValue, depositInfo.aasStatusText, accountConfig.aasDetail);
							AASProxy.getInstance().setUnRealnameText(depositInfo.unrealnameText, depositInfo.unrealnameText);
							AccountStatusChecker.setStatusList(accountConfig.statusList);
							AccountTypeChecker.update(accountTypeChecker);
							DataLinkHelper.getInst().setEnableReportEvents(accountConfig.reportEventsEnabled);
						}

						callback.onSuccess();
					}

					@Override
					public void onFailure(GameInitTask.ErrorType errorType, final String errStr) {
						// Read-server errors are counted only when the handler needs auth. Each
						// one is recorded with the time window from the stored config, or the
						// defaults. Reaching maxErrorCount clears the counter and offers the
						// network test screen instead of the plain error dialog.
						if (GameInitTask.ErrorType.ReadServerError == errorType) {
							if (loginHandler != null && loginHandler.isAuthRequired()) {
								PayConfigLoader loader = new PayConfigLoader(activity, gameId);
								DepositInfo depositInfo = new CommonConfigStore(activity).getCommonConfig();
								// a fresh install has none stored yet: its defaults count
								if (depositInfo == null) {
									depositInfo = new DepositInfo();
								}
								ErrorCounter counter = loader.getFailureStore().getCounter();

								long currentTime = (new Date()).getTime();
								// The counter decides from the current time and errorWindowMs how
								// it updates errorCount; the result is compared with maxErrorCount
								// below.
								counter.recordError(currentTime, depositInfo.errorWindowMs);
								ErrorCounterStore counterStore = loader.getFailureStore();
								if (counter.errorCount >= depositInfo.maxErrorCount) {
									// Clearing before the dialog makes counting start again from
									// zero after this prompt.
									counterStore.clear();
									Alerter2 alerter = new Alerter2(activity);
									alerter.showAlertDialog(PluginHelper.getText(activity, R.string.netease_mpay__network_err_goto_net_test),
											PluginHelper.getText(activity, R.string.netease_mpay__net_check_ok),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.NetTestActivity,
															new AuthCallbackData(
																	new IntentData.CommonData(gameId, channelId, config),
																	loginHandler.getAuthCallback()), new ActivityLauncher.RouteCallback(true), requestCode);
												}
											},
											PluginHelper.getText(activity, R.string.netease_mpay__cancel),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													loginHandler.onLoginFail("");
												}
											},false
									);
									// Returns so that the generic error dialog below is not also
									// shown.
									return;
								} else {
									// Below the threshold the updated counter is saved and the
									// generic error dialog follows.
									counterStore.save(counter);
								}
							}
						}

						// With auth required, the error is shown in a dialog first and onLoginFail
						// runs when it is confirmed. Otherwise onLoginFail runs at once. With a
						// null handler the failure is not reported.
						if (loginHandler != null && loginHandler.isAuthRequired()) {
							Alerter2 alerter = new Alerter2(activity);
							alerter.showMessageDialogWithListener(errStr, PluginHelper.getText(activity, R.string.netease_mpay__confirm),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											loginHandler.onLoginFail(errStr);
										}
									});
						} else if (loginHandler != null) {
							loginHandler.onLoginFail(errStr);
						}
					}
				});
			}

			@Override
			public void onDenied(String errStr) {
				if (loginHandler != null) {
					loginHandler.onLoginFail(errStr);
				}
			}
		});
	}

	/**
	 * Fetches the URS device credentials with a loading indicator. Success passes both credential
	 * parts on. Errors map ERR_LOGOUT to 1, ERR_RETRY to 2 and any other code to 3. callback is
	 * invoked on both paths, so it must be non-null.
	 */
	public void getDeviceId(Activity activity, String gameId, final String channelId, final UrsDeviceIdCallback callback) {
		new UrsDeviceIdTask(activity, gameId, channelId, new com.netease.mpay.login2.base.ResultCallback2<CredentialResp>() {
			@Override
			public void onSuccess(CredentialResp credentialResp) {
				callback.onSuccess(credentialResp.first, credentialResp.second);
			}

			@Override
			public void onError(ErrorCode errorCode, final String err) {
				int errCode = 3;
				if (errorCode == ErrorCode.ERR_LOGOUT) {
					errCode = 1;
				} else if (errorCode == ErrorCode.ERR_RETRY) {
					errCode = 2;
				}
				callback.onFailure(errCode, err);
			}
		}).prepare().withLoading().execute();
	}

	/**
	 * Custom verify data is applied only when given; otherwise the verifier uses its own data.
	 */
	public void startFaceDetect(Activity activity, String gameId, String channelId, GLFaceDetectData data,
			FaceDetectCallback callback) {
		RealnameFaceVerifier faceDetectTask = new RealnameFaceVerifier(activity, gameId, channelId);
		if (data != null) {
			faceDetectTask.setCustomVerifyData(data);
		}
		faceDetectTask.startVerify(callback);
	}

	/**
	 * Requests a user ticket and passes the token to callback.onSuccess. Errors are translated
	 * through MpayApi.ErrorCode.convertErrCode before onFailure. When showLoading is false,
	 * hideLoading is called before the task is prepared and run.
	 */
	public void getTicket(Activity activity, String gameId, final String channelId, boolean showLoading, final UserTicketCallback callback) {
		UserTicketTask userTicketTask = new UserTicketTask(activity, gameId, channelId, new com.netease.mpay.login2.base.ResultCallback2<TokenResp>() {
			@Override
			public void onSuccess(TokenResp tokenResp) {
				callback.onSuccess(tokenResp.token);
			}

			@Override
			public void onError(ErrorCode errorCode, final String err) {
				int errCode = MpayApi.ErrorCode.convertErrCode(errorCode);
				callback.onFailure(errCode, err);
			}
		});
		if (!showLoading) {
			userTicketTask.hideLoading();
		}
		userTicketTask.prepare().withLoading();
		userTicketTask.execute();
	}
}
