/*
 * Account-selection page that, once a user is logged in, refreshes the selected account's session
 * and returns the new token as a UserTicketResult through the UserTicketRequest. Refresh failures
 * go to MpayManager.handleLoginError. When that reports failure, a logout error clears the account
 * name and offers a fresh login, and any other error just shows its message. A missing account, a
 * cancel and a close each dispatch their own result object.
 */
package com.netease.mpay.partnerlogin;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.GlobalConfig;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayManager;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.User;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.intent.EmptyResult;
import com.netease.mpay.intent.FailureResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginCancelResult;
import com.netease.mpay.intent.OnePassActionData;
import com.netease.mpay.intent.UserTicketRequest;
import com.netease.mpay.intent.UserTicketResult;
import com.netease.mpay.login.activity.AccountLoginActivityBase;
import com.netease.mpay.login2.RefreshSessionTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.TokenResp;

import java.util.List;

public class CbgLoginActivity extends AccountLoginActivityBase {

    public CbgLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * MpayManager gets a chance to handle the error first; the FailCallback runs only when it does
     * not.
     */
    private void handleLoginError(final ResultCallback2.ErrorCode errorCode, final String msg) {
        (MpayManager.getInstance()).handleLoginError(activity, ((UserTicketRequest) data).withoutCallback(),
                errorCode, this.currentAccount, null, 6, new MpayManager.FailCallback() {
                    @Override
                    public void onFail() {
                        if (ResultCallback2.ErrorCode.ERR_LOGOUT == errorCode) {
                            // Clearing the stored account name before the prompt means the
                            // re-login starts from an account without its previous name.
                            currentAccount.account = null;
                            findAccountByName(msg);
                        } else {
                            alertDialog.showMessage(msg);
                        }
                    }
                });
    }

    private void requestTicket(LoginAccount account) {
        // Session refresh runs on the selected account for the request's game id and user type,
        // and must be set up before it is started.
        new RefreshSessionTask(activity, ((UserTicketRequest) data).getGameId(), ((UserTicketRequest) data).getUserType(), account, new ResultCallback2<TokenResp>() {
            @Override
            public void onFailure(ErrorCode errorCode, String msg) {
                handleLoginError(errorCode, msg);
            }

            @Override
            public void onSuccess(TokenResp result) {
                Logger2.log("CBGLoginActivity onSuccess");
                ((UserTicketRequest) data).dispatchResult(activity, new UserTicketResult(result.token));
            }
        }).setup().start();
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    @Override
    protected void onUserLoggedIn(User user) {
        // With no current account, the request gets a FailureResult with the no-user message and
        // no ticket is requested.
        if (currentAccount == null) {
            ((UserTicketRequest) data).dispatchResult(activity, new FailureResult(PluginHelper.getText(activity, R.string.netease_mpay__err_auth_login_no_user)));
            return;
        }
        // The account is marked selected before its ticket is requested.
        selectAccount(currentAccount);
        requestTicket(currentAccount);
    }

    protected UserTicketRequest createIntentData(Intent intent) {
        return new UserTicketRequest(intent);
    }

    /**
     * Shows msg with two buttons: OK logs in again with currentAccount, and Cancel dispatches
     * LoginCancelResult.
     */
    protected void findAccountByName(String msg) {
        alertDialog.showAlertDialog(msg
                , PluginHelper.getText(activity, R.string.netease_mpay__ok)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loginWithAccount(currentAccount);
                    }
                }
                , PluginHelper.getText(activity, R.string.netease_mpay__cancel)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((UserTicketRequest) data).dispatchResult(activity, new LoginCancelResult());
                    }
                }
                , false);
    }

    @Override
    protected String getPageTitle() {
        return PluginHelper.getText(activity, R.string.netease_mpay__choose_cbg_login_account);
    }

    @Override
    protected OnePassActionData.ActionType2 getLoginParams() {
        return OnePassActionData.ActionType2.GET_USER_TICKET_OTHER_LOGIN;
    }

    @Override
    protected List<Integer> getExcludedTypes() {
        // Channels in GlobalConfig.pinnedChannels are the ones excluded from this page's account
        // list.
        return GlobalConfig.pinnedChannels;
    }

    @Override
    public void finishLogin() {
        ((UserTicketRequest) data).dispatchResult(activity, new EmptyResult());
    }
}
