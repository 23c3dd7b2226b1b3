/*
 * Shows the mobile login page for entrance 7, first trying to prefetch the device's mobile number
 * so the page can open with a check prefilled. onCreate loads the account config and country list,
 * then starts a PrefetchMobileTask; the page is built in showPrivacyView only when the prefetch
 * reports back. mobileView, loginConfig and countryList are package-visible because
 * OnePassLoginCallback and RelatedLoginCallback2 read them through SelfCheckViewListener. They
 * stay null until onCreate and the prefetch result set them.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.AccountConfig;
import com.netease.mpay.account.model.DepositInfo;
import com.netease.mpay.context.SdkContext;
import com.netease.mpay.intent.EnterMobileIntent;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.localstore.CommonConfigStore;
import com.netease.mpay.login.OnePassLoginMgr;
import com.netease.mpay.login2.PrefetchMobileTask;
import com.netease.mpay.server.response.AccountTypeChecker;
import com.netease.mpay.view.login.SelfCheckPage;
import com.netease.mpay.widget.LoginTraceLog;

public class MobileLoginActivity extends BaseLoginActivity {

    public MobileLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Null until the prefetch listener fires, so callbacks that use it depend on the page already
     * being shown.
     */
    SelfCheckPage mobileView;
    private SelfCheckPage.SelfCheckParams viewBuilder;

    PayConfigLoader loginHelper;
    AccountConfig loginConfig;
    DepositInfo countryList;

    @Override
    public void goBack() {
        super.goBack();
        LoginTraceLog.traceLoginSpecTypeDone(1,0);
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return createParams(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        loginHelper = new PayConfigLoader(activity, ((EnterMobileIntent) data).getGameId());
        loginConfig = loginHelper.getConfigStore().getAccountConfig();

        CommonConfigStore configStore = new CommonConfigStore(activity);
        // Country list used to turn a prefetched country code into the code and name passed to the
        // page.
        countryList = configStore.getCommonConfig();

        PrefetchMobileTask prefetchMobileTask = new PrefetchMobileTask(activity, ((EnterMobileIntent) data).getGameId(), OnePassLoginMgr.getInstance().getSnsapiTimeout(),
                new PrefetchMobileTask.PrefetchListener() {
                    @Override
                    public void onResult(boolean permission,String mobile,String countryCode) {
                        showPrivacyView(mobile,countryCode);
                    }
                });
        prefetchMobileTask.start(true, true);
    }

    protected EnterMobileIntent createParams(Intent intent) {
        return new EnterMobileIntent(intent);
    }

    private void showPrivacyView(String mobile, String countryCode) {
        viewBuilder = new SelfCheckPage.SelfCheckParams(AccountTypeChecker.load(activity, ((EnterMobileIntent)data).getGameId()).getEntrance(7).getPayItems())
                .setPrefilledMobile(((EnterMobileIntent) data).preferAccount).setPrefilledText(((EnterMobileIntent) data).uid);
        // A prefilled check needs both a non-empty mobile and country code, and a country found in
        // countryList; otherwise the page opens without one.
        boolean hasTriedTmobile = !TextUtils.isEmpty(mobile)&& !TextUtils.isEmpty(countryCode);
        if (hasTriedTmobile) {
            DepositInfo.Item item = countryList.findItem(countryCode);
            if(item != null){
                viewBuilder.withCheck(mobile, item.code, item.name, loginConfig.checkType);
            }
        }
        mobileView = new SelfCheckPage(activity, viewBuilder, new SelfCheckViewListener(this), createAgreementPanel(loginConfig));
        mobileView.show();

        // The trace start is recorded when the page appears, not in onCreate.
        SdkContext.getInstance().setLoginData(14, false);
        LoginTraceLog.traceSpecTypeStart();
    }

    @Override
    public void cancelLogin() {
        super.cancelLogin();
        LoginTraceLog.traceLoginSpecTypeDone(1,0);
    }
}
