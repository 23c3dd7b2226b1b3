/*
 * Performs one-pass mobile login. It obtains an access code and token from the QuickLogin SDK,
 * verifies them with the server through a OneClickVerifyRequest, and returns a LoginRequest built
 * from the verified ticket and mobile for the BaseLoginTask flow. Each SDK callback is turned into
 * a blocking wait with BlockingResult, and every wait is bounded by the same timeout. A single
 * retry, guarded by allowRetry, prefetches the phone number again after a failed token request or
 * a failed verify call. When the server reports related accounts and options.flag is false, the
 * response is parked in pendingResponse, and the error path delivers it through onOneClickResult
 * instead of as an error.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.account.model.MobileRecord;
import com.netease.mpay.login.OnePassLoginMgr;
import com.netease.mpay.widget.DeviceInfoCache;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.login2.base.TaskResult;
import com.netease.mpay.server.ServerCall;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.login.OneClickVerifyRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.server.response.OneClickLoginResult;
import com.netease.mpay.widget.BlockingResult;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

public class OnePassLoginTask extends BaseLoginTask {

    /**
     * token holds the SDK access code and secret holds the jtoken; both go into the verify
     * request.
     */
    public static class TokenPair {
        String token;
        String secret;

        TokenPair(String token, String secret) {
            this.token = token;
            this.secret = secret;
        }
    }


    public interface OnePassCallback {
        void onSuccess(String tokenId, LoginResp loginResp);

        void onOneClickResult(OneClickLoginResult result);

        void onError(ResultCallback2.ErrorCode code, String message);
    }


    /**
     * Written by the SDK callbacks and read after each wait, so the end-of-wait log can record the
     * outcome and whether the call was still pending.
     */
    private boolean prefetching;
    private boolean accessing;
    private String prefetchResult;
    private String accessResult;

    private final OnePassCallback onePassCallback;

    private final String appId;

    /**
     * Passed unchanged to the SDK prefetch timeout and, multiplied by 1000, used as each wait in
     * milliseconds.
     */
    private final int prefetchTimeout;

    /**
     * Set to false before any retry is made, so at most one retry cycle runs per task.
     */
    private boolean allowRetry;

    private OneClickLoginResult pendingResponse;


    public OnePassLoginTask(Activity activity, String sessionKey, String gameId, LoginOptions options, boolean allowRetry, String appId, int timeout, OnePassCallback callback) {
        // The base task gets no listener. Results reach onePassCallback through the adapter in
        // requestLogin.
        super(activity, sessionKey, gameId, options, true, null);
        this.onePassCallback = callback;
        this.allowRetry = allowRetry;
        this.appId = appId;
        this.prefetchTimeout = timeout;

        this.pendingResponse = null;
    }

    /**
     * Prefetches the mobile number and blocks until the SDK answers or the wait ends. It returns
     * true only when a non-empty number was delivered.
     */
    private boolean prefetchNumber(QuickLogin quickLogin) {
        quickLogin.setPrefetchNumberTimeout(prefetchTimeout);

        final BlockingResult<String> result = new BlockingResult<>();

        Logger2.log("OnePassLoginTask: " + String.format("one prefetch at %s, version %s", System.currentTimeMillis(), quickLogin.getSDKVersion()));
        OnePassLoginMgr.getInstance().logCmccStart();

        long timestamp = System.currentTimeMillis();

        // Set before the SDK call, so if no callback fires before the wait ends, prefetching stays
        // true and prefetchResult stays "fail" for the log below.
        prefetching = true;
        prefetchResult = "fail";

        quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
            @Override
            public void onGetMobileNumberError(String resultCode, String resultMsg) {
                Logger2.log("OnePassLoginTask: " + String.format("one prefetch error: at %s, %s, %s", System.currentTimeMillis(), resultCode, resultMsg));

                prefetching = false;
                prefetchResult = "fail";
                result.setResult(null);
            }

            @Override
            public void onGetMobileNumberSuccess(String yd, String mobileNumber) {
                Logger2.log("OnePassLoginTask: " + String.format("one prefetch done: at %s, %s, %s", System.currentTimeMillis(), yd, mobileNumber));

                prefetching = false;
                prefetchResult = "success";
                result.setResult(mobileNumber);
            }
        });

        // For example, a timeout of 5 gives a wait of 5000 ms.
        result.setTimeout(prefetchTimeout * 1000L);
        result.await();

        long duration = System.currentTimeMillis() - timestamp;

        // If prefetching is still true here, neither callback had fired when the wait ended.
        OnePassLoginMgr.getInstance().logCmccEnd(prefetchResult, prefetching, duration);

        return !TextUtils.isEmpty(result.getResult());
    }

    /**
     * Requests an access code and token pair, blocking as prefetchNumber does. It returns null on
     * an SDK error, on an empty code or token, or when starting the request throws.
     */
    private TokenPair requestToken(QuickLogin quickLogin) {
        final BlockingResult<TokenPair> result = new BlockingResult<>();

        Logger2.log("OnePassLoginTask: " + String.format("one access at %s", System.currentTimeMillis()));
        OnePassLoginMgr.getInstance().logUnicomStart();

        long timestamp = System.currentTimeMillis();

        accessing = true;
        accessResult = "fail";

        try {
            quickLogin.onePass(new QuickLoginTokenListener() {
                @Override
                public void onGetTokenError(String resultCode, String resultMsg) {
                    Logger2.log("OnePassLoginTask: " + String.format("one access error: at %s, %s, %s", System.currentTimeMillis(), resultCode, resultMsg));
                    accessing = false;
                    accessResult = "fail";
                    result.setResult(null);
                }

                @Override
                public void onGetTokenSuccess(String accessCode, String jtoken) {
                    Logger2.log("OnePassLoginTask: " + String.format("one access done: at %s", System.currentTimeMillis()));
                    accessing = false;
                    accessResult = "success";

                    TokenPair pair = null;

                    // A success callback with either value empty is still logged as "success", but
                    // it yields a null pair, which doLogin treats as a failure.
                    if (!TextUtils.isEmpty(accessCode) && !TextUtils.isEmpty(jtoken)) {
                        pair = new TokenPair(accessCode, jtoken);
                    }

                    result.setResult(pair);
                }
            });
        } catch (Exception e) {
            // If onePass throws, the result is set to null, so this attempt counts as a failed
            // token request.
            result.setResult(null);
            Logger2.log(e);
        }

        result.setTimeout(prefetchTimeout * 1000L);
        result.await();

        long duration = System.currentTimeMillis() - timestamp;

        OnePassLoginMgr.getInstance().logUnicomEnd(accessResult, accessing, duration);

        return result.getResult();
    }

    @Override
    protected AccountBindings doLogin(RequestContext requestContext) throws ServerException {
        // The SDK app id comes from platform parameter 7. Without it, login fails with a message
        // suggesting another login method.
        String spAppId = (String) SdkAvailability.getPlatformParam(activity, 7);
        if (TextUtils.isEmpty(spAppId)) {
            throw new ServerException.Builder().withMessage(PluginHelper.getText(activity, R.string.netease_mpay__one_pass_login_fail_switch_other_login));
        }

        QuickLogin quickLogin = QuickLogin.getInstance(activity.getApplicationContext(), spAppId);

        // The token is requested directly first. Only if that fails, and a retry is allowed, is
        // the number prefetched and the token requested once more.
        TokenPair pair = requestToken(quickLogin);
        if (pair == null && allowRetry) {
            allowRetry = false;
            if (prefetchNumber(quickLogin)) {
                pair = requestToken(quickLogin);
            }
        }

        // allowRetry is cleared here, so this failure is final for the task.
        if (pair == null) {
            allowRetry = false;
            throw new ServerException.Builder().withMessage(PluginHelper.getText(activity, R.string.netease_mpay__one_pass_login_fail_switch_other_login));
        }

        String sn = DeviceInfoCache.getSerial(activity);

        OneClickLoginResult response;

        try {
            response = new ServerCall<OneClickLoginResult>(activity, gameId, loginType).execute(
                new OneClickVerifyRequest(gameId, requestContext.guestInfo.deviceId, loginType, spAppId, appId, pair.token, pair.secret, sn, options.flag)
            );
        } catch (ServerException e) {
            if (allowRetry) {
                allowRetry = false;
                if (prefetchNumber(quickLogin)) {
                    // The retry restarts doLogin from the beginning. allowRetry is already false,
                    // so the recursion goes at most one level deep, and a second failure is
                    // thrown.
                    return doLogin(requestContext);
                }
            }

            throw e;
        }

        // Related accounts with flag unset stop the login: the response is stored and an exception
        // is thrown, so the requestLogin adapter reports it through onOneClickResult.
        if (null != response.relatedAccounts && response.relatedAccounts.size() >= 1 && !options.flag) {
            pendingResponse = response;
            throw new ServerException.Builder();
        } else {
            // Login continues with the server-issued ticket and mobile plus the device serial read
            // above.
            return new LoginRequest(
                requestContext.guestInfo.deviceId,
                loginType,
                response.ticket,
                response.mobile,
                null,
                sn
            );
        }
    }


    @Override
    protected void requestLogin(TaskResult<LoginResp> handler, final LoginCallback callback) {
        // The callback parameter is not used. This adapter sends success to onePassCallback, and
        // sends errors to onOneClickResult whenever doLogin parked a response.
        super.requestLogin(handler, new LoginCallback() {
            @Override
            public void onSuccess(String tokenId, LoginResp loginResp) {
                onePassCallback.onSuccess(tokenId, loginResp);
            }

            @Override
            public void onError(ResultCallback2.ErrorCode code, String message) {
                if (null != pendingResponse) {
                    onePassCallback.onOneClickResult(pendingResponse);
                } else {
                    onePassCallback.onError(code, message);
                }
            }
        });
    }

    @Override
    protected void onLoginResponse(RequestContext requestContext, LoginResp resp) {
        // The final argument is false for a first login and true otherwise.
        saveLoginResult(requestContext, resp, new MobileRecord.SmsBindArgs(resp, true), !resp.isFirstLogin);
    }
}
