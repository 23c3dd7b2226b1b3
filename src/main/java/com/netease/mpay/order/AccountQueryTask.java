/*
 * Queries the login state tied to a given token for the logged-in user and can attach the user's
 * profile to the result. The constructor sets the task priority from whether a device is known.
 * fetchData delegates to queryAccount, which sends an OrderStatus request with the game id, the
 * session's user id and token, and the stored token. Calling enableDetail before queryAccount runs
 * adds a second UserInfoRequest whose result is copied into resp.user.
 */
package com.netease.mpay.order;

import android.app.Activity;

import com.netease.mpay.login2.AuthenticatedTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerCall;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.UserInfoRequest;
import com.netease.mpay.server.orderrequest.OrderStatus;
import com.netease.mpay.server.response.EcardStatusResp;
import com.netease.mpay.server.response.UserInfoResp;

public class AccountQueryTask extends AuthenticatedTask<EcardStatusResp> {

    /**
     * Token whose login state is queried; it is passed as the last OrderStatus argument, separate
     * from session.token.
     */
    private String sessionToken;

    private boolean fetchDetail;

    public AccountQueryTask(Activity context, String host, String deviceId, String sessionToken, boolean hasDevice, ResultCallback2<EcardStatusResp> callback) {
        super(context, host, deviceId, callback);
        this.sessionToken = sessionToken;
        fetchDetail = false;

        // With a device present the task is lowered in priority, otherwise it gets normal
        // priority.
        if(hasDevice) {
            super.lowerPriority();
        } else {
            super.normalPriority();
        }
    }

    protected EcardStatusResp queryAccount(TaskContext taskContext) throws ServerException {
        //查询给定logintoken的登录态
        EcardStatusResp resp = new ServerCall<EcardStatusResp>(activity, context, taskName).execute(new OrderStatus(gameId, session.userId,
                session.token, sessionToken));
        // The second request is made only when the first returned a successful response and detail
        // was enabled, so a null or failed status is returned unchanged.
        if(null!=resp && resp.isSuccess() && fetchDetail) {
            //如果需要展示详细信息则获取用户信息并填充到resp中
            UserInfoResp userInfo = new ServerCall<UserInfoResp>(activity, context, taskName).execute(new UserInfoRequest(context, session.token, session.userId, taskContext.getDevice().deviceId, new UserInfoRequest.Options()));
            // A null user-info response leaves resp.user as it was instead of clearing it.
            if (userInfo != null) {
                resp.user = userInfo;
            }
        }


        return resp;
    }

    @Override
    protected EcardStatusResp fetchData(TaskContext taskContext) throws ServerException {
        return queryAccount(taskContext);
    }

    //如果需要详细信息的情况下才需要调用次方法，否则无需调用
    public AccountQueryTask enableDetail() {
        fetchDetail = true;
        return this;
    }
}
