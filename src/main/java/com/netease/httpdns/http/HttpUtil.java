/*
 * Performs HTTP GET and POST calls, either through a custom IHttpRequest from the service options
 * or through HttpURLConnection. The built-in path builds a query string for GET, writes a JSON
 * body for POST and applies the configured timeout. For URLs containing "https" it installs a
 * hostname verifier and an SNI socket factory built for the fixed HOST_ADDRESS, then reads the
 * whole body and unzips gzip. Only status 200 counts as success; other statuses and any exception
 * are reported to the optional RequestStatusListener, and the result is null. It also has a helper
 * that finds a local non-loopback IPv4 address.
 */
package com.netease.httpdns.http;

import android.text.TextUtils;

import com.netease.httpdns.HttpDnsService;
import com.netease.httpdns.configuration.DnsOptions;
import com.netease.httpdns.listener.RequestStatusListener;
import com.netease.httpdns.log.DNSLog;
import com.netease.httpdns.module.NAHttpEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * http 请求工具类
 */
public class HttpUtil {

    private static final String GET = "GET";
    private static final String POST = "POST";
    private static final String HTTPS = "https";

    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String JSON_HEADER = "application/json";
    public static final String HOST = "Host";
    public static final String HOST_ADDRESS = "httpdns.dnsvendor.example";
    private static final int REQUEST_SUCCESS = 200;
    /**
     * Status code passed to the listener when an exception stopped the request before a status was
     * read.
     */
    private static final int ERROR_CODE = -1;
    public static final String GZIP = "gzip";

    /**
     * Http Get 请求。
     *
     * @param urlStr   请求 url。
     * @param params   请求数据。
     * @param callback 请求结果回调。
     */
    public static NAHttpEntity httpRequestWithGet(String urlStr, Map<String, String> params, RequestStatusListener callback) {
        // A custom client takes precedence. Its result is accepted only with a non-empty body and
        // status 200; otherwise the listener gets that status with a null message. A null entity
        // returns null without any callback.
        IHttpRequest httpRequest = HttpDnsService.getInstance().getOptions().getHttpRequest();
        if (httpRequest != null) {
            NAHttpEntity naHttpEntity = httpRequest.doHttpWithGet(urlStr, params);
            if (naHttpEntity == null) {
                return null;
            }
            if (!TextUtils.isEmpty(naHttpEntity.getResponse()) && REQUEST_SUCCESS == naHttpEntity.getResponseCode()) {
                return naHttpEntity;
            } else {
                if (callback != null) {
                    callback.requestFailed(urlStr, naHttpEntity.getResponseCode(), null);
                }
            }
        } else {
            // The built-in path is called with no body and no headers; params go into the URL
            // query.
            return httpRequest(urlStr, GET, null, null, params, callback);
        }

        return null;
    }

    /**
     * http 请求
     *
     * @param urlStr   url
     * @param method   请求模式 GET or POST
     * @param body     请求 body
     * @param params   请求 params
     * @param headers  请求 header
     * @param callback 请求结果回调接口
     * @return 请求结果 NAHttpEntity
     */
    private static NAHttpEntity httpRequest(String urlStr, String method, JSONObject body, Map<String, String> params, Map<String, String> headers, RequestStatusListener callback) {

        if (TextUtils.isEmpty(urlStr)) {
            return null;
        }
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            String requestPath = urlStr;
            // Params are appended only for GET (case-insensitive) with a non-empty map; otherwise
            // the URL is used unchanged.
            if (isNeedUrlAppendParams(method) && isGetRequestParamLegal(params)) {
                requestPath = getUrl(urlStr, params);
            }

            URL url = new URL(requestPath);
            DNSLog.i("httpRequest : " + url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(method);
            if (headers != null) {
                Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // A body is written only when the method is exactly "POST" and the JSON object has at
            // least one key. The Content-Type header is set to JSON and output is enabled before
            // the stream is opened.
            if (isNeedRequestParams(method) && isPostRequestParamLegal(body)) {
                byte[] bytes = body.toString().getBytes();
                conn.addRequestProperty(HEADER_CONTENT_TYPE, JSON_HEADER);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                OutputStream os = conn.getOutputStream();
                os.write(bytes);
                os.close();
            }

            DnsOptions dnsOptions = HttpDnsService.getInstance().getOptions();
            // 12000 ms applies when no options exist; the same value is used for both the connect
            // and read timeouts.
            int timeSetting = dnsOptions == null ? 12000 : dnsOptions.getHttpTimeOut();
            conn.setConnectTimeout(timeSetting);
            conn.setReadTimeout(timeSetting);
            conn.setUseCaches(false);
            // A substring test on the whole URL. Both hooks receive HOST_ADDRESS instead of the
            // URL's own host, so requests addressed to a raw IP still use that name.
            if (urlStr.contains(HTTPS)) {
                ((HttpsURLConnection) conn).setHostnameVerifier(new TrustHostnameVerifier(HOST_ADDRESS));
                ((HttpsURLConnection) conn).setSSLSocketFactory(new SDKSNISocketFactory(HOST_ADDRESS));
            }

            int responseCode = conn.getResponseCode();
            if (responseCode == REQUEST_SUCCESS) {
                // Only an exact "gzip" Content-Encoding is unzipped; any other encoding is read
                // as-is.
                if (TextUtils.equals(GZIP, conn.getContentEncoding())) { // gzip response
                    is = new GZIPInputStream(conn.getInputStream());
                } else {
                    is = conn.getInputStream();
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuilder builder = new StringBuilder();
                // readLine drops line terminators, so a multi-line body is joined with no
                // separators.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }

                String response = builder.toString();
                // The entity records the caller's urlStr, not the path with the query appended.
                return new NAHttpEntity(urlStr, response, responseCode);
            } else {
                if (callback != null) {
                    callback.requestFailed(urlStr, responseCode, null);
                }
            }
        } catch (Exception e) {
            DNSLog.e("HttpRequestError : " + e.toString());
            if (callback != null) {
                callback.requestFailed(urlStr, ERROR_CODE, e.toString());
            }

        } finally {
            // The finally block runs on every path, including the successful return above, so both
            // the connection and the stream are released.
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    DNSLog.e("http connection close failed!");
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    DNSLog.e("http input stream close failed!");
                }
            }
        }
        return null;
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, or "" when none
     * exists or a SocketException occurs.
     */
    public static String getIpAddressString() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddress = networkInterface.getInetAddresses(); enumIpAddress.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddress.nextElement();
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static boolean isNeedRequestParams(String method) {
        return POST.equals(method);
    }

    private static boolean isNeedUrlAppendParams(String method) {
        return GET.equalsIgnoreCase(method);
    }

    private static String getUrl(String url, Map<String, String> params) {
        StringBuilder requestPath = new StringBuilder(url);
        requestPath.append("?");
        Set<String> set = params.keySet();
        for (String key : set) {
            String value = params.get(key);
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            requestPath.append(key);
            requestPath.append("=");
            requestPath.append(params.get(key));
            requestPath.append("&");
        }

        return requestPath.toString().substring(0, requestPath.toString().length() - 1);
    }

    private static boolean isGetRequestParamLegal(Map<String, String> params) {
        if (params == null || params.size() == 0) {
            return false;
        }
        return true;
    }

    private static boolean isPostRequestParamLegal(JSONObject body) {
        if (body == null || body.length() == 0) {
            return false;
        }
        return true;
    }
}
