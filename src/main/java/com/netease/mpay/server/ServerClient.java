/*
 * Turns an ApiRequest into one blocking HttpURLConnection exchange and maps the result. Every
 * public entry runs through perform. It asks the request for its URL and parameters, form-encodes
 * them, and sends them. It then reads the body as UTF-8 and either parses it through the request
 * or builds a ServerException. send and its aliases return only the parsed value, requestRaw
 * returns the body and the value, and sendRaw reads a token from the body. No state is kept
 * between calls beyond the context and the two game strings given at construction.
 */
package com.netease.mpay.server;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.netease.mpay.Logger2;
import com.netease.mpay.ServerUrls;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.widget.net.RequestParam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one ApiRequest to the service and returns what its parser makes of the reply. Method 0 is
 * a GET with the parameters in the query, any other a POST with a form. A 2xx reply is parsed by
 * the request; any other reply becomes a ServerException with the reply's "code" and "reason" (or
 * "message"), its HTTP status and its body. No answer at all is a ServerException with code
 * CODE_NETWORK.
 *
 * ServerCall, ApiClient, ApiCall and RequestExecutor are this client under the names and
 * constructors their callers use.
 */
public class ServerClient<T> {
    /**
     * Used for both the connect and the read timeout, so a call can wait up to 15 s to connect and
     * then up to 15 s on each read.
     */
    private static final int TIMEOUT_MS = 15000;

    protected final Context context;
    protected final String gameId;
    protected final String gameKey;

    public ServerClient(Context context, String gameId, String gameKey) {
        this.context = context;
        this.gameId = gameId;
        this.gameKey = gameKey;
    }

    public T send(ApiRequest<T> request) throws ServerException {
        return perform(request).second;
    }

    /** For a request with no parser of its own: the reply's "token" (e.g. the address of an image). */
    public TokenResp sendRaw(ApiRequest<?> request) throws ServerException {
        // perform has already run the request's own parser, so a parse failure throws there before
        // the token is looked at. An empty body gives a null token, and a body that is not JSON
        // gives DataException.
        String body = perform(request).first;
        try {
            return new TokenResp(TextUtils.isEmpty(body) ? null : new JSONObject(body).optString("token", null));
        } catch (JSONException e) {
            throw new ServerException.DataException(null);
        }
    }

    public T request(ApiRequest<T> request) throws ServerException {
        return send(request);
    }

    public T execute(ApiRequest<T> request) throws ServerException {
        return send(request);
    }

    public T call(ApiRequest<T> request) throws ServerException {
        return send(request);
    }

    /** The reply's body text and what the request parsed from it. */
    public <R> Pair<String, R> requestRaw(ApiRequest<R> request) throws ServerException {
        return perform(request);
    }

    protected String getBaseUrl() {
        return ServerUrls.getServiceUrl();
    }

    private <R> Pair<String, R> perform(ApiRequest<R> request) throws ServerException {
        // The request gets the context as an Activity only when it is one; otherwise it gets null
        // and builds its URL from the base URL.
        String url = request.getUrl(context instanceof android.app.Activity ? (android.app.Activity) context : null, getBaseUrl());
        String form = encode(request.buildParams(context));
        // Only METHOD_GET goes out as GET; every other method value, such as 1, is sent as a POST
        // form.
        boolean get = request.getMethod() == ApiRequest.METHOD_GET;
        if (get && !TextUtils.isEmpty(form)) {
            // Joins with & when the URL already has a query. For example, ".../settings/g" plus
            // "device_id=d" gives ".../settings/g?device_id=d", while ".../x?a=1" gives
            // ".../x?a=1&device_id=d".
            url = url + (url.contains("?") ? "&" : "?") + form;
        }
        // Only the path is logged, which keeps the query parameters out of the log.
        Logger2.log("request: " + (get ? "GET " : "POST ") + Uri.parse(url).getPath());

        int status;
        String body;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(get ? "GET" : "POST");
            if (!get) {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                byte[] out = form.getBytes("UTF-8");
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                os.write(out);
                os.close();
            }
            status = conn.getResponseCode();
            // Error statuses are read from the error stream, which can be null; read then returns
            // null and the body counts as empty. Statuses 300 to 399 come from the normal stream
            // and then fail the 2xx check below.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            body = read(in);
        } catch (IOException e) {
            Logger2.logException(e);
            throw new ServerException(ServerException.CODE_NETWORK, null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        JSONObject json = null;
        if (!TextUtils.isEmpty(body)) {
            try {
                json = new JSONObject(body);
            } catch (JSONException e) {
                json = null;
            }
        }
        // Example: a 401 with {"code":-2,"reason":"r"} throws ServerException(-2, "r") with status
        // 401. A non-JSON 500 throws CODE_DEFAULT with a null message. A non-null "detail" makes
        // the exception a DetailException instead.
        if (status < 200 || status >= 300) {
            int code = json != null ? json.optInt("code", ServerException.CODE_DEFAULT) : ServerException.CODE_DEFAULT;
            String reason = json != null ? json.optString("reason", json.optString("message", null)) : null;
            ServerException e;
            if (json != null && json.has("detail") && !json.isNull("detail")) {
                e = new ServerException.DetailException(code, reason, json.optString("detail"));
            } else {
                e = new ServerException(code, reason);
            }
            e.setResponseCode(status);
            e.setJsonBody(json);
            throw e;
        }
        // A 2xx reply with an empty or non-JSON body reaches the parser as an empty object, so the
        // parser decides whether that is an error.
        if (json == null) {
            json = new JSONObject();
        }
        try {
            return new Pair<String, R>(body, request.parse(context, json));
        } catch (JSONException | ApiRequest.FieldError e) {
            Logger2.logException(e);
            ServerException se = new ServerException.DataException(null);
            se.setResponseCode(status);
            se.setJsonBody(json);
            throw se;
        }
    }

    /**
     * Names and values are form-encoded as UTF-8, with spaces becoming +. Entries with a null name
     * or value are dropped, so [(a,"x y"),(b,null),(c,"1")] gives "a=x+y&c=1".
     */
    private static String encode(ArrayList<RequestParam> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (RequestParam p : params) {
                if (p == null || p.getName() == null || p.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            Logger2.logException(e);
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // With a 4096-byte buffer, read never returns 0; the loop stops only at -1, the end of the
        // stream.
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        in.close();
        // The body is always decoded as UTF-8, whatever charset the reply names.
        return bos.toString("UTF-8");
    }
}
