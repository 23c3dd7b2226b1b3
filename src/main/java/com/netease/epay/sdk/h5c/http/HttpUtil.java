/*
 * Runs page-initiated HTTP requests for the H5 container through one lazily built OkHttp client
 * that keeps cookies in a JavaNetCookieJar. request turns an H5cRequestMsg into an OkHttp request
 * and enqueues it asynchronously. The response or failure is packed into a FinanceRep named
 * "h5cAjax" and handed to the page's JsCallback on the web view's UI thread. A static user agent,
 * set beforehand through setH5cUserAgent, is shared by every later request that does not bring its
 * own User-Agent header.
 */
package com.netease.epay.sdk.h5c.http;

import android.text.TextUtils;

import com.netease.epay.okhttp3.Call;
import com.netease.epay.okhttp3.Callback;
import com.netease.epay.okhttp3.Headers;
import com.netease.epay.okhttp3.HttpUrl;
import com.netease.epay.okhttp3.MediaType;
import com.netease.epay.okhttp3.OkHttpClient;
import com.netease.epay.okhttp3.Request;
import com.netease.epay.okhttp3.RequestBody;
import com.netease.epay.okhttp3.Response;
import com.netease.epay.okhttp3.ResponseBody;
import com.netease.epay.okhttp3.internal.Version;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.netcookie.JavaNetCookieJar;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.h5c.msg.H5cRequestMsg;
import com.netease.epay.sdk.h5c.view.H5cWebView;

import java.io.IOException;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * H5C网络请求
 */
public class HttpUtil {

    /**
     * Shared by all requests so cookies and connections persist; it is created on first use under
     * the class lock.
     */
    private static OkHttpClient okHttpClient;

    /**
     * Used when the page gave no JsCallback: the outcome is only logged and nothing is reported
     * back.
     */
    private static final Callback NO_CALLBACK = new Callback() {
        @Override public void onFailure(Call call, IOException e) {
            LogUtil.e("HttpUtil http request failed", e);
        }
        @Override public void onResponse(Call call, Response response) {
            LogUtil.d("HttpUtil http request success: " + response.code() + " " + response.message());
        }
    };

    private static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder().cookieJar(new JavaNetCookieJar()).build();
        }
        return okHttpClient;
    }

    public static void request(H5cWebView h5cWebView, H5cRequestMsg h5cRequestMsg, JsCallback jsCallback) {
        getOkHttpClient();
        // enqueue returns at once; the callback later runs on an OkHttp worker thread, not the
        // caller's thread.
        getOkHttpClient().newCall(H5cRequestHelper.createRequest(h5cRequestMsg))
                .enqueue(H5cRequestHelper.buildCallback(h5cWebView, jsCallback));
    }

    /**
     * 取节点上的EpayUserAgent
     * <p>
     * okhttp会自己加上自己的，只需要取出来改一下节点上传的
     */
    private static String userAgent;

    /**
     * 设置EpayUserAgent
     */
    public static void setH5cUserAgent(String userAgent) {
        // Takes effect only for requests built after this call, since createRequest reads the
        // field each time a request is made.
        HttpUtil.userAgent = userAgent;
    }

    private static class H5cRequestHelper {

        /**
         * Applied only to POST bodies; every other method is sent with no body.
         */
        private static final MediaType MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8");

        public static Callback buildCallback(H5cWebView h5cWebView, JsCallback jsCallback) {

            if (jsCallback == null) {
                return NO_CALLBACK;
            }

            return new Callback() {

                // Reports both outcomes to the page: failures arrive here too with status -1 and
                // null headers and data, so the rep code is always 0 and the page must check
                // status. The confirm is posted to the web view so it runs on the UI thread rather
                // than the OkHttp thread.
                private void success(int status, String statusText, JSONObject headers, String data) {

                    FinanceRep rep = FinanceRep.createRep(0, "h5cAjax");

                    JSONObject rst = new JSONObject();
                    LogicUtil.jsonPut(rst, "data", data);
                    LogicUtil.jsonPut(rst, "status", status);
                    LogicUtil.jsonPut(rst, "statusText", statusText);
                    LogicUtil.jsonPut(rst, "headers", headers);

                    rep.result = rst;
                    h5cWebView.post(() -> jsCallback.confirm(rep));
                }

                private JSONObject toJsonHeaders(Headers headers) {

                    if (headers == null) {
                        return null;
                    }
                    JSONObject rst = new JSONObject();
                    for (int i = 0; i < headers.size(); i++) {
                        LogicUtil.jsonPut(rst, headers.name(i), headers.value(i));
                    }
                    return rst;
                }

                @Override public void onFailure(Call call, IOException e) {
                    // statusText is "no message" only when e is null; a null e.getMessage() is
                    // passed on as null.
                    success(-1, e == null ? "no message" : e.getMessage(), null, null);
                }

                // body.string() reads the whole body into memory and can throw IOException;
                // SneakyThrows rethrows it unchecked, and success is then not called.
                @SneakyThrows
                @Override public void onResponse(Call call, Response response) {
                    int code = response.code();
                    String message = response.message();
                    ResponseBody body = response.body();
                    Headers headers = response.headers();
                    String rspStr = null;

                    if (body != null) {
                        rspStr = body.string();
                    }
                    success(code, message, toJsonHeaders(headers), rspStr);
                }
            };
        }

        private static Request createRequest(H5cRequestMsg hybridMsg) {

            // Entries from params always go into the URL query string, for POST as well; they are
            // never put in the body.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(hybridMsg.getUrl()).newBuilder();
            Map<String, String> params = hybridMsg.getParams();

            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }

            // Upper-casing lets both "post" and "POST" get a form body.
            String methodStr = hybridMsg.getMethod().toUpperCase();
            RequestBody requestBody = null;
            if ("POST".equals(methodStr)) {
                requestBody = RequestBody.create(MEDIA_TYPE, hybridMsg.getBody());
            }

            Map<String, String> headers = hybridMsg.getHeaders();
            Headers.Builder hb = new Headers.Builder();

            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    hb.add(entry.getKey(), entry.getValue());
                }

                // The stored agent is added only when a header map was supplied without its own
                // User-Agent and the agent is non-empty; it is followed by a space and
                // Version.userAgent(). With a null header map no headers at all are set.
                if (!headers.containsKey("User-Agent") && !TextUtils.isEmpty(HttpUtil.userAgent)) {
                    hb.add("User-Agent", HttpUtil.userAgent + " " + Version.userAgent());
                }
            }

            return new Request.Builder().url(urlBuilder.build()).method(methodStr, requestBody).headers(hb.build()).build();
        }
    }
}
