/*
 * Logs in with a one-time ticket passed to the constructor, saves the answer as a fresh account
 * record and turns on the loading trace calls.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.model.AccountInfoMapper;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.server.login.MostOneAuthRequest;
import com.netease.mpay.server.response.LoginResp;

public class TicketLoginTask extends BaseLoginTask {
    private String ticket;

    public TicketLoginTask(Activity activity, String userName, String args, LoginOptions options, String ticket, BaseLoginTask.LoginCallback callback) {
        super(activity, userName, args, options, true, callback);
        this.ticket = ticket;
    }

    @Override
    protected AccountBindings buildRequest(RequestContext context) throws ServerException.Message {
        // An empty ticket fails before any request with a login-failed message; the base
        // handleRequestError rethrows it.
        if (TextUtils.isEmpty(ticket)) {
            throw new ServerException.Message(PluginHelper.getText(activity, R.string.netease_mpay__login_failed));
        }

        return new MostOneAuthRequest(context.guestInfo.udid, ticket);
    }

    @Override
    protected void onLoginSuccess(RequestContext context, LoginResp resp) {
        // Unlike the base chain, this saves every successful answer, with needMerge set.
        saveResultNoAccount(context, resp, new AccountInfoMapper.LoginOptions(resp), true);
    }

    @Override
    protected boolean showLoading() {
        return true;
    }
}
