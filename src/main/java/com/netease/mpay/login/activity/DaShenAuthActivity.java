/*
 * Hands the access token from the launching intent to another app through a custom-scheme view
 * intent, then completes login with a DeviceLoginTask when onAuthCode is called. buildAuthData
 * feeds both createIntentData and parseIntent, so both produce an AccessTokenData. sendAuthRequest
 * stores the token in authCode as a side effect, and onAuthCode sends that stored value.
 * sendAuthRequest must therefore reach its token check before onAuthCode, or the task gets a null
 * code.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.Logger2;
import com.netease.mpay.intent.AccessTokenData;
import com.netease.mpay.intent.AuthIntentData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.login2.BaseLoginTask;
import com.netease.mpay.login2.DeviceLoginTask;
import com.netease.mpay.route.RouteLauncher;
import com.netease.mpay.widget.MCountTracker;

public class DaShenAuthActivity extends AuthLoginActivity {

    /**
     * Set only inside sendAuthRequest's token check and null until then; it holds both the code
     * sent out and the code later used for login.
     */
    private String authCode;

    public DaShenAuthActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Single factory behind createIntentData and parseIntent, so a subclass that overrides it
     * changes both.
     */
    protected AccessTokenData buildAuthData(Intent intent){
        return new AccessTokenData(intent);
    }

    @Override
    protected AuthIntentData createIntentData(Intent intent) {
        return buildAuthData(intent);
    }

    @Override
    public String getAuthPlatform() {
        return MCountTracker.EventKeys.keyTwentyFour;
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return buildAuthData(intent);
    }

    @Override
    public void onAuthCode(String userName, BaseLoginTask.LoginCallback callback) {
        // The userName argument is not used; the code comes from the authCode field that
        // sendAuthRequest filled in.
        new DeviceLoginTask(activity, ((AuthIntentData)data).getGameId(), ((AuthIntentData)data).getUserType(), ((AuthIntentData)data).createAuthParam(), authCode, callback).execute();
     }

    @Override
    public boolean sendAuthRequest() {
       String from = RouteLauncher.getGameId(activity);
       // Without a game id from RouteLauncher nothing is sent, authCode is left as it was, and the
       // caller gets false.
       if(TextUtils.isEmpty(from)) {
           return false;
       }
       try {
            // The assignment runs only when data is an AccessTokenData, because && short-circuits;
            // an empty token still lands in authCode but skips the launch and returns false.
            if ((data instanceof AccessTokenData) && !TextUtils.isEmpty(authCode = ((AccessTokenData) data).accessToken)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(new Uri.Builder()
                        .scheme("neteaseglauthlogin")
                        .authority("applinks")
                        .appendQueryParameter("action", "authlogin")
                        .appendQueryParameter("code",authCode)
                        .appendQueryParameter("from", from)
                        .build());
                // Resolving with MATCH_DEFAULT_ONLY before startActivity means a missing handler
                // returns false instead of throwing ActivityNotFoundException.
                ResolveInfo info =  activity.getPackageManager().resolveActivity(intent,PackageManager.MATCH_DEFAULT_ONLY);
                if(info == null) {
                    return  false;
                }else {
                    activity.startActivity(intent);
                }
                return true;
            }
        }catch (Exception e){
           // Any exception from building or launching the intent is logged, and the method falls
           // through to return false.
           Logger2.log(e);
       }
       return  false;
    }

    @Override
    public String getAuthAction(){
        return "com.netease.mpay.auth.DaShenAuthBroadCast";
    }

}
