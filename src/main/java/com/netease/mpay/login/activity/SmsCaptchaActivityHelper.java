/*
 * Runs the SMS code step for a mobile number: the page collects a code, resends it on request and
 * submits it through ExternalLoginTask with the intent's auth param and login token. When sending
 * fails with server detail, the static dialogs let the user send an SMS to the server's number
 * themselves. Confirming that it was sent submits the number as sid with no code. Success is
 * passed to MpayManager.handleLoginResult without the callback, and its result comes back to
 * onActivityResult. Skip and close return a LoginCancelResult or the account, depending on
 * forceCancel.
 */
package com.netease.mpay.login.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.MpayManager;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginCancelResult;
import com.netease.mpay.intent.MobileVerifyIntent;
import com.netease.mpay.login2.BaseLoginTask;
import com.netease.mpay.login2.ExternalLoginTask;
import com.netease.mpay.login2.SmsSendTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.view.login.MobileVerifyPage;
import com.netease.mpay.view.login3.MobileSmsLogin;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.SmsUtils;
import com.netease.mpay.widget.dialog.ActionDialog;

public class SmsCaptchaActivityHelper extends BaseLoginActivity {

    /**
     * Receives the still-open dialog when the user confirms the SMS was sent, so the caller
     * decides when to close it.
     */
    public interface SmsDialogCallback {
        void onDialogCreated(Dialog dialog);
    }

    private MobileVerifyPage verifyPage;

