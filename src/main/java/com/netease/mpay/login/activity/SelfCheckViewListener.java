/*
 * Implements the self-check page callbacks for the MobileLoginActivity it holds, reading game id,
 * user type and auth parameters from owner.data cast to EnterMobileIntent. Three paths start
 * network work: onRetry runs a new mobile prefetch, showError verifies a typed number and showHint
 * starts a one-pass login, each handing this listener to its callback. The rest open rule pages,
 * persist the agreement choice through loginHelper, or forward back, close and messages to the
 * owner.
 */
package com.netease.mpay.login.activity;

import android.widget.ImageView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.model.PermissionStore;
import com.netease.mpay.context.SdkContext;
import com.netease.mpay.intent.EnterMobileIntent;
import com.netease.mpay.login2.MobileVerifyTask2;
import com.netease.mpay.login2.OnePassLoginTask;
import com.netease.mpay.login2.PrefetchMobileTask;
import com.netease.mpay.view.login.SelfCheckPage;
import com.netease.mpay.view.widget.MobileInputController;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.server.response.AccountTypeChecker;
import com.netease.mpay.login2.EcardPayRequest;

/**
 * Routes SelfCheckPage events to MobileLoginActivity; several callback names do not match what
 * they do, for example showToast opens a URL and showError submits a number.
 */
class SelfCheckViewListener implements SelfCheckPage.SelfCheckCallback {

    final MobileLoginActivity owner;

    SelfCheckViewListener(MobileLoginActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onBack() {
        owner.goBack();
    }

    @Override
    public void onClose() {
        owner.cancelLogin();
    }

    @Override
    public void onNext() {
        owner.openLinkPage(EcardPayRequest.EcardPayType.GLOBAL_PRIVACY_RULE);
        MCountTracker.getInstance().trackActivityPage(owner.activity, "privacy_rule");
    }

    @Override
    public void onRetry() {
        // setLoginData(7, false) runs before the prefetch starts; 7 is also the entrance whose
        // icon showAvatar draws.
        SdkContext.getInstance().setLoginData(7, false);
        // The retry prefetch uses a fixed timeout of 5 and starts with false,false, whereas the
        // first attempt uses the configured timeout and true,true.
        PrefetchMobileTask prefetchMobileTask = new PrefetchMobileTask(owner.activity, ((EnterMobileIntent) owner.data).getGameId(), 5, new OnePassLoginCallback(this));
        prefetchMobileTask.start(false,false);
    }

    @Override
    public void showAvatar(ImageView targetView) {
        // Loads the account-type table for this game and lets entrance 7 draw its own icon into
        // the given view.
        AccountTypeChecker.load(owner.activity, ((EnterMobileIntent)owner.data).getGameId())
                .getEntrance(7).showIcon(owner.activity, ((EnterMobileIntent)owner.data).getGameId(), targetView);
    }

    @Override
    public boolean isEnabled() {
        // Depends only on whether a prefetch result exists for this game, not on the privacy or
        // agreement state.
        return PrefetchMobileTask.hasPrefetchResult(owner.activity, ((EnterMobileIntent)owner.data).getGameId());
    }

    /**
     * Stores the agreement choice as 1 for agree and 2 for disagree, then logs it.
     */
    @Override
    public void setLoading(boolean show) {
        // Loads, changes and saves the same PermissionStore, each time through a fresh prepare()
        // call, so the other stored fields are written back as loaded.
        PermissionStore store = owner.loginHelper.prepare().load();
        // 1: agreed, 2: disagreed
        store.state = show ? 1 : 2;
        owner.loginHelper.prepare().save(store);
        MCountTracker.getInstance().trackActivityPage(owner.activity, show ? "agree" : "disagree");
    }

    @Override
    public void onServiceRuleClick() {
        // Tracked as service_rule like the layout flow's link click, while onNext tracks
        // privacy_rule and showToast tracks other_rule.
        owner.openLinkPage(EcardPayRequest.EcardPayType.MOBILE_SERVICE_RULE);
        MCountTracker.getInstance().trackActivityPage(owner.activity, "service_rule");
    }

    @Override
    public void showToast(String toast) {
        owner.openUrl(toast);
        MCountTracker.getInstance().trackActivityPage(owner.activity, "other_rule");
    }

    @Override
    public void showMessage(String message) {
        owner.toast(message);
    }

    /**
     * The argument is the entered mobile number: an invalid number shows a toast, a valid one
     * starts verification.
     */
    @Override
    public void showError(String mobile) {
        // The typed number is checked locally first, so no verify request goes out for an invalid
        // one.
        if (MobileInputController.isInvalidMobile(mobile)) {
            owner.toast(PluginHelper.getText(owner.activity, R.string.netease_mpay__login_input_mobile));
            return;
        }
        // The result goes to MobileLoginCallback with this listener and the number, as the layout
        // flow does with LayoutMobileLoginCallback.
        MobileVerifyTask2 task = new MobileVerifyTask2(owner.activity, ((EnterMobileIntent)owner.data).getGameId(), ((EnterMobileIntent)owner.data).getUserType(),
                mobile, false, new MobileLoginCallback(this,mobile));
        task.execute();
    }

    /**
     * The argument is a registration token that starts a one-pass login with timeout 5.
     */
    @Override
    public void showHint(String registToken) {
        // Auth parameters are created fresh from the intent on each attempt; the outcomes go to
        // RelatedLoginCallback2.
        OnePassLoginTask task = new OnePassLoginTask(owner.activity, ((EnterMobileIntent)owner.data).getGameId(), ((EnterMobileIntent)owner.data).getUserType(),
                ((EnterMobileIntent)owner.data).createAuthParam(), false, registToken, 5, new RelatedLoginCallback2(this));
        task.execute();
    }

}
