/*
 * Shows a mobile-number entry page for entrance 14 and hands user input to a MobileInputListener,
 * which verifies the number and opens the next login step. onCreate builds the page from the
 * game's account config and the entrance's pay items, prefilled with preferAccount and uid from
 * the EnterMobileIntent. A trace start is recorded on creation; goBack and cancelLogin each record
 * the failure trace (1,0) after the base handling.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.AccountConfig;
import com.netease.mpay.context.SdkContext;
import com.netease.mpay.intent.EnterMobileIntent;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.server.response.AccountTypeChecker;
import com.netease.mpay.view.login.LoginContentPage;
import com.netease.mpay.view.login.SelfCheckPage;
import com.netease.mpay.widget.LoginTraceLog;

public class Mobile2LoginActivity extends BaseLoginActivity {
    public Mobile2LoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void goBack() {
        super.goBack();
        // Leaving the page counts as a failed login for LoginTraceLog, paired with the start
        // recorded in onCreate.
        LoginTraceLog.traceLoginSpecTypeDone(1,0);
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return createParams(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Account config is read per game id and used only for the agreement panel below.
        PayConfigLoader loginHelper = new PayConfigLoader(activity, ((EnterMobileIntent) data).getGameId());
        AccountConfig loginConfig = loginHelper.getConfigStore().getAccountConfig();
        // The listener keeps a reference to this activity, because its callbacks reach data,
        // activity and error handling through it.
        LoginContentPage contentView = new LoginContentPage(activity, new SelfCheckPage.SelfCheckParams(AccountTypeChecker.load(activity, ((EnterMobileIntent)data).getGameId()).getEntrance(14).getPayItems())
                        .setPrefilledMobile(((EnterMobileIntent) data).preferAccount).setPrefilledText(((EnterMobileIntent) data).uid),
                new MobileInputListener(this),createAgreementPanel(loginConfig));

        contentView.show();

        // Login data is set to entrance 14 before the trace start.
        SdkContext.getInstance().setLoginData(14, false);
        LoginTraceLog.traceSpecTypeStart();
    }

    protected EnterMobileIntent createParams(Intent intent) {
        return new EnterMobileIntent(intent);
    }

    @Override
    public void cancelLogin() {
        super.cancelLogin();
        LoginTraceLog.traceLoginSpecTypeDone(1,0);
    }
}
