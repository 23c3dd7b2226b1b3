/*
 * Runs a fresh Battle.net sign-in and exchanges its token for a game login. initSdk, called
 * separately, configures MobileAuth from a JSON config and sets the static initialized flag that
 * this class and BattleNetAuthActivity both check. onCreate registers a flow listener and starts
 * the flow. An account with a token and an id goes to CodeLoginTask, whose result is dispatched
 * back as a LoginResult2 or a CloseResult. Cancel, error or missing fields close the activity.
 * Each outcome is also recorded through MCountTracker and LoginTraceLog.
 */
package com.netease.mpay.login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.blizzard.mobile.auth.AuthenticationFlowListener;
import com.blizzard.mobile.auth.CallbackManager;
import com.blizzard.mobile.auth.MobileAuth;
import com.blizzard.mobile.auth.MobileAuthConfig;
import com.blizzard.mobile.auth.account.BlzAccount;
import com.blizzard.mobile.auth.environment.Environment;
import com.blizzard.mobile.auth.environment.EnvironmentType;
import com.blizzard.mobile.auth.error.BlzMobileAuthError;
import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.AuthIntentData;
import com.netease.mpay.intent.CloseResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.login2.BaseLoginTask;
import com.netease.mpay.login2.CodeLoginTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.LoginTraceLog;
import com.netease.mpay.widget.MCountTracker;
import com.netease.ntunisdk.ngplugin.proxy.PluginActivityProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BattleNetInitActivity extends BaseLoginActivity {

    /**
     * Volatile, so a value written by initSdk on one thread is visible to readers on others;
     * nothing shown resets it to false.
     */
    private static volatile boolean initialized = false;

    private CallbackManager callbackManager;

    public BattleNetInitActivity(FragmentActivity activity) {
        super(activity);
    }

    public static boolean isInitialized(){
        return initialized;
    }

    /**
     * Returns early, with the flag unchanged, when the platform SDK check for 18 fails. The config
     * "0" marks the SDK initialized without calling init. Otherwise the config must be an object
     * with appID, urlScheme and a regions array whose entries hold tassadarURL,
     * accountCreationURL, regionId and an optional buildID.
     */
    public static void initSdk(Context context, final String battleNetConfig){
        if (!SdkAvailability.isPlatformSdkPresent(context, 18)) {
            Log.d("MpayDebug", "BattleNet: sdk not installed");
            return;
        }

        if("0".equals(battleNetConfig)){
            Log.d("MpayDebug", "BattleNet: battleNetConfig equals \"0\", direct initialized");
            initialized = true;
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(battleNetConfig);
            JSONArray regions = jsonObject.getJSONArray("regions");
            // An empty regions array leaves the flag unchanged.
            if (regions.length() <= 0) {
                return;
            }
            // Only the first region is used; any further entries are ignored.
            JSONObject region = regions.getJSONObject(0);
            Environment buildJSON = new Environment.Builder()
                    .setLoginUrl(region.getString("tassadarURL"))
                    .setAccountCreationUrl(region.getString("accountCreationURL"))
                    .setEnvironmentType(EnvironmentType.fromString(region.getString("regionId")))
                    .build();
            MobileAuthConfig.Builder builder = new MobileAuthConfig.Builder()
                    .setAppId(jsonObject.getString("appID"))
                    .setEnvironment(buildJSON)
                    .setCustomUrlScheme(jsonObject.getString("urlScheme"));

            // A missing or empty buildID is simply not set on the builder.
            String buildID = region.optString("buildID");
            if (!TextUtils.isEmpty(buildID)) {
                builder.setBuildId(buildID);
            }

            MobileAuth.getInstance().init(context, builder.build());
            // Set only after init returns. A JSON or runtime failure anywhere above is logged and
            // leaves the flag as it was.
            initialized = true;
        } catch (JSONException e) {
            Log.d("MpayDebug", e.getMessage());
        } catch (RuntimeException e) {
            Log.d("MpayDebug", e.getMessage());
        }

    }

    /**
     * Exchanges the Battle.net token for a login through CodeLoginTask, using the account id as
     * the code. An error without a message dispatches a close. An error with a message shows an
     * alert whose retry button re-runs this method with the same token and id, and whose return
     * button dispatches a close.
     */
    private void loginWithToken(final String token, final String bnetGuestId){
        new CodeLoginTask(this.activity,
                ((AuthIntentData)this.data).getGameId(),
                ((AuthIntentData)this.data).getUserType(),
                ((AuthIntentData)this.data).createAuthParam(),
                token,
                new BaseLoginTask.LoginCallback() {

                    @Override
                    public void onError(ResultCallback2.ErrorCode errCode, String message) {
                        if (TextUtils.isEmpty(message)) {
                            ((AuthIntentData)data).dispatchResult(activity, new CloseResult());
                        } else {
                            new Alerter2(activity)
                                    .showAlertDialog(message, activity.getString(R.string.netease_mpay__retry), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            loginWithToken(token, bnetGuestId);
                                        }
                                    }, activity.getString(R.string.netease_mpay__return), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ((AuthIntentData)data).dispatchResult(activity, new CloseResult());
                                        }
                                    }, false);
                        }
                    }

                    @Override
                    public void onSuccess(String entranceDisplayName, LoginResp loginResp) {
                        ((AuthIntentData)data).dispatchResult(activity, new LoginResult2(entranceDisplayName, loginResp));
                    }
                }).setCode(bnetGuestId).execute();
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return buildIntentData(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult result) {
        // Results the CallbackManager claims stop here; all others go to the base handleResult.
        if (callbackManager.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.handleResult(result);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // Without initialization, the activity closes at once and no listener is registered.
        if (!initialized) {
            Logger2.log("BattleNet not initialized");
            new CloseResult().finishActivity(this.activity);
            return;
        }

        // Created before startAuthFlow so the flow's results can be routed through
        // onActivityResult.
        callbackManager = CallbackManager.Factory.create();

        MobileAuth.getInstance().registerAuthFlowListener(callbackManager, new AuthenticationFlowListener() {
            @Override
            public void onAuthenticated(BlzAccount data) {
                Logger2.log("BattleNet onSuccess: " + data.toString());

                String authToken = data.getAuthToken();
                String bnetGuestId = data.getAccountId();

                // Only a non-empty token and id are required; unlike BattleNetAuthActivity, no
                // expected account id is compared.
                if (!TextUtils.isEmpty(authToken) && !TextUtils.isEmpty(bnetGuestId)) {
                    MCountTracker.trackAppResult(activity, MCountTracker.EventKeys.keyEighteen, "success");
                    LoginTraceLog.traceLoginSpecTypeDone(0, 0);
                    loginWithToken(authToken, bnetGuestId);
                } else {
                    MCountTracker.trackThirdAppResult(activity, MCountTracker.EventKeys.keyEighteen, "error", -999,"authToken or accountId empty!");
                    LoginTraceLog.traceLoginSpecTypeDone(1, 0);
                    new CloseResult().finishActivity(BattleNetInitActivity.this.activity);
                }

            }

            @Override
            public void onCancel() {
                Logger2.log("BattleNet onCancel");
                MCountTracker.trackAppResult(activity, MCountTracker.EventKeys.keyEighteen, "cancel");
                LoginTraceLog.traceLoginSpecTypeDone(1, 0);
                new CloseResult().finishActivity(BattleNetInitActivity.this.activity);
            }

            @Override
            public void onError(BlzMobileAuthError data) {
                Logger2.log("BattleNet onError: " + data.getCode() + " " + data.getMessage());

                MCountTracker.trackThirdAppResult(activity, MCountTracker.EventKeys.keyEighteen, "error", data.getCode(), data.toString());
                LoginTraceLog.traceLoginSpecTypeDone(1, 0);
                new CloseResult().finishActivity(BattleNetInitActivity.this.activity);
            }
        });

        startAuthFlow();

    }

    protected AuthIntentData buildIntentData(Intent intent) {
        return new AuthIntentData(intent);
    }

    /**
     * The flow is launched on the origin activity behind the plugin proxy, and the start is
     * tracked either way.
     */
    private void startAuthFlow(){
        if(activity instanceof PluginActivityProxy){
            Activity activity = ((PluginActivityProxy) BattleNetInitActivity.this.activity).getOriginActivity();
            MobileAuth.getInstance().startAuthenticationFlow(activity);
        }

        MCountTracker.trackAppResultOnly(activity, MCountTracker.EventKeys.keyEighteen);
        LoginTraceLog.traceSpecTypeStart();
    }

}
