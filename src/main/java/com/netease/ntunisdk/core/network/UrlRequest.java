/*
 * Runs a Request in one blocking HTTP exchange. fetch builds the final url and body and lets the
 * sign handler add headers over exactly those. It then sends the call and hands the status and raw
 * body to the request's parseResponse. Only transport failures throw ApiCallException, with code
 * -1; an HTTP error status still comes back as a UrlResponse for the request to judge.
 */
package com.netease.ntunisdk.core.network;

import com.netease.ntunisdk.core.model.ApiCallException;
import com.netease.ntunisdk.core.model.ApiError;
import com.netease.ntunisdk.core.model.Request;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Runs a {@link Request} over HttpURLConnection (blocking: call it off the main thread). */
public final class UrlRequest {
    private static final int TIMEOUT_MS = 15000;

    /** Adds signature headers for a call, given its full url and body. */
    public interface XSignHandler {
        void handleXSign(HashMap<String, String> headers, String url, String payload);
    }

    private UrlRequest() {
    }

    /** Runs the call and returns what its request reads from the answer. */
    public static <T> T fetch(Request<T> request) {
        // Runs before any getter, so values it sets are seen by the url, query, body and header
        // methods.
        request.prepareFetch();
        String url = request.getUrl();
        String query = join(request.createQueries());
        if (query.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        String payload = null;
        if (UrlMethod.POST == request.getMethod()) {
            if (request.isJSON()) {
                JSONObject json = request.createJSONData();
                payload = json == null ? "{}" : json.toString();
            } else {
                // A form body is encoded like the query, for example "a=1&b=x+y".
                payload = join(request.createData());
            }
        }
        HashMap<String, String> headers = request.createHeaders();
        // A null result becomes an empty map, so the sign handler always gets a map to fill.
        if (headers == null) {
            headers = new HashMap<>();
        }
        XSignHandler signHandler = request.getXSignHandler();
        if (signHandler != null) {
            // The handler sees the final url with its query and exactly the payload that will be
            // sent, which is null for GET.
            signHandler.handleXSign(headers, url, payload);
        }
        // Exceptions from prepareFetch or parseResponse are not wrapped and reach the caller as
        // thrown.
        return request.parseResponse(send(request.getMethod().getValue(), url, headers, payload));
    }

    private static UrlResponse send(String method, String url, Map<String, String> headers, String payload) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Headers with null values are skipped.
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // send adds no Content-Type of its own; it must come from the request's headers.
            if (payload != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(payload.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // From status 400 up the body comes from the error stream, which can be null; the body
            // is then empty, never null.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            return new UrlResponse(code, body.toByteArray());
        } catch (Exception e) {
            // Timeouts, bad urls and read errors all end here alike.
            throw new ApiCallException(new ApiError(-1, "network error: " + e.getMessage()), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String join(ArrayList<KeyValuePair> pairs) {
        StringBuilder out = new StringBuilder();
        if (pairs == null) {
            return "";
        }
        try {
            for (KeyValuePair pair : pairs) {
                if (out.length() > 0) {
                    out.append('&');
                }
                // URLEncoder turns spaces into "+": ("a", "1 2") and ("b", null) join to
                // "a=1+2&b=".
                out.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException ignored) {
        }
        return out.toString();
    }
}
