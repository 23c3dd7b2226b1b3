/*
 * Sends a SendVerifySmsRequest for the account, using the guest device id and a fixed 1, in the
 * background. Results go to its own Callback instead of the base ResultCallback2: success calls
 * onSent. A ServerException whose JSON body has a "number" key becomes onCaptchaRequired, with an
 * ErrorDetail built from that body. Every other failure calls onFailed with the result message.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.login2.base.TaskResult;
import com.netease.mpay.server.ServerCall;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.SendVerifySmsRequest;

import org.json.JSONObject;

/**
 * Sends the verification code the login dialog's verify page asks for to the account's number; a
 * refusal that asks for an uplink SMS comes back as a captcha step.
 */
public class SendVerifyCodeTask extends AsyncTask2<Void> {
    /**
     * Exactly one of these three methods is called per run, from onTaskResult.
     */
    public interface Callback {
        void onSent();

        void onFailed(String errorMessage);

        void onCaptchaRequired(String userMessage, ServerException.ErrorDetail captcha);
    }

    private final String account;
    private final Callback sendCallback;

    public SendVerifyCodeTask(Activity activity, String gameId, String gameKey, String account, Callback sendCallback) {
        // The base callback is null because onTaskResult below reports only through sendCallback.
        super(activity, gameId, gameKey, null);
        this.account = account;
        this.sendCallback = sendCallback;
    }

    @Override
    protected Void doInBackground(TaskContext ctx) throws ServerException {
        // The reply body is discarded. Success here means only that execute threw no exception.
        new ServerCall<Void>(context, gameId, gameKey).execute(new SendVerifySmsRequest(ctx.guestInfo.deviceId, account, 1));
        return null;
    }

    @Override
    protected void onTaskResult(TaskResult<Void> result, ResultCallback2<Void> callback) {
        if (result.success) {
            sendCallback.onSent();
            return;
        }
        // Failures other than ServerException carry no body, so they always take the onFailed
        // branch.
        JSONObject body = result.exception instanceof ServerException ? ((ServerException) result.exception).getJsonBody() : null;
        // The presence of the "number" key alone picks the captcha path, whatever its value.
        if (body != null && body.has("number")) {
            ServerException.ErrorDetail captcha = new ServerException.ErrorDetail();
            // Keys missing from the body stay null in the detail. simple_alert defaults to false.
            captcha.message = body.optString("message", null);
            captcha.number = body.optString("number", null);
            captcha.content = body.optString("content", null);
            captcha.useSimpleAlert = body.optBoolean("simple_alert", false);
            captcha.code = body.optString("code", null);
            captcha.verifyToken = body.optString("verify_token", null);
            sendCallback.onCaptchaRequired(result.message, captcha);
        } else {
            sendCallback.onFailed(result.message);
        }
    }
}
