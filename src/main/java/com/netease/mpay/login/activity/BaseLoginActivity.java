/*
 * Shared base for login pages built on IntentPage. Child-activity results with request codes 1 to
 * 13 go to handleResult, which passes login and cancel results back through the intent data's
 * dispatchResult and either toasts or dispatches failures; code 0 finishes the host with the given
 * result. It also handles server login errors and results through MpayManager, opens web link,
 * appeal and platform-select pages with fixed request codes, and shows an age-tips button from the
 * account config whose visibility then follows window focus. Back press resolves as a cancel when
 * a callback is present and as an empty result otherwise.
 */
package com.netease.mpay.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.mpay.widget.ViewUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.IntentPage;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.MpayManager;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.UserProtocolCallback;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.AccountConfig;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.AuthIntentData;
import com.netease.mpay.intent.EmptyResult;
import com.netease.mpay.intent.FailureResult;
import com.netease.mpay.intent.IntentFrom;
import com.netease.mpay.intent.LoginCancelResult;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.intent.OnePassActionData;
import com.netease.mpay.intent.WebLinkData;
import com.netease.mpay.login2.EcardPayRequest;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.widget.AgeTipsView;
import com.netease.mpay.widget.AgeTipsView.AgeTipsCallback;
import com.netease.mpay.widget.AgeTipsView.AgeTipsConfig;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.ThrottledClickListener;

public abstract class BaseLoginActivity<T extends AuthIntentData> extends IntentPage<T> {
    /**
     * Stays -1 until bindImageButton actually shows a button; only then does onWindowFocusChanged
     * toggle that view.
     */
    private int indicatorViewId = -1;

    public BaseLoginActivity(FragmentActivity activity) {
        super(activity);
        // The theme is applied in the constructor, before onCreate builds any views.
        SdkAvailability.applyLoginTheme(activity);
    }

    /** True while the host is going away: no dialog is shown on it then. */
    protected boolean hasPermission() {
        return activity.isFinishing() || ViewUtils.isActivityDestroyed(activity);
    }

    public void goBack() {
        activity.onBackPressed();
    }

    protected AgeTipsConfig createAgreementPanel(AccountConfig accountConfig) {
        final String url = accountConfig.agreementUrl;
        return new AgeTipsConfig(accountConfig.ageCode, accountConfig.ageText, accountConfig.extraInfo, url, new AgeTipsCallback() {
            @Override
            public void onAction() {
                // An empty agreement URL makes the action do nothing instead of opening a blank
                // link page.
                if (!TextUtils.isEmpty(url)) {
                    openUrl(url);
                }
            }
        });
    }

    protected void openAppealPage(int fromType) {
        // Request code 5 routes the appeal page's result back through onActivityResult into
        // handleResult; the data is passed without its callback.
        ActivityLauncher.launch(this.activity, ActivityLauncher.ActivityName.AppealActivity, new IntentFrom(data.withoutCallback(), fromType), null, 5);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult result) {
        super.onActivityResult(requestCode, resultCode, data, result);

        // Every code from 1 to 13 is handled the same way, with code 8 also tracked as a
        // registration finish: "success" only when the result is a LoginResult2, "fail" for
        // anything else. Any other nonzero code is ignored here.
        if (1 == requestCode
                || 2 == requestCode
                || 3 == requestCode
                || 4 == requestCode
                || 5 == requestCode
                || 6 == requestCode
                || 7 == requestCode
                || 8 == requestCode
                || 9 == requestCode
                || 10 == requestCode
                || 11 == requestCode
                || 12 == requestCode
                || 13 == requestCode
        ) {
            handleResult(result);
            if (8 == requestCode) {
                MCountTracker.trackRegisterFinish(activity, result instanceof LoginResult2 ? "success" : "fail");
            }
        } else if (requestCode == 0) {
            // Request code 0 hands the result to the host, which finishes with it.
            result.finishActivity(activity);
        }
    }

    /**
     * An empty loginId leaves account null, so the error handler gets no stored account to work
     * with.
     */
    protected void handleServerError(final ResultCallback2.ErrorCode errorCode, final String message, String loginId) {
        LoginAccount account = null;

        if (!TextUtils.isEmpty(loginId)) {
            account = new PayConfigLoader(activity, this.data.getGameId()).getAccountStore().getAccount(loginId);
        }

        // The fail callback covers three cases: ERR_LOGOUT with a callback restarts login using
        // the original callback, ERR_LOGOUT without one dispatches a FailureResult flagged for
        // re-login, and any other error only shows a toast.
        MpayManager.getInstance().handleLoginError(activity, this.data.withoutCallback(), errorCode, account, null, 4, new MpayManager.FailCallback() {
            @Override
            public void onFail() {
                if (ResultCallback2.ErrorCode.ERR_LOGOUT == errorCode) {
                    if (data.callback != null) {
                        // Hides this page's content before the new login flow is started over it.
                        setContentVisibility(View.INVISIBLE);
                        MpayManager.getInstance().startLogin(activity, data.getCommonData(), OnePassActionData.ActionType2.DEFAULT, message, null, data.callback, 0);
                    } else {
                        data.dispatchResult(activity, new FailureResult(message, true));
                    }
                } else {
                    toast(message);
                }
            }
        });
    }

