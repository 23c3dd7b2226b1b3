/*
 * Turns a JSON string into a form POST to a bank gateway and reports a token or a failure to a
 * BankAppReceiver. Callers chain of() and url(), then call exe(), which stores the receiver and
 * runs go(). go() reads the target address from "bankUrl" and the form value from "epccGwMsg",
 * then enqueues the request on the shared client. A 302 response whose Location carries a
 * non-empty TOKEN query parameter gives success(token). Bad JSON, request build errors, network
 * failures and any other response give fall(null, null).
 */
package com.netease.epay.sdk.pay.train;

import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.okhttp3.Call;
import com.netease.epay.okhttp3.Callback;
import com.netease.epay.okhttp3.FormBody;
import com.netease.epay.okhttp3.Request;
import com.netease.epay.okhttp3.Response;
import com.netease.epay.sdk.base.network.HttpClientManager;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostBankAppTrain {
    //外部需要
    public PostBankAppTrain of(FragmentActivity activity) {
        host = activity;
        return this;
    }

    public PostBankAppTrain url(String url) {
        this.schema = url;
        return this;
    }

    /**
     * The receiver must be stored before go(), because go() does nothing without one.
     */
    public final void exe(BankAppReceiver receiver) {
        this.receiver = receiver;
        go();
    }

    public void go() {
        if (receiver == null) {
            return;
        }
        // The variable stays null only when parsing threw, so the null check below turns a parse
        // failure into fall(null, null).
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(schema);
        } catch (JSONException e) {
            ExceptionUtil.handleException(e, "EP1919_P");
        }
        if (jsonObject == null) {
            receiver.fall(null, null);
            return;
        }
        // optString gives "" for a missing key, so an absent bankUrl ends in the catch below when
        // the request is built.
        String url = jsonObject.optString("bankUrl");
        String msg = jsonObject.optString("epccGwMsg");

        FormBody formBody = new FormBody.Builder()
                .add("epccGwMsg", msg)
                .build();

        // If building or enqueuing the request throws, the receiver gets fall(null, null).
        try {
            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .post(formBody);
            HttpClientManager.getClient().newCall(builder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    handleFailure();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    handleResponse(response);
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP1920");
            receiver.fall(null, null);
        }
    }

    private void handleFailure() {
        // Network callbacks arrive off the UI thread, so the receiver is re-read and null-checked
        // on the UI thread before use.
        UIDispatcher.runOnUiThread(null, () -> {
            if (receiver != null) {
                receiver.fall(null, null);
            }
        });

    }

    private void handleResponse(Response response) {
        UIDispatcher.runOnUiThread(null, () -> {
                if (receiver == null) {
                    return;
                }

                    // 302 重定向地址中携带 TOKEN
                    if (null != response && response.code() == 302) {
                        // A missing Location header defaults to "", which parses to a Uri with no
                        // TOKEN, so it takes the Sentry-plus-fall path.
                        String location = response.header("Location", "");
                        Uri uri = Uri.parse(location);
                        String token = uri.getQueryParameter("TOKEN");
                        if (!TextUtils.isEmpty(token)) {
                            receiver.success(token);
                            return;
                        } else {
                            ExceptionUtil.uploadSentry("EP1921");
                        }
                    }
                    // http协议类错误，走失败
                    receiver.fall(null, null);

        });

    }

    /**
     * host is set by of() but go() never reads it.
     */
    protected FragmentActivity host;
    protected String schema;
    protected BankAppReceiver receiver;
}
