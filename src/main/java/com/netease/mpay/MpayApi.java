/*
 * Implements the game-facing entry as a lazily created process singleton. It remembers the
 * activity, game id, key, config and authentication callback passed to init, and uses them for
 * every later call. init must run first: it also initializes the login helper singletons and
 * registers this object with MpayRoute, so deep-link routes arrive here. Calls that need a login
 * go through checkPermissionsAndLogin, which takes a success hook that then opens the page or
 * starts the task, and a LoginHandler that turns a login failure into the matching callback.
 */
package com.netease.mpay;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.codescanner.QrScannerOptions;
import com.netease.mpay.intent.AuthCallbackData;
import com.netease.mpay.intent.AuthIntentData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.OnePassActionData;
import com.netease.mpay.intent.PayData2;
import com.netease.mpay.intent.PaymentCallbackData;
import com.netease.mpay.intent.QrScannerIntentData;
import com.netease.mpay.intent.SignPayChannelData;
import com.netease.mpay.login2.AccountLoginTask;
import com.netease.mpay.login2.BaseLoginTask;
import com.netease.mpay.login2.RoleInfoUploadTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.pay.signpay.SignPayChannelCallback;
import com.netease.mpay.route.CbgLoginRoute;
import com.netease.mpay.route.H5LoginState;
import com.netease.mpay.route.MpayApi2;
import com.netease.mpay.route.MpayRoute;
import com.netease.mpay.route.TicketLoginData;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.server.response.MapResp;
import com.netease.mpay.widget.MCountTracker;

import java.util.Map;

/**
 * The SDK's entry for a game: init, login (screen, guest, by type), logout, guest bind, user
 * center, QR scanner, pay, sign-and-pay and channel signing. Calls go to MpayManager and open the SDK's pages through
 * ActivityLauncher; results come back through the AuthenticationCallback given at init and the
 * callbacks of each call. Deep-link routes reach it through MpayApi2 once init has run.
 */
public class MpayApi implements MpayApi2 {
    /** The login key of the game's own login: accounts logged in through this entry. */
    public static final String USER_TYPE = "game";

    /**
     * Created on the first getInst and never replaced, so the state set by init lasts for the
     * whole process.
     */
    private static MpayApi inst;

    /**
     * The activity given to init. logout and the deep-link routes use it, and each route does
     * nothing while it is null.
     */
    private Activity activity;
    private String gameId;
    private String gameKey;
    private MpayConfig config;
    private AuthenticationCallback authCallback;
    private AasExitGameCallback aasExitGameCallback;
    /**
     * -1 means the game has reported no login since the last logout.
     */
    private int gameLoginResult = -1;

    /**
     * Synchronized so that two threads making the first call at once cannot create two instances.
     */
    public static synchronized MpayApi getInst() {
        if (inst == null) {
            inst = new MpayApi();
        }
        return inst;
    }

    private MpayApi() {
    }

    private IntentData.CommonData commonData() {
        // Built fresh on every call from the current fields, so pages launched after a second init
        // see the new game id and config.
        return new IntentData.CommonData(gameId, USER_TYPE, config);
    }

    public void init(Activity activity, String gameId, String gameKey, MpayConfig config, AuthenticationCallback callback) {
        this.activity = activity;
        this.gameId = gameId;
        this.gameKey = gameKey;
        // A null config is replaced with a default MpayConfig, so every later call can pass config
        // on without a null check.
        this.config = config != null ? config : new MpayConfig();
        this.authCallback = callback;
        MpayManager.getInstance().init(activity, gameId, gameKey, this.config);
        // The login pages read the game's login state and saved logins through these two.
        com.netease.mpay.login.LoginContext.getInstance().init(activity, gameId, USER_TYPE, this.config);
        com.netease.mpay.login.RestoreProxy.getInstance().init(activity, gameId, USER_TYPE, this.config);
        // The mobile login pages and the one-pass prefetch read the game's settings through it.
        com.netease.mpay.login.OnePassLoginMgr.getInstance().init(activity, gameId, USER_TYPE, this.config);
        // The user center's mobile binding and the related login find the game and its login through it.
        com.netease.mpay.login.MobileLinkProxy.getInstance().initRelatedLogin(activity, gameId, USER_TYPE, this.config);
        // Registering last means routes can arrive only after every field and helper above has
        // been set.
        MpayRoute.getInstance().setMpayApi(this);
    }

