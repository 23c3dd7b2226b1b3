package com.netease.payconfirm.net.base;

import android.os.Handler;
import android.os.Looper;

import com.netease.payconfirm.Config;
import com.netease.payconfirm.ConfirmApi;
import com.netease.payconfirm.widget.log.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * A form POST to the confirmation server ({Config server url}{path}) with the device id and the
 * account list added, answered by {"code":0,"message":..,"data":{..}}. Runs off the main thread;
 * the callback runs on the main thread. A network or HTTP failure gives code -1 and the
 * "server error" text.
 */
public abstract class BaseRequest<T> {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final ResultCallback2<T> callback;

    protected BaseRequest(ResultCallback2<T> callback) {
        this.callback = callback;
    }

    protected abstract String path();

    protected abstract void fillParams(Map<String, String> params);

    protected abstract T parse(JSONObject data);

    public void execute() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Result2<T> result = call();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onResult(result);
                    }
                });
            }
        });
    }

    private Result2<T> call() {
        Result2<T> result = new Result2<T>();
        Map<String, String> params = new LinkedHashMap<String, String>();
        ConfirmApi.getInstance().fillCommonParams(params);
        fillParams(params);
        String url = Config.getInstance().getServerUrl() + path();
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("http status " + conn.getResponseCode());
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            }
            JSONObject json = new JSONObject(buf.toString("UTF-8"));
            result.code = json.optInt("code", -1);
            result.message = json.optString("message");
            result.success = result.code == 0;
            if (result.success) {
                JSONObject data = json.optJSONObject("data");
                result.data = parse(data == null ? new JSONObject() : data);
            }
        } catch (Exception e) {
            Logger2.warn("BaseRequest", url + " failed: " + e);
            result.success = false;
            result.code = -1;
            result.message = ConfirmApi.getInstance().serverErrorText();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return result;
    }
}
