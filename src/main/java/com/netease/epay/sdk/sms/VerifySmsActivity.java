/*
 * Hosts the SMS or voice code page. On first creation, onCreateSdkActivity reads the intent
 * extras. If a quickPayId is present, the page is shown straight away. Otherwise the page is shown
 * only after get_account_info.htm returns a mobile number. When there is no number and this is not
 * wallet-balance pay, it either starts NoSmsCbgActivity or reports FC1203 through the "verifySms"
 * controller. showSmsPage places the fragment either into android.R.id.content or through
 * LogicUtil, depending on isFullPage, which also drives the status bar and back handling.
 */
package com.netease.epay.sdk.sms;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.AccountInfoDto;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.psw.R;

/**
 * Sms Activity(半透明
 */
public class VerifySmsActivity extends SdkActivity {

    public static final String TIPS = "tips";
    public static final String TITLE = "title";
    private static final int FRAGMENT_LAYOUT_ID = android.R.id.content;
    /**
     * Starts as true, but on first creation with an intent it is replaced by the extra, which
     * defaults to false.
     */
    private boolean isCbgCombinePay = true;
    private boolean isFullPage = false;

    private void showSmsPage(String mobile, String uuid, String title, String tips, boolean isVoice, String quickPayId, String businessType) {
        // Stops a late network callback from adding a fragment to a destroyed activity.
        if (isDestroyed()) {
            return;
        }
        if (isFullPage) {
            // commitAllowingStateLoss lets the add go through even when it runs from the
            // account-info callback after state has been saved.
            getSupportFragmentManager().beginTransaction().add(FRAGMENT_LAYOUT_ID, VerifySmsFragment.newInstance(isFullPage, mobile, uuid, title, tips, isVoice, quickPayId, businessType)).commitAllowingStateLoss();
        } else {
            LogicUtil.showFragmentInActivity(VerifySmsFragment.newInstance(isFullPage, mobile, uuid, title, tips, isVoice, quickPayId, businessType), this);
        }
    }

    @Override
    protected boolean isTransparentStatusBar() {
        // Only the dialog-style page uses a transparent status bar.
        return !isFullPage;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // In full-page mode the abort is reported after super handles the back press. The dialog
        // mode relies on super alone.
        if (isFullPage) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(FRAGMENT_LAYOUT_ID);
            // Reusing the fragment's closeClick keeps tracking, dismissal and abort reporting the
            // same as the title-bar close button.
            if (fragment instanceof VerifySmsFragment) {
                ((VerifySmsFragment) fragment).closeClick.onClick(null);
            } else {
                // With no fragment shown, USER_ABORT goes to the controller. If no controller is
                // registered, the FC0000 fail callback is used instead.
                VerifySmsController controller = (VerifySmsController) ControllerRouter.getController("verifySms");
                if (controller != null) {
                    controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, this));
                } else {
                    ExitUtil.failCallback("FC0000", "用户手动退出该业务");
                }
            }
        }
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // isFullPage is read before anything else, because fragment placement, back handling
            // and the status bar all depend on it.
            isFullPage = intent.getBooleanExtra("isFullPage", false);
        }
        setContentView(R.layout.epaysdk_actv_transparent);

        // After recreation, the fragment manager restores fragments that were already added, so
        // nothing is shown again.
        if (savedInstanceState==null) {
            String uuid = null, title = null, tips = null, quickPayId = null, businessType = null;
            boolean isVoice = false;
            String mobile = null;
            if (intent != null) {
                uuid = intent.getStringExtra("uuid");
                title = intent.getStringExtra(TITLE);
                tips = intent.getStringExtra(TIPS);
                isVoice = intent.getBooleanExtra("isVoice", false);
                mobile = intent.getStringExtra("mobile");
                quickPayId = intent.getStringExtra("quickPayId");
                businessType = intent.getStringExtra("businessType");
                isCbgCombinePay = intent.getBooleanExtra("isCbgCombinePay", false);
            }

            // A quick-pay flow already carries its mobile number in the intent, so the account
            // lookup is skipped.
            if (!TextUtils.isEmpty(quickPayId)) {
                showSmsPage(mobile, uuid, title, tips, isVoice, quickPayId, businessType);
            } else {
                // These final copies let the anonymous callback capture values that are assigned
                // in the branches above.
                String finalUuid = uuid;
                String finalTitle = title;
                String finalTips = tips;
                boolean finalIsVoice = isVoice;
                String finalBusinessType = businessType;
                HttpClient.startRequest("get_account_info.htm", new JsonBuilder().build(), false, this, new NetCallback<AccountInfoDto>() {
                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse response) {
                        // The server's retcode and retdesc are forwarded to the controller, whose
                        // deal finishes this activity. With no controller, nothing further happens
                        // here.
                        VerifySmsController controller = (VerifySmsController) ControllerRouter.getController("verifySms");
                        if (controller != null) {
                            controller.deal(new BaseEvent(response.retcode, response.retdesc, VerifySmsActivity.this));
                        }
                        return true;
                    }

                    @Override
                    public void success(FragmentActivity activity, AccountInfoDto accountInfoDto) {
                        String mobile = accountInfoDto != null ? accountInfoDto.getMobile() : null;
                        VerifySmsController controller = (VerifySmsController) ControllerRouter.getController("verifySms");
                        // The no-phone path needs an empty mobile and no wallet-balance pay. For
                        // example, wallet-balance pay with an empty mobile still reaches
                        // showSmsPage.
                        if (TextUtils.isEmpty(mobile) && (controller == null || !controller.isCbgWalletBalancePay)) {
                            if (isCbgCombinePay) {
                                // The combine-pay case hands off to NoSmsCbgActivity with the uuid
                                // and closes this activity.
                                NoSmsCbgActivity.start(VerifySmsActivity.this, finalUuid);
                                VerifySmsActivity.this.finish();
                            } else {
                                VerifySmsController controller2 = (VerifySmsController) ControllerRouter.getController("verifySms");
                                if (controller2 != null) {
                                    // FC1203 carries the no-safe-phone message. If no controller
                                    // is registered, the SDK exits with FC1204 instead.
                                    controller2.deal(new BaseEvent("FC1203", VerifySmsActivity.this.getString(R.string.epaysdk_failed_no_safe_phone), VerifySmsActivity.this));
                                } else {
                                    SdkExitKeeper.callExitFailed("FC1204", "SDK内部出现错误退出");
                                }
                            }
                        } else {
                            // quickPayId is passed as null, so the fragment picks a non-quick-pay
                            // presenter.
                            VerifySmsActivity.this.showSmsPage(mobile, finalUuid, finalTitle, finalTips, finalIsVoice, null, finalBusinessType);
                        }
                    }
                });
            }
        }
    }
}