    /** Opens the login screen after the server settings are loaded. */
    public void login(final Activity activity) {
        login(activity, OnePassActionData.ActionType2.DEFAULT);
    }

    private void login(final Activity activity, final OnePassActionData.ActionType2 action) {
        // When the frequency check on "login" fails, the call is dropped without any callback to
        // the game.
        if (!MpayManager.getInstance().checkCallFrequency("login")) {
            return;
        }
        // The login screen starts only from onSuccess. A failure goes to the
        // AuthenticationHandler, which reports it to authCallback.
        MpayManager.getInstance().checkPermissionsAndLogin(activity, gameId, USER_TYPE, config, new MpayManager.ResultCallback2() {
            @Override
            public void onSuccess() {
                // Uses the action chosen by the caller; the public login passes DEFAULT.
                MpayManager.getInstance().startLogin(activity, commonData(), action, null, null, authCallback, null);
            }
        }, null, null, new LoginHandler.AuthenticationHandler(authCallback));
    }

    /** Logs in with one login type (a deep link's DaShen login). */
    private void loginByType(final Activity activity, final int loginType) {
        // Unlike login, no frequency check runs before this path.
        MpayManager.getInstance().checkPermissionsAndLogin(activity, gameId, USER_TYPE, config, new MpayManager.ResultCallback2() {
            @Override
            public void onSuccess() {
                MpayManager.getInstance().loginByType(activity, new AuthIntentData(commonData(), authCallback, null, false), loginType, null);
            }
        }, null, null, new LoginHandler.AuthenticationHandler(authCallback));
    }

    /** Ends the login of the current user on this device; the account stays in the saved list. */
    public void logout() {
        // Only the current account of USER_TYPE is logged out. With no current account the store
        // is left unchanged, but the game's reported login result is still cleared.
        PayConfigLoader loader = new PayConfigLoader(activity, gameId);
        LoginAccount account = loader.getAccountStore().getCurrentAccount(USER_TYPE);
        if (account != null) {
            loader.getAccountStore().logout(account.userId, USER_TYPE);
        }
        gameLoginResult = -1;
    }

    public void guestBind(Activity activity) {
        // Starts the bind directly, with no permission or login step first.
        MpayManager.getInstance().startBind(activity, commonData(), true, authCallback, null, null);
    }

