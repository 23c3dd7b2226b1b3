/*
 * Logs in with the ticket and source held in TicketLoginData, as one of the base login task's
 * request builders. The base class calls buildRequest to get the server request and
 * onLoginSucceeded with the response, which is finished with login options built from that
 * response; shouldSaveLogin returns true here.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.model.AccountInfoMapper;
import com.netease.mpay.route.TicketLoginData;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.server.login.LoginTicketRequest;
import com.netease.mpay.server.response.LoginResp;

public class AccountLoginTask extends BaseLoginTask {
    private TicketLoginData ticketData;
    public AccountLoginTask(Activity activity, String gameId, String appKey, TicketLoginData ticketData, LoginCallback callback) {
        super(activity, gameId, appKey, new LoginOptions(), true, callback);
        this.ticketData = ticketData;
    }

    @Override
    protected AccountBindings buildRequest(RequestContext context) throws ServerException.LoginError {
        // Validity is checked when the request is built, not in the constructor, so bad data
        // surfaces as a login error carrying the generic failure text.
        if (!TicketLoginData.isValid(ticketData)) {
            throw new ServerException.LoginError(PluginHelper.getText(activity, R.string.netease_mpay__login_failed));
        }
        return new LoginTicketRequest(gameId, context.guestInfo.deviceId, ticketData.ticket, ticketData.source);
    }

    @Override
    protected void onLoginSucceeded(RequestContext context, LoginResp userInfo) {
        finishLogin(context, userInfo, new AccountInfoMapper.LoginOptions(userInfo), true);
    }

    @Override
    protected boolean shouldSaveLogin() {
        return true;
    }
}
