/*
 * Shows the set-password page for the intent's mobile number and, once a password is entered, runs
 * AccountQueryTask with the game id, user type, account and that password. Server errors go to
 * handleServerError. On success, a request that came from LOGIN returns the account as the result,
 * and any other origin goes through cancelLogin. Each cast of data to LoginIntentData depends on
 * parseIntent building that type.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.AccountLoginData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginCancelResult;
import com.netease.mpay.intent.LoginIntentData;
import com.netease.mpay.login2.AccountQueryTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.view.login.MobileSetPassPage;

public class LoginActivityHelper extends BaseLoginActivity {

    public LoginActivityHelper(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Subclasses can override createIntentData to return their own LoginIntentData subtype.
     */
    @Override
    protected IntentData parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    @Override
    public void onCreate(Bundle status) {
        super.onCreate(status);

        new MobileSetPassPage(activity, ((LoginIntentData) data).mobile, new MobileSetPassPage.MobileSetPassCallback() {

            @Override
            public void onPasswordSet(String password) {
                new AccountQueryTask(activity,
                        ((LoginIntentData) data).getGameId(),
                        ((LoginIntentData) data).getUserType(),
                        ((LoginIntentData) data).account,
                        password,
                        new ResultCallback2<Void>() {

                            @Override
                            public void onError(ErrorCode err, String msg) {
                                handleServerError(err, msg, ((LoginIntentData) data).account);
                            }

                            @Override
                            public void onSuccess(Void v) {

                                // Only a LOGIN origin returns the account here; any other origin
                                // calls onClose, and through cancelLogin it ends with a
                                // LoginCancelResult.
                                switch (((LoginIntentData) data).loginFrom) {
                                    case LOGIN:
                                        ((LoginIntentData) data).returnResult(activity,
                                                ((LoginIntentData) data).account);
                                        break;
                                    default:
                                        onClose();
                                        break;
                                }
                            }
                        }).execute();
            }

            @Override
            public void showMessage(String msg) {
                toast(msg);
            }

            @Override
            public void onBack() {
                goBack();
            }

            @Override
            public void onClose() {
                cancelLogin();
            }
        }).show();
    }

    protected LoginIntentData createIntentData(Intent intent) {
        return new LoginIntentData(intent);
    }

    /**
     * Cancelling a LOGIN-origin request without forceCancel still returns the account; any other
     * case returns a LoginCancelResult, e.g. LOGIN with forceCancel true.
     */
    @Override
    public void cancelLogin() {
        if (AccountLoginData.LoginFrom.LOGIN == ((LoginIntentData) data).loginFrom
                && !((LoginIntentData) data).forceCancel) {
            ((LoginIntentData) data).returnResult(activity,
                    ((LoginIntentData) data).account);
        } else {
            ((LoginIntentData) data).returnResult(activity,
                    new LoginCancelResult());
        }
    }
}
