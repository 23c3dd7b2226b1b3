/*
 * Sends JSON POST requests off the main thread and turns raw responses into typed results.
 * postHttps wraps each request in an HttpTask. Its background step runs postHttpsInternal, and its
 * completion step hands the GLResp to the callback on the main thread. postHttpsInternal returns
 * either the body of a 200 response or a GLResp carrying a GLCommError, so no exception reaches
 * the caller. transform then parses that body, and a caller-supplied Processor converts its result
 * field into the wanted type.
 */
package com.netease.glfacedetect.http;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;

import com.netease.glfacedetect.http.result.GLCommError;
import com.netease.glfacedetect.http.result.GLProtoResult;
import com.netease.glfacedetect.http.result.GLResp;
import com.netease.glfacedetect.http.result.GLResult;
import com.netease.glfacedetect.http.result.JsonOrgUtils;
import com.netease.glfacedetect.utils.GLFaceDetectProfile;
import com.netease.glfacedetect.video.utils.DLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpUtils {
    public static final String TAG = "http";

    private static final int CONNECT_TIME_OUT_DEFAULT = 15000;
    private static final int READ_TIME_OUT_DEFAULT = 30000;

    public static void postHttps(String url, Map<String, Object> param, HttpCallback httpCallback) {
        postHttps(url, JsonOrgUtils.map2Json(param).toString(), httpCallback);
    }

    public static void postHttps(String url, String param, HttpCallback httpCallback) {
        // Each call creates a new task, since an AsyncTask instance can be executed only once.
        new HttpTask(url, param, httpCallback).execute();
    }

    /**
     * Every failure path is mapped to a GLCommError inside the returned GLResp rather than thrown.
     */
    private static GLResp postHttpsInternal(String url, String param) {
        HttpURLConnection conn = null;
        // An empty or null URL is reported as malformed, with a new NullPointerException as the
        // cause.
        if (TextUtils.isEmpty(url)) {
            return new GLResp(GLCommError.url_malformed(new NullPointerException()));
        }
        try {
            new URL(url);
        } catch (MalformedURLException e) {
            return new GLResp(GLCommError.url_malformed(e));
        }

        try {
            URL postUrl = new URL(url);
            DLog.d(TAG, " url : " + url);
            conn = (HttpURLConnection) postUrl
                    .openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            setHeader(conn);

            conn.connect();

            // The body is written only when non-empty, so an empty param sends a POST with no
            // body.
            if (!TextUtils.isEmpty(param)) {
                DLog.d(TAG, " param : " + param);
                BufferedWriter out = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
                out.write(param);
                out.close();
            }
            DLog.d(TAG, " response code : " + conn.getResponseCode() + " msg : " + conn.getResponseMessage());
            // Only status 200 counts as success; any other code, for example 500, becomes
            // http_not_ok carrying that code, and the body is not read.
            if (conn.getResponseCode() == 200) {
                String retdata = HttpUtils.is2String(conn.getInputStream());
                DLog.d(TAG, " result : " + retdata);
                return new GLResp(retdata);
            } else {
                return new GLResp(GLCommError.http_not_ok(conn.getResponseCode()));
            }
        } catch (Throwable e) {
            DLog.e(TAG, e.toString());
            // Unknown host and generic failures both map to network errors; only a socket timeout,
            // from the 15 s connect or 30 s read limit, maps to timeout.
            if (e instanceof UnknownHostException) {
                return new GLResp(GLCommError.network(e));
            } else if (e instanceof SocketTimeoutException) {
                return new GLResp(GLCommError.timeout(e));
            } else {
                return new GLResp(GLCommError.network(e));
            }
        } finally {
            // Runs on every path, including the returns inside the try block.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Reads the stream as UTF-8 line by line. readLine drops line breaks, so a body with lines a
     * and b becomes ab, and the result is trimmed. Returns null if reading fails.
     */
    public static String is2String(InputStream is) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(is, "utf-8"));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String readLine = br.readLine();
                if (readLine == null) {
                    break;
                }
                sb.append(readLine);
            }
            return sb.toString().trim();
        } catch (Exception e) {
            DLog.e(TAG, e.toString());
            e.printStackTrace();
        }finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                DLog.e(TAG, e.toString());
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Falls back to a fixed placeholder id when GLFaceDetectProfile.init has not supplied a
     * context or the lookup throws.
     */
    public static String getAndroidID() {
        Context context = GLFaceDetectProfile.getContext();
        if (context == null) {
            return "0000000000";
        }
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            DLog.e(TAG, "fail to get android id");
        }
        return "0000000000";
    }

    private static void setHeader(HttpURLConnection conn) {
        if (conn == null) {
            return;
        }
        conn.setConnectTimeout(CONNECT_TIME_OUT_DEFAULT);
        conn.setReadTimeout(READ_TIME_OUT_DEFAULT);
        Map<String, String> map = new HashMap<>();
        map.put("Content-Type", "application/json");
        map.put("Cer-ClientType", "50");
        map.put("Cer-Device", getAndroidID());
        // The token header is added only after setFaceDetectData has stored a non-empty token.
        if (!TextUtils.isEmpty(GLFaceDetectProfile.getToken())) {
            map.put("Cer-Token", GLFaceDetectProfile.getToken());
        }
        map.put("Cer-Version", "1.2");

        DLog.d(TAG, " header :");
        for (Map.Entry<String, String> entry: map.entrySet()) {
            conn.setRequestProperty(entry.getKey(), entry.getValue());
            // the token value is not written to the log
            String logValue = "Cer-Token".equals(entry.getKey()) ? "***" : entry.getValue();
            DLog.d(TAG, " " + entry.getKey() + " : " + logValue);
        }
    }

    public static class HttpTask extends AsyncTask<Void, Void, GLResp>{
        String url;
        String param;
        HttpCallback httpCallback;
        public HttpTask(String url, String param, HttpCallback httpCallback) {
            this.url = url;
            this.param = param;
            this.httpCallback = httpCallback;

        }

        @Override
        protected GLResp doInBackground(Void... voids) {
            return postHttpsInternal(url, param);
        }

        @Override
        protected void onPostExecute(GLResp resp) {
            if (httpCallback != null) {
                httpCallback.onResult(resp);
            }
        }
    }

    /**
     * resp must not be null. A non-empty body is parsed and its status wrapped. The Processor runs
     * only on a success status with a result field present, and any exception it throws is
     * swallowed, so the caller gets a result without data. An empty body means the request failed,
     * so the comm error becomes the status.
     */
    public static <T> GLResult<T> transform(GLResp resp, Processor<T> processor) {
        if (!TextUtils.isEmpty(resp.getProto())) {
            JSONObject json = JsonOrgUtils.createJsonObject(resp.getProto());
            GLProtoResult protoResult = new GLProtoResult(json);
            if (protoResult.isSuccess() && json != null) {
                try {
                    if (json.has("result") && processor != null) {
                        String result = JsonOrgUtils.getString(json, "result");
                        if (result != null) {
                            T t = processor.handle(result);
                            return new GLResult<>(protoResult, t);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return new GLResult<>(protoResult);
        } else {
            return new GLResult<>(new GLProtoResult(resp.getCommError()));
        }
    }

    public interface Processor<T> {
        T handle(String result);
    }

    public interface HttpCallback {
        void onResult(GLResp resp);
    }
}