    protected void openLinkPage(EcardPayRequest.EcardPayType payType) {
        // For the global privacy rule, and only when the bundled SDK is present, the host's
        // protocol callback gets the first chance; if it returns true, no web page is opened.
        if (payType == EcardPayRequest.EcardPayType.GLOBAL_PRIVACY_RULE && SdkAvailability.isNeteaseSdkBundled()) {
            UserProtocolCallback callback = MpayConfig.getUserProtocolCallback();
            // The callback receives the unwrapped activity rather than the wrapper this page
            // holds.
            Activity originActivity = SdkAvailability.unwrapActivity(activity);
            if (null != callback && callback.showProtocol(originActivity, true)) {
                return;
            }
        }

        ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.WebLinksActivity, new WebLinkData(data.getCommonData(), payType), null, null);
    }

    protected void handleResult(ActivityResult result) {
        // LoginResult2 and LoginCancelResult always go back to the caller. A FailureResult is
        // dispatched only when reLogin is true and there is no callback; in every other case it is
        // just toasted. For example, reLogin true with a callback set gives a toast. Result types
        // outside these three are ignored.
        if (result instanceof LoginResult2 || result instanceof LoginCancelResult) {
            data.dispatchResult(activity, result);
        } else if (result instanceof FailureResult) {
            FailureResult failure = (FailureResult) result;
            if (!failure.reLogin || (data.callback != null)) {
                toast(failure.reason);
            } else {
                data.dispatchResult(activity, result);
            }
        }
    }

    protected void sendServerRequest(String key, LoginResp resp) {
        // The result callback feeds back into onActivityResult, so whatever request code
        // MpayManager reports is routed by the same code table as child activities.
        MpayManager.getInstance().handleLoginResult(activity, data.withoutCallback(), key, resp, null, 4, new MpayManager.ActivityResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data, ActivityResult result) {
                BaseLoginActivity.this.onActivityResult(requestCode, resultCode, data, result);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The indicator is visible only while the window has focus and is fully removed from
        // layout otherwise.
        if (-1 != indicatorViewId) {
            ImageView indicatorView = activity.findViewById(indicatorViewId);
            if (null != indicatorView) {
                indicatorView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        }
    }

    protected void bindImageButton(int viewId) {
        if (this.activity == null) {
            return;
        }
        // load config
        final AccountConfig accountConfig = new PayConfigLoader(this.activity, this.data.getGameId()).getConfigLoader().loadAccountConfig();

        final AgeTipsConfig config = createAgreementPanel(accountConfig);
        ImageView exitBtn = (ImageView)this.activity.findViewById(viewId);
        if (null != exitBtn) {
            // The button is hidden when the config says not to show or has no age code, and
            // indicatorViewId is then left unchanged.
            if (!config.show || null == config.ageCode) {
                exitBtn.setVisibility(View.GONE);
            } else {
                exitBtn.setVisibility(View.VISIBLE);
                // Recording the id lets onWindowFocusChanged hide and show this button as focus
                // changes.
                indicatorViewId = viewId;

                // Clicks are throttled and run the config's dismiss callback only if one is set.
                exitBtn.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    protected void onViewClick(View v) {
                        if (null != config.dismissCallback) {
                            config.dismissCallback.onAction();
                        }
                    }
                }.withClickAction());

                AgeTipsView.show(this.activity, exitBtn, config);
            }
        }
    }

    protected void setContentVisibility(int visibility) {
        // Only the first child of the content frame is affected; a missing decor, content frame or
        // child makes this a no-op.
        ViewGroup rootView = (ViewGroup) this.activity.getWindow().getDecorView();

        if (rootView == null) {
            return;
        }

        ViewGroup contentView = rootView.findViewById(android.R.id.content);

        if (contentView == null || contentView.getChildCount() == 0) {
            return;
        }

        View oneView = contentView.getChildAt(0);
        if (oneView == null) {
            return;
        }

        oneView.setVisibility(visibility);
    }

    protected void openUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            ActivityLauncher.launch(this.activity, ActivityLauncher.ActivityName.WebLinksActivity,
                    new WebLinkData(data.getCommonData(), EcardPayRequest.EcardPayType.LINK_URL).setUrl(url), null, null);
        }
    }

    @Override
    public boolean isBackEnabled() {
        // Always reports back as handled. With a callback it dispatches a LoginCancelResult;
        // without one it dispatches an EmptyResult.
        if (data.callback != null) {
            cancelLogin();
        } else {
            data.dispatchResult(activity, new EmptyResult());
        }
        return true;
    }

    protected void openPlatformSelect() {
        // Request code 13 is in the handled range, so the platform-select result also reaches
        // handleResult.
        ActivityLauncher.launch(this.activity, ActivityLauncher.ActivityName.SelectPlatformActivity, data.withoutCallback(), null, 13);
    }

    public void cancelLogin() {
        data.dispatchResult(activity, new LoginCancelResult());
    }
}
