/*
 * Shows the related-accounts page reached from a mobile login and binds the mobile to the account
 * the user picks. Picking an entry runs BindMobileTask. Success goes to sendServerRequest, errors
 * go to handleServerError, and a need-verify reply offers a dialog that starts a nested login of
 * the picked type. Confirming that dialog stores the verify token in pendingVerifyToken. Every
 * later LoginResult2, whether it comes through the nested login's callback or through
 * handleResult, passes through verifyThen, which queries the token, clears it and only then lets
 * the result continue.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.MpayManager;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.AccountConfig;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.EmailLoginData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginData;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.login2.BindMobileTask;
import com.netease.mpay.login2.QueryTokenTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.AccountTypeChecker;
import com.netease.mpay.server.response.BooleanResp;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.view.login.MobileRelatedLoginPage;
import com.netease.mpay.widget.LoginTraceLog;
import com.netease.mpay.widget.dialog.ConfirmDialog;

public class RelatedVerifyLoginActivity extends BaseLoginActivity {

    /**
     * Loaded in onCreate for this game. loadAvatar indexes its entrances, so avatars can be asked
     * for only after creation.
     */
    private AccountTypeChecker accountInfo;

    /**
     * Set when the user confirms verification. verifyThen clears it after its query whatever the
     * outcome, so each confirmation leads to at most one query.
     */
    private String pendingVerifyToken;

    public RelatedVerifyLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void goBack() {
        super.goBack();
        LoginTraceLog.traceLoginSpecTypeDone(1, 0);
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    private final MobileRelatedLoginPage.MobileRelatedLoginCallback viewListener = new MobileRelatedLoginPage.MobileRelatedLoginCallback() {
        @Override
        public void onAccountClick(String code, final int type) {
            // The page's code goes out with the ticket and auth param from the intent data. The
            // type is kept for showVerifyTips, in case the server asks for verification.
            new BindMobileTask(activity, ((EmailLoginData) data).getGameId(), ((EmailLoginData) data).getUserType(),
                    ((EmailLoginData) data).createAuthParam(), ((EmailLoginData) data).preferAccount, ((EmailLoginData) data).ticket,
                    code, new BindMobileTask.BindMobileCallback() {
                @Override
                public void onError(ResultCallback2.ErrorCode error, String message) {
                    RelatedVerifyLoginActivity.this.handleServerError(error, message, ((EmailLoginData) data).getUid());
                }

                @Override
                public void onNeedVerify(String verifyToken) {
                    showVerifyTips(verifyToken, type);
                }

                @Override
                public void onSuccess(String serverToken, LoginResp loginResp) {
                    sendServerRequest(serverToken, loginResp);
                }
            }).execute();
        }

        @Override
        public void showMessage(String message) {
            toast(message);
        }

        @Override
        public void onHelpClick() {
            String warnHelp = PluginHelper.getText(activity, R.string.netease_mpay__help);
            // guideText is split on newlines into one text per line. A null guideText passes null
            // to the dialog.
            getDialog().showTextsDialog(warnHelp, ((EmailLoginData) data).guideText != null ?
                    ((EmailLoginData) data).guideText.split("\n") : null);
        }

        @Override
        public void loadAvatar(ImageView imageView, int index) {
            // The index from the page selects the matching entrance in accountInfo, which draws
            // its icon into the given view.
            accountInfo.getEntrance(index).showIcon(activity, ((EmailLoginData) RelatedVerifyLoginActivity.this.data).getGameId(), imageView);
        }

        @Override
        public void onBack() {
            goBack();
        }

        @Override
        public void onClose() {
            cancelLogin();
        }
    };

    private void showVerifyTips(final String verifyToken, final int loginType) {
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.showDialog(PluginHelper.getText(activity, R.string.netease_mpay__related_login_need_verify_tips),
                PluginHelper.getText(activity, R.string.netease_mpay__go_verify),
                null, new ConfirmDialog.DialogListener() {
                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                        // The token is stored before launching, so the result coming back can be
                        // checked against it.
                        pendingVerifyToken = verifyToken;
                        // The options carry the picked type and the flags true, false. Type 1 also
                        // adds ONLY_SHOW_LOGIN_UI.
                        MpayManager.LoginOptions options = new MpayManager.LoginOptions(loginType, true, false);
                        if (loginType == 1) {
                            options.setExtra(LoginData.LoginAction.ONLY_SHOW_LOGIN_UI);
                        }
                        // Launched with request code 6 and with the data copied without its
                        // callback. Results are routed back into this activity's onActivityResult.
                        MpayManager.getInstance().loginWithOptions(activity,
                                ((EmailLoginData) RelatedVerifyLoginActivity.this.data).withoutCallback(), options,
                                Integer.valueOf(6), new MpayManager.ActivityResultCallback() {
                                    @Override
                                    public void onResult(final int requestCode, final int resultCode, final Intent newActivity, final ActivityResult result) {
                                        // A LoginResult2 waits for verifyThen. Any other result
                                        // passes straight to onActivityResult.
                                        if (result instanceof LoginResult2) {
                                            verifyThen((LoginResult2) result, new Runnable() {
                                                @Override
                                                public void run() {
                                                    RelatedVerifyLoginActivity.this.onActivityResult(requestCode, resultCode, newActivity, result);
                                                }
                                            });
                                        } else {
                                            RelatedVerifyLoginActivity.this.onActivityResult(requestCode, resultCode, newActivity, result);
                                        }
                                    }
                                });
                    }

                    // Declining or closing leaves the page unchanged and stores no token.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onClose() {
                    }
                });
    }

    @Override
    protected void handleResult(final ActivityResult result) {
        // Results arriving here are gated the same way as the nested login's callback, so a
        // LoginResult2 reaches the base handler only after the pending token is checked.
        if (result instanceof LoginResult2) {
            verifyThen((LoginResult2) result, new Runnable() {
                @Override
                public void run() {
                    RelatedVerifyLoginActivity.super.handleResult(result);
                }
            });
        } else {
            super.handleResult(result);
        }
    }

    private void verifyThen(final LoginResult2 verifyResult, final Runnable action) {
        // A null or empty token runs the action at once, with no query.
        if (!TextUtils.isEmpty(pendingVerifyToken)) {

            new QueryTokenTask(activity, ((EmailLoginData) data).getGameId(), ((EmailLoginData) data).getUserType(), pendingVerifyToken,
                    new ResultCallback2<BooleanResp>() {
                        @Override
                        public void onSuccess(BooleanResp resp) {
                            // A true reply with a non-empty masked mobile shows the success toast.
                            // A false reply or an empty mobile shows nothing. In every case, error
                            // included, the token is cleared before the action runs, so a second
                            // result will not query again.
                            if (resp.value) {
                                String mobile = verifyResult.maskRelatedMobile;
                                if (!TextUtils.isEmpty(mobile)) {
                                    toast(PluginHelper.getFormattedText(activity, R.string.netease_mpay__related_login_verify_success, mobile));
                                }
                            }
                            pendingVerifyToken = null;
                            action.run();
                        }

                        @Override
                        public void onError(ResultCallback2.ErrorCode errorCode, String errString) {
                            pendingVerifyToken = null;
                            action.run();
                        }
                    }).execute();
        } else {
            action.run();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final AccountConfig config = new PayConfigLoader(activity, ((EmailLoginData) data).getGameId()).getConfigStore().getAccountConfig();
        // Must be loaded before the page is shown, because loadAvatar reads it.
        accountInfo = AccountTypeChecker.load(activity, ((EmailLoginData) data).getGameId());

        // The registered flag is negated into the params. The guide text and related emails come
        // straight from the intent data.
        MobileRelatedLoginPage view = new MobileRelatedLoginPage(activity,
                new MobileRelatedLoginPage.MobileRelatedLoginParams(((EmailLoginData) data).preferAccount,
                        !((EmailLoginData) data).accountInfo.registered, ((EmailLoginData) data).guideText,
                        ((EmailLoginData) data).relatedEmails),
                viewListener, createAgreementPanel(config));

        view.show();
    }

    protected EmailLoginData createIntentData(Intent intent) {
        return new EmailLoginData(intent);
    }

    @Override
    public void cancelLogin() {
        super.cancelLogin();
        LoginTraceLog.traceLoginSpecTypeDone(1, 0);
    }

}
