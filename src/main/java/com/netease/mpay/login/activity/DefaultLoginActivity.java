/*
 * Runs a login activity that only routes a request carried as BackgroundAuthData. createIntentData
 * stores the parsed data in intentData, so it must run before onCreate or handleResult read it.
 * onCreate then either launches registration or finishes at once with an empty result. Later
 * results finish the activity, and a LoginResult2 is also passed to backgroundCallback as a User.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.User;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.BackgroundAuthData;
import com.netease.mpay.intent.EmptyResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginResult2;

public class DefaultLoginActivity extends BaseLoginActivity {
    private BackgroundAuthData intentData;

    public DefaultLoginActivity(FragmentActivity activity_) {
        super(activity_);
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    @Override
    protected void handleResult(ActivityResult result) {
        // The result is delivered before the callback runs, and only a LoginResult2 reaches
        // backgroundCallback as a User.
        result.finishActivity(activity);
        if (result instanceof LoginResult2 && intentData.backgroundCallback != null) {
            intentData.backgroundCallback.onLoginSuccess(new User((LoginResult2) result));
        }
    }

    /**
     * Only the action "2" launches RegistrationActivity with request code 8. Any other value, and
     * also null, finishes with an EmptyResult. For example, "1" finishes immediately.
     */
    private void navigateAfterLogin(String loginLoadAction) {
        ActivityResult activityResult;
        if (null == loginLoadAction) {
            activityResult = new EmptyResult();
        } else {
            if (loginLoadAction.equals("2")) {
                ActivityLauncher.launch(
                        activity,
                        ActivityLauncher.ActivityName.RegistrationActivity,
                        data,
                        null,
                        Integer.valueOf(8));

                // Returning here keeps this activity open while registration runs, instead of
                // finishing it with an empty result.
                return;
            }
            activityResult = new EmptyResult();
        }
        activityResult.finishActivity(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without backgroundCallback the action is ignored and the empty result is delivered at once.
        if (intentData.backgroundCallback != null && intentData.loginLoadAction != null) {
            navigateAfterLogin(intentData.loginLoadAction);
        } else {
            ActivityResult activityResult = new EmptyResult();
            activityResult.finishActivity(activity);
        }
    }

    protected BackgroundAuthData createIntentData(Intent intent) {
        // The parsed data is kept in intentData because handleResult and onCreate read backgroundCallback
        // and loginLoadAction from it.
        intentData = new BackgroundAuthData(intent);
        // The same object is both stored and returned, so the caller and this class share one
        // instance.
        return intentData;
    }

}
