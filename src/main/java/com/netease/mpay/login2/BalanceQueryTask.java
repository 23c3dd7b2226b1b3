/*
 * Sends one UserInfoRequest with the session token, the user id and the device id if there is one.
 * The response goes to the callback without change. The mode is only read in the constructor,
 * where it picks the dialog style.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerCall;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.UserInfoRequest;
import com.netease.mpay.server.response.UserInfoResp;

/**
 * Reads the logged-in account's details (UserInfoRequest) for the account of this game key: its
 * balance for the top-up page, its real-name state for the user center and the real-name
 * confirmation, and the related-login sync. The mode says why it runs; the modes a page waits
 * for show the loading dialog, the others run quietly.
 */
public class BalanceQueryTask extends AuthenticatedTask<UserInfoResp> {

    /**
     * The reasons a caller can give for the query. Every mode sends the same request.
     */
    public enum BalanceMode {
        USER_BALANCE_IN_FOREGROUND,
        USER_BALANCE_IN_BACKGROUND,
        REALNAME_STATUS_IN_BACKGROUND,
        CONFIRM_REALNAME_STATUS,
        RELATED_LOGIN_STATUS
    }

    public interface BalanceCallback extends ResultCallback2<UserInfoResp> {
    }

    private final BalanceMode mode;

    public BalanceQueryTask(Activity activity, String gameId, String gameKey, BalanceMode mode, BalanceCallback callback) {
        super(activity, gameId, gameKey, callback);
        this.mode = mode;
        // Only these two modes show the loading dialog. All other modes keep whatever mode the
        // base class sets by default.
        if (mode == BalanceMode.USER_BALANCE_IN_FOREGROUND || mode == BalanceMode.CONFIRM_REALNAME_STATUS) {
            useProgressMode();
        }
    }

    /** Runs without the loading dialog. */
    public BalanceQueryTask inBackground() {
        // Calling this after the constructor turns the dialog off again, even for the two
        // foreground modes.
        useSilentMode();
        return this;
    }

    @Override
    protected UserInfoResp fetchData(TaskContext ctx) throws ServerException {
        // The device may be missing. In that case a null device id is sent rather than failing.
        DeviceInfo device = ctx.getDevice();
        // The session field comes from AuthenticatedTask, and every field of the request is read
        // from it. The Options object is sent with its default values.
        return new ServerCall<UserInfoResp>(activity, context, taskName).execute(new UserInfoRequest(context, session.token, session.userId,
                device != null ? device.deviceId : null, new UserInfoRequest.Options()));
    }
}