    public void openUserCenter(Activity activity) {
        // Opens with no login check. The page gets authCallback together with the common data.
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.UserCenterActivity,
                new AuthCallbackData(commonData(), authCallback), null, null);
    }

    public void openQrCodeScanner(Activity activity, String scannerData, String extraData, String scene, QrCodeScannerCallback callback) {
        // The scanner options are fixed for every call from this entry. onH5Login relies on the
        // callback passed here to end its login block.
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.QrCodeScannerActivity,
                new QrScannerIntentData(commonData(), scannerData, extraData, scene, authCallback, callback,
                        new QrScannerOptions(true, true, null)), null, null);
    }

    /** Pays an order of the logged-in user in the checkstand. */
    public void pay(Activity activity, String uid, String orderId, PaymentCallback callback) {
        // The checkstand page comes from PayContext, not from a fixed ActivityName. No login check
        // runs first, so uid must be the caller's logged-in user.
        ActivityLauncher.launch(activity, com.netease.mpay.pay.PayContext.getSelectPayChannelPage(),
                new PayData2(commonData(), uid, orderId, null, false, callback), null, null);
    }

    /**
     * Pays an order through a pay contract (sign-and-pay): the account's signed channel pays it, or
     * a sign method signs one and pays. A failed login ends the payment as cancelled.
     */
    public void signPay(final Activity activity, final String orderId, final PaymentCallback callback) {
        // A login failure goes to a PaymentHandler built on the same PaymentCallback that the
        // dispatch page receives.
        MpayManager.getInstance().checkPermissionsAndLogin(activity, gameId, USER_TYPE, config, new MpayManager.ResultCallback2() {
            @Override
            public void onSuccess() {
                ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.SignPayDispatchActivity,
                        new PaymentCallbackData(commonData(), orderId, callback), null, null);
            }
        }, null, null, new LoginHandler.PaymentHandler(callback));
    }

    /**
     * Lets the logged-in user sign, unsign or prefer the pay channels of pay contracts; the callback
     * hears whether a contract is signed at the end. A failed login ends it as unknown.
     */
    public void signPayChannel(final Activity activity, final SignPayChannelCallback callback) {
        // A login failure goes to a SignPayHandler built on the caller's callback.
        MpayManager.getInstance().checkPermissionsAndLogin(activity, gameId, USER_TYPE, config, new MpayManager.ResultCallback2() {
            @Override
            public void onSuccess() {
                ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.SignPayDialogActivity,
                        new SignPayChannelData(commonData(), callback), null, null);
            }
        }, null, null, new LoginHandler.SignPayHandler(callback));
    }

    /** Uploads the role the game entered (role_id, host_id, ...) for the logged-in user; nothing without a login. */
    public void uploadRoleInfo(Activity activity, Map<String, String> roleInfo) {
        // Looks up the current USER_TYPE account through the activity passed in, not the one from
        // init.
        LoginAccount account = new PayConfigLoader(activity, gameId).getAccountStore().getCurrentAccount(USER_TYPE);
        if (account == null) {
            return;
        }
        // The task is started with execute(). Its outcome is only logged and never reaches the
        // game.
        new RoleInfoUploadTask(activity, gameId, gameKey, account, roleInfo, new RoleInfoUploadTask.RoleUploadListener() {
            @Override
            public void onError(ResultCallback2.ErrorCode errorCode, String errorMessage, String message) {
                Logger2.log("role upload failed: " + errorMessage);
            }

            @Override
            public void onSuccess(MapResp result, String message) {
                Logger2.log(message);
            }
        }).execute();
    }

    /** The game reports how its own login with the SDK's token ended (0: success). */
    public void notifyGameLoginDone(int ret) {
        // The value is only stored and logged here; logout sets it back to -1.
        gameLoginResult = ret;
        Logger2.log("notifyGameLoginDone: " + ret);
    }

    public void initAAS(String gameId, String apiKey, String loginChannel, String packageChannel, String openUdid, String mainHost, String sdkVersion) {
        // An empty or null host leaves AASProxy's current main host unchanged.
        if (!TextUtils.isEmpty(mainHost)) {
            AASProxy.getInstance().updateAasMainHost(mainHost);
        }
        AASProxy.getInstance().setLoginChannel(loginChannel);
        // Without a prior init there is no activity, so only the host and the channel are updated.
        // The gameId argument is used only when init gave none.
        if (activity != null) {
            AASProxy.getInstance().initMpayAAS(activity, this.gameId != null ? this.gameId : gameId, USER_TYPE, config);
        }
    }

    public void setAasExitGameCallback(AasExitGameCallback callback) {
        aasExitGameCallback = callback;
    }

    // ---- deep-link routes (MpayApi2) ----

    @Override
    public void onDaShenLogin() {
        if (activity != null) {
            // The type number is passed unchanged to loginByType, which skips the frequency check.
            loginByType(activity, 24);
        }
    }

    @Override
    public void onCbgLogin(CbgLoginRoute route) {
        if (activity != null) {
            // Hands the route to MpayManager together with the game id and config from init.
            MpayManager.getInstance().startCbgLogin(activity, gameId, config, route, null);
        }
    }

    /** A deep link's ticket logs its user in; the game hears the login as from the login screen. */
    @Override
    public void onTicketLogin(final TicketLoginData data) {
        Logger2.log("onTicketLogin: " + (data != null ? data.source : null));
        if (activity == null) {
            return;
        }
        // One handler serves both a failed permission or settings step and a failed ticket login,
        // so the game gets the same failure callback either way.
        final LoginHandler handler = new LoginHandler.AuthenticationHandler(authCallback);
        MpayManager.getInstance().checkPermissionsAndLogin(activity, gameId, USER_TYPE, config, new MpayManager.ResultCallback2() {
            @Override
            public void onSuccess() {
                new AccountLoginTask(activity, gameId, USER_TYPE, data, new BaseLoginTask.LoginCallback() {
                    @Override
                    public void onError(ResultCallback2.ErrorCode error, String errorData) {
                        handler.onLoginFail(errorData);
                    }

                    @Override
                    public void onSuccess(String udid, LoginResp loginResp) {
                        // authCallback from init is called directly here, so this path needs init
                        // to have been given a callback.
                        authCallback.onLoginSuccess(new User(udid, loginResp));
                    }
                }).execute();
            }
        }, null, null, handler);
    }

    /**
     * A web page's login with this game's account: its data is a scanned code's, confirmed on the
     * scan login page (which ends the H5 login's block of other logins and opens the page's address).
     */
    @Override
    public void onH5Login(String h5LoginParam) {
        Logger2.log("onH5Login");
        if (activity == null) {
            return;
        }
        // Set before the scanner opens and cleared only in the scanner's onFinish, so other logins
        // stay blocked for the whole scan page, whatever its result code.
        H5LoginState.getInstance().setBlockingLogin(true);
        MCountTracker.trackH5AuthStart(activity);
        openQrCodeScanner(activity, h5LoginParam, null, null, new QrCodeScannerCallback() {
            @Override
            public void onFinish(int code) {
                H5LoginState.getInstance().setBlockingLogin(false);
            }
        });
    }

    @Override
    public void onBlockedMethodCall(String methodName, Integer requestCode) {
        // Blocked calls are only logged; methodName and requestCode lead to nothing else here.
        Logger2.log("onBlockedMethodCall: " + methodName);
    }

    @Override
    public void onDoulinkAuth(String doulinkToken) {
        if (activity != null) {
            // Like the other routes, this does nothing until init has stored an activity.
            MpayManager.getInstance().startDoulinkAuth(activity, gameId, config, doulinkToken, null);
        }
    }

    /** Error codes given to the game's callbacks: 1 logout, 2 network (retry), 3 any other. */
    public static class ErrorCode {
        public static final int LOGOUT = 1;
        public static final int NETWORK = 2;
        public static final int OTHER = 3;

        /**
         * Maps ERR_LOGOUT to 1 and ERR_RETRY to 2. Every other value, null included, becomes 3.
         */
        public static int convertErrCode(com.netease.mpay.login2.base.ResultCallback2.ErrorCode errorCode) {
            if (errorCode == com.netease.mpay.login2.base.ResultCallback2.ErrorCode.ERR_LOGOUT) {
                return LOGOUT;
            } else if (errorCode == com.netease.mpay.login2.base.ResultCallback2.ErrorCode.ERR_RETRY) {
                return NETWORK;
            }
            return OTHER;
        }
    }

    /**
     * Realname status of SetRealnameCallback: 0 already set, 1 not set, 2 verified now, 999 no
     * account or unknown.
     */
    public static class RealnameStatus {
        public static final int SET = 0;
        public static final int NOT_SET = 1;
        public static final int VERIFIED = 2;
        public static final int UNKNOWN = 999;

        public static boolean isSet(int status) {
            // Counts both an earlier setting and a fresh verification as set. For example,
            // isSet(2) is true, while isSet(1) and isSet(999) are false.
            return status == SET || status == VERIFIED;
        }
    }
}
