/*
 * Sends a real-name verification request carrying the name, ID number, phone, bizId and extra
 * under the current session token, and reports the outcome to an IdentityListener rather than to
 * the base callback. When the server rejects the request, doRequest reads "invalid_field" from the
 * error body and records which input it blamed in invalidField before rethrowing. handleResult
 * later passes that recorded value to listener.onError. The base class receives a null callback,
 * so the listener is the only receiver of results.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.text.TextUtils;

import org.json.JSONObject;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.TaskResult;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.login2.base.ResultCallback2.ErrorCode;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.realname.RealnameVerifyRequest;
import com.netease.mpay.server.response.RealnameResponse;

public class IdentityVerifyTask extends AsyncTask2<RealnameResponse> {
    private final String name;
    private final String idNumber;
    private final String phone;
    private final String bizId;
    private final String extra;

    public interface IdentityListener {
        void onError(ErrorCode errorCode, String message, InvalidField field);
        void onSuccess(RealnameResponse response);
    }

    /**
     * Input blamed by the server's "invalid_field" value: only "id_num" and "realname" map to a
     * constant, and any other string leaves invalidField null.
     */
    public enum InvalidField {
        ID_NUM,
        REALNAME
    }

    private final IdentityListener listener;
    /**
     * Written in doRequest when a request fails and read in the onError wrapper built by
     * handleResult; it stays null on success or when the error body names no known field.
     */
    private InvalidField invalidField;

    public IdentityVerifyTask(Activity activity, String appId, String appKey, String name, String idNumber, String phone, String bizId, String extra, IdentityListener listener) {
        super(activity, appId, appKey, null);
        this.name = name;
        this.idNumber = idNumber;
        this.phone = phone;
        this.bizId = bizId;
        this.extra = extra;
        this.listener = listener;
        invalidField = null;
    }

    protected RealnameResponse doRequest(TaskContext context) throws ServerException {
        try {
            return (RealnameResponse) new ApiClient<>(activity, appId, appKey)
                    .send(new RealnameVerifyRequest(context.getSession().token, name, idNumber, phone, bizId, extra));
        } catch (ServerException e) {
            String invalidFiled = null;
            JSONObject jsonBody = e.getJsonBody();
            if (jsonBody != null) {
                // optString yields an empty string rather than null when the key is absent, and an
                // empty string matches neither branch below.
                invalidFiled = jsonBody.optString("invalid_field");
            }
            if (TextUtils.equals(invalidFiled, "id_num")) {
                invalidField = InvalidField.ID_NUM;
            } else if (TextUtils.equals(invalidFiled, "realname")) {
                invalidField = InvalidField.REALNAME;
            }
            // Rethrowing lets the base class turn the failure into an onError call, which then
            // reads the invalidField value set just above.
            throw e;
        }
    }

    @Override
    protected void handleResult(TaskResult<RealnameResponse> netResult, ResultCallback2<RealnameResponse> callback) {
        // Builds a fresh callback that forwards to the listener, because the constructor gave the
        // base class null; the callback argument is not used.
        super.handleResult(netResult, new ResultCallback2<RealnameResponse>() {
            @Override
            public void onError(ErrorCode errorCode, String message) {
                if (listener != null) {
                    listener.onError(errorCode, message, invalidField);
                }
            }

            @Override
            public void onSuccess(RealnameResponse result) {
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }
        });
    }

    @Override
    protected RealnameResponse doInBackground(TaskContext context) throws ServerException {
        return doRequest(context);
    }

}
