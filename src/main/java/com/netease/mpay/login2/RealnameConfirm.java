/*
 * Shows a non-cancelable dialog asking the user to confirm their real-name details, with an
 * agreement checkbox and a button to reset them on a web page, and reports the final LoginResp to
 * a RealnameResultListener. showConfirmDialog builds the dialog, and its async result paths report
 * through RealnameDialogHolder, which closes the dialog and calls the listener. Confirming runs a
 * PasswordLoginTask and may show the token it returns as a message; resetting opens the web link
 * and then rechecks status with a BalanceQueryTask or takes a new LoginResp parsed from the
 * returned url.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.MpayManager;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.WebLinkData;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.login.BindUserRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.server.response.UserInfoResp;
import com.netease.mpay.view.widget.PrivacyCheckbox;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.LinkTextUtils;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.ViewUtils;

public class RealnameConfirm {

    /**
     * Bundles the dialog, listener and current LoginResp so each async result path can close the
     * dialog and report in one call.
     */
    private static class RealnameDialogHolder {
        RealnameResultListener callback;
        LoginResp userInfo;
        Dialog dialog;
        RealnameDialogHolder(Dialog dialog, RealnameResultListener callback, LoginResp userInfo){
            this.dialog = dialog;
            this.callback = callback;
            this.userInfo = userInfo;
        }

        void dismissAndNotify(){
            // Dismissal is skipped when the dialog is already closed, so a path that dismissed it
            // earlier can still use this to notify.
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
            if(callback != null){
                callback.onResult(userInfo);
            }
        }

        void updateUserAndNotify(LoginResp userInfo){
            // A null update keeps the LoginResp already held, which is what the listener then
            // receives.
            if(userInfo != null){
                this.userInfo = userInfo;
            }
            dismissAndNotify();
        }
    }

    Activity activity;
    String accountId;
    String accountKey;
    LoginResp userInfo;
    RealnameResultListener callback;

    public interface RealnameResultListener {
        void onResult(LoginResp userInfo);
    }

    public RealnameConfirm(Activity activity, String accountId, String accountKey, LoginResp userInfo, RealnameResultListener callback){
        this.activity = activity;
        this.accountId = accountId;
        this.accountKey = accountKey;
        this.userInfo = userInfo;
        this.callback = callback;
    }

    private void openServiceRule(EcardPayRequest.EcardPayType type){
        // Opens the web links screen on a fixed page chosen by type, with shared data built from
        // accountId, accountKey and the config looked up by accountId.
        IntentData resultData = new WebLinkData(new IntentData.CommonData(accountId, accountKey, MpayManager.getInstance().getMpayConfig(accountId)), type);
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.WebLinksActivity, resultData, null, null);
    }

    private void openWebLink(String url, WebLinkData.WebLinkCallback callback) {
        // Uses the ONLINE_MODULE type with url as the module, and the callback is attached through
        // setOnLogout.
        IntentData resultData = new WebLinkData(new IntentData.CommonData(accountId, accountKey, MpayManager.getInstance().getMpayConfig(accountId)), EcardPayRequest.EcardPayType.ONLINE_MODULE)
                .setModule(url)
                .setOnLogout(callback);
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.WebLinksActivity, resultData, null, null);
    }

    public void showConfirmDialog(){

        // Without a listener nothing is shown, since no result could be reported.
        if(callback == null){
            return;
        }

        // With no user info or no entrance to confirm, the listener gets the userInfo at once and
        // no dialog appears.
        if (userInfo == null || !userInfo.hasEntrance()) {
            callback.onResult(userInfo);
            return;
        }

        final Dialog dialog = SdkAvailability.createAlertDialog(activity, true);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.netease_mpay__confirm_realname_dialog);

        // The holder starts with the userInfo passed in; only the url path below can replace it.
        final RealnameDialogHolder realnameDialogHolder = new RealnameDialogHolder(dialog, callback, userInfo);
        final TextView messageTv = (TextView) dialog.findViewById(R.id.netease_mpay__alert_message);
        messageTv.setText(userInfo.extraInfo.title);
        messageTv.setMovementMethod(new ScrollingMovementMethod());
        final View ruleView = dialog.findViewById(R.id.netease_mpay__registration_detail);

        final PrivacyCheckbox ruleBox = new PrivacyCheckbox(ruleView.findViewById(R.id.netease_mpay__rule_selected),
                ruleView.findViewById(R.id.netease_mpay__rule_unselected),false);
        final TextView serviceRule = (TextView) ruleView.findViewById(R.id.netease_mpay__service_rule);
        StringBuffer agreeText = new StringBuffer(PluginHelper.getText(activity, R.string.netease_mpay__mobile_login_means_agree));
        // The link covers only the appended rule text: with a 10-char prefix and a 6-char rule
        // text, the range is 10 to 16.
        final int ruleStart = agreeText.length();
        agreeText.append(PluginHelper.getText(activity, R.string.netease_mpay__service_rule_text));
        LinkTextUtils.LinkRange serviceRuleLink = new LinkTextUtils.LinkRange(ruleStart, agreeText.length(), ViewUtils.resolveColor(activity, R.color.netease_mpay__font_h13, true), new ThrottledClickListener() {
            @Override
            public void onViewClick(View v) {
                openServiceRule(EcardPayRequest.EcardPayType.MOBILE_SERVICE_RULE);
            }
        });
        LinkTextUtils.setTextWithLinks(serviceRule, agreeText.toString(), serviceRuleLink);

        final Button confirmBtn = (Button) dialog.findViewById(R.id.netease_mpay__alert_positive);
        confirmBtn.setText(R.string.netease_mpay__confirm);
        confirmBtn.setOnClickListener(new ThrottledClickListener(){
            @Override
            protected void onViewClick(View v) {
                // Confirming requires the agreement box to be checked; otherwise a hint is shown
                // and the dialog stays open.
                if((ruleBox != null && !ruleBox.isChecked())) {
                    Alerter2 alerter = new Alerter2(activity);
                    alerter.showMessage(PluginHelper.getText(activity, R.string.netease_mpay__mobile_login_means_agree_hint));
                    return;
                }
                // The dialog is closed before the login task starts, so the holder's later dismiss
                // step only notifies.
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }

                // The login task is built from accountId, accountKey and the response's userName
                // and accountId; any error just closes and reports.
                new PasswordLoginTask(activity,accountId,accountKey, userInfo.userName,userInfo.accountId, new ResultCallback2<TokenResp>(){
                    @Override
                    public void onError(ResultCallback2.ErrorCode errorCode, String errorMessage) {
                        realnameDialogHolder.dismissAndNotify();
                    }

                    @Override
                    public void onSuccess(TokenResp result) {
                        String message = null;
                        if(result != null){
                            message = result.token;
                        }

                        // An empty or missing token means there is nothing to show, so the result
                        // is reported directly; otherwise the token text is shown and reported
                        // once OK is tapped.
                        if(TextUtils.isEmpty(message)){
                            realnameDialogHolder.dismissAndNotify();
                        }else {
                            Alerter2 alerter = new Alerter2(activity);
                            alerter.showOptionalDialog(message, PluginHelper.getText(activity, R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    realnameDialogHolder.dismissAndNotify();
                                }
                            });
                        }
                    }
                }).execute();
            }
        }.withClickAction());

        final Button cancelBtn = (Button) dialog.findViewById(R.id.netease_mpay__alert_negative);
        cancelBtn.setText(R.string.netease_mpay__re_set);
        cancelBtn.setOnClickListener(new ThrottledClickListener(){
            @Override
            protected void onViewClick(View v) {
                // The dialog stays open while the web page runs; it is closed only by one of the
                // callbacks below.
                openWebLink(userInfo.extraInfo.url, new WebLinkData.WebLinkCallback(){
                    @Override
                    public void onFinish() {
                        // We need to update the userinfo.
                        BalanceQueryTask balanceQueryTask = new BalanceQueryTask(activity, accountId, accountKey, BalanceQueryTask.BalanceMode.CONFIRM_REALNAME_STATUS, new BalanceQueryTask.BalanceCallback(){
                            @Override
                            public void onError(ResultCallback2.ErrorCode errorCode, String errorMessage) {
                                realnameDialogHolder.dismissAndNotify();
                            }

                            @Override
                            public void onSuccess(UserInfoResp info) {
                                // Only isVerified TRUE closes and reports; false or null leaves
                                // the dialog open with nothing reported.
                                if(Boolean.TRUE.equals(info.isVerified)) {
                                    realnameDialogHolder.dismissAndNotify();
                                }
                            }
                        });
                        balanceQueryTask.execute();
                    }

                    @Override
                    public void onSuccess(String url) {
                        // The url is parsed into a LoginResp that replaces userInfo when non-null,
                        // before reporting.
                        realnameDialogHolder.updateUserAndNotify(BindUserRequest.parseError(url));
                    }

                    @Override
                    public void onFailure(String description) {
                        // A failure is handled like a finish, rechecking the status from the
                        // server.
                        onFinish();
                    }
                });
            }
        }.withClickAction());

    }
}
