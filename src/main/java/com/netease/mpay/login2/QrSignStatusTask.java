/*
 * Queries the sign state of a QR-code contract session and maps the server's integer pair to a
 * SignStatus. The constructor calls setup when polling is true and setupNoCache otherwise. The
 * session id given at construction is sent with the device id and the session's userId and token.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.contract.QueryContractQrcode;
import com.netease.mpay.server.response.IntPairResp;

public class QrSignStatusTask extends AuthenticatedTask {
    private String sessionId;

    /**
     * Values produced by doRequest; SIGNED takes precedence over any scan state.
     */
    public enum SignStatus {
        NO_SIGN_QR_CODE_NO_SCAN,
        NO_SIGN_QR_CODE_SCANNED,
        NO_SIGN_QR_CODE_EXPIRED,
        SIGNED
    }

    public QrSignStatusTask(Activity activity, String appId, String appKey, String sessionId, boolean polling, ResultCallback2<SignStatus> callback) {
        super(activity, appId, appKey, callback);
        this.sessionId = sessionId;
        if (polling) {
            super.setup();
        } else {
            super.setupNoCache();
        }
    }

    protected SignStatus doRequest(TaskContext context) throws ServerException {
        IntPairResp resp = new ApiClient<IntPairResp>(activity, appId, appKey).send(new QueryContractQrcode(context.getDevice().deviceId, session.userId, session.token,
                sessionId));
        // A height of 1 yields SIGNED whatever the width is. Otherwise a width of 0, 1 or 2
        // selects not scanned, scanned or expired.
        if (1 == resp.height) {
            return SignStatus.SIGNED;
        } else {
            switch (resp.width) {
                case 0:
                    return SignStatus.NO_SIGN_QR_CODE_NO_SCAN;
                case 1:
                    return SignStatus.NO_SIGN_QR_CODE_SCANNED;
                case 2:
                    return SignStatus.NO_SIGN_QR_CODE_EXPIRED;
            }

            // Any other width, for example 5, falls back to NO_SIGN_QR_CODE_NO_SCAN.
            return SignStatus.NO_SIGN_QR_CODE_NO_SCAN;

        }
    }

    @Override
    protected Object fetchData(TaskContext context) throws ServerException {
        return doRequest(context);
    }
}