    public SmsCaptchaActivityHelper(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Uses the server's message, or fills the template with number and content when that message
     * is empty. The send button passes the same number and content to SmsUtils.sendSms, and cancel
     * only closes the alert.
     */
    private static void showSmsUploadAlert(final Activity activity, final ServerException.SmsUpInfo info) {
        String message = info.message;
        if (TextUtils.isEmpty(message)) {
            message = String.format(PluginHelper.getText(activity, R.string.netease_mpay__login_upload_sms_template), info.number, info.content);
        }
        Alerter2 alerter = new Alerter2(activity);
        alerter.setStatTags("sms_up_alert", "send", "cancel");
        alerter.showAlertDialog(message, PluginHelper.getText(activity, R.string.netease_mpay__login_send_captcha), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SmsUtils.sendSms(activity, info.number, info.content);
            }
        }, PluginHelper.getText(activity, R.string.netease_mpay__cancel), null, true);
    }

    // Picks the plain upload alert or the "sent / go send" dialog, as the server asks.
    public static void showSendCaptchaDialog(final Activity activity, final ServerException.SmsUpInfo info, final SmsDialogCallback callback) {
        if (info.useSimpleAlert) {
            showSmsUploadAlert(activity, info);
        } else {
            showSmsSentAlert(activity, info, callback);
        }
    }

    /**
     * The dialog is built on PluginHelper's proxy activity. The primary button passes the dialog
     * to the callback without dismissing it, the secondary button sends the SMS through SmsUtils,
     * and close does nothing.
     */
    private static void showSmsSentAlert(final Activity activity, final ServerException.SmsUpInfo info, final SmsDialogCallback callback) {
        Activity contextActivity = PluginHelper.getProxyActivity2(activity);
        final ActionDialog dialog = new ActionDialog(contextActivity);
        dialog.setStatTags("new_sms_up_alert", "sent", "go_send", "close");
        dialog.showDialog(info.message, PluginHelper.getText(activity, R.string.netease_mpay__login_has_send), PluginHelper.getText(activity, R.string.netease_mpay__login_quick_edit), new ActionDialog.Callback() {
            @Override
            public void onPrimary() {
                callback.onDialogCreated(dialog);
            }

            @Override
            public void onSecondary() {
                SmsUtils.sendSms(activity, info.number, info.content);
            }

            @Override
            public void onClose() {

            }
        });
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        // Subclasses can override createIntentData to return their own MobileVerifyIntent subtype.
        return createIntentData(intent);
    }

    @Override
    public void onCreate(Bundle status) {
        super.onCreate(status);

        verifyPage = new MobileVerifyPage(activity, new MobileVerifyPage.MobileVerifyParams(((MobileVerifyIntent) data).mobile, ((MobileVerifyIntent) data).forceCancel), new MobileVerifyPage.MobileVerifyCallback() {

            @Override
            public void onBack() {
                goBack();
            }

            @Override
            public void onClose() {
                cancelLogin();
            }

            @Override
            public void showMessage(String msg) {
                toast(msg);
            }

            @Override
            public void onVerifyCodeSubmit(String captcha) {
                // An empty code only prompts for input and sends nothing.
                if (TextUtils.isEmpty(captcha)) {
                    toast(PluginHelper.getText(activity, R.string.netease_mpay__login_input_captcha));
                } else {
                    submitCode(captcha, null, null);
                }
            }

            @Override
            public void onAssistClick() {
                openAppealPage(2);
            }

            @Override
            public void startResendCountdown(final MobileSmsLogin.CountdownListener listener) {
                // A logout reported while sending is handled as ERR_LOGOUT for the intent's
                // account.
                new SmsSendTask(activity, ((MobileVerifyIntent) data).getGameId(), ((MobileVerifyIntent) data).getUserType(), new SmsSendTask.LogoutHandler(((MobileVerifyIntent) data).account) {

                    @Override
                    public void onLogout(String message) {
                        handleServerError(ResultCallback2.ErrorCode.ERR_LOGOUT, message, ((MobileVerifyIntent) data).account);
                    }
                }, true, new SmsSendTask.SendCallback() {

                    @Override
                    public void onSent() {
                        toast(PluginHelper.getText(activity, R.string.netease_mpay__sms_send_success));
                        // The resend countdown starts only after a successful send; on failure it
                        // is reset below.
                        listener.onCountdownStart();
                    }

                    @Override
                    public void onFailed(String message, final ServerException.ErrorDetail info) {
                        // With server detail the uplink dialog is shown, and its sent button
                        // submits with info.number as sid and no code; without detail the message
                        // is only shown as a toast.
                        if (info != null) {
                            showSendCaptchaDialog(activity, info, new SmsCaptchaActivityHelper.SmsDialogCallback() {
                                @Override
                                public void onDialogCreated(Dialog dialog) {
                                    submitCode(null, info.number, dialog);
                                }
                            });
                        } else {
                            toast(message);
                        }
                        listener.onCountdownReset();
                    }
                }).execute();
            }

            @Override
            public void onSkipClick() {
                if (((MobileVerifyIntent) data).forceCancel) {
                    ((MobileVerifyIntent) data).returnResult(activity,
                            new LoginCancelResult());
                } else {
                    ((MobileVerifyIntent) data).returnResult(activity, ((MobileVerifyIntent) data).account);
                }
            }

            // Called either from the page with a typed code and a null sid and dialog, or from the
            // sent prompt with a null code, the number as sid and the open dialog.
            private void submitCode(String vertifyCode, String sid, final Dialog dialog) {
                new ExternalLoginTask(activity, ((MobileVerifyIntent) data).getGameId(), ((MobileVerifyIntent) data).getUserType(),
                        ((MobileVerifyIntent) data).createAuthParam(), ((MobileVerifyIntent) data).getLoginToken(), sid, vertifyCode, ((MobileVerifyIntent) data).forceCancel,
                        new BaseLoginTask.LoginCallback() {

                            @Override
                            public void onError(ResultCallback2.ErrorCode err, String message) {
                                // Retryable error codes leave the uplink dialog
                                // open so the user can retry from it.
                                if (dialog != null && !err.isRetryable()) {
                                    dialog.dismiss();
                                }
                                handleServerError(err, message, ((MobileVerifyIntent) data).account);
                            }

                            @Override
                            public void onSuccess(String userType, LoginResp loginResp) {
                                // The uplink dialog is closed on success before the login result
                                // is handled.
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                // The result goes through the intent data without a callback, and
                                // the activity result comes back to this helper's
                                // onActivityResult.
                                MpayManager.getInstance().handleLoginResult(activity, ((MobileVerifyIntent) data).withoutCallback(), userType, loginResp, null, Integer.valueOf(3),
                                        new MpayManager.ActivityResultCallback() {
                                            @Override
                                            public void onResult(int requestCode, int resultCode, Intent data, ActivityResult result) {
                                                onActivityResult(requestCode, resultCode, data, result);
                                            }
                                        });
                            }
                        }).execute();
            }
        });
        verifyPage.show();
    }

    protected MobileVerifyIntent createIntentData(Intent intent) {
        return new MobileVerifyIntent(intent);
    }

    @Override
    public void cancelLogin() {
        // Same rule as onSkipClick: forceCancel returns a LoginCancelResult, otherwise the account
        // is returned.
        if (((MobileVerifyIntent) data).forceCancel) {
            ((MobileVerifyIntent) data).returnResult(activity,
                    new LoginCancelResult());
        } else {
            ((MobileVerifyIntent) data).returnResult(activity,
                    ((MobileVerifyIntent) data).account);
        }
    }
}
