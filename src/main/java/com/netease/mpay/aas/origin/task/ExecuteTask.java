/*
 * Sends one event as a JSON POST to the configured main host, on a path chosen by the event type,
 * and reads the whole response body as JSON. Code 0 in the body yields a QueryResult for query
 * types and an AasSuccessResult otherwise. Any other code yields onError with the server's code,
 * message and aas_mode. A missing event, type or host, a status other than 200, or any exception
 * while connecting, writing, reading or parsing yields onError with 400, a null message and mode
 * 0. All of this runs on the thread that runs the task.
 */
package com.netease.mpay.aas.origin.task;

import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.aas.origin.AasConfig;
import com.netease.mpay.aas.origin.AntiAddiction;
import com.netease.mpay.aas.origin.EventType;
import com.netease.mpay.aas.origin.GameEvent;
import com.netease.mpay.aas.origin.model.AasResult;
import com.netease.mpay.aas.origin.model.AasSuccessResult;
import com.netease.mpay.aas.origin.model.QueryResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Reports one event to the anti-addiction server (the engine's main host) and answers its
 * callback: the parsed result on code 0, else the server's code and message; a request that gets
 * no answer counts as code 400.
 */
public class ExecuteTask implements Runnable {
    public interface Callback {
        void onSuccess(AasResult result);

        void onError(int code, String message, int aasMode);
    }

    /**
     * Code used for every failure that has no readable server answer.
     */
    private static final int NETWORK_ERROR = 400;

    private final GameEvent event;
    private final Callback callback;

    public ExecuteTask(GameEvent event, Callback callback) {
        this.event = event;
        this.callback = callback;
    }

    public GameEvent getEvent() {
        return event;
    }

    /**
     * Only six types exist, so CHECK_QUERY is the one that reaches the default path. run rejects a
     * null type before this switch could throw on it.
     */
    private static String pathOf(EventType type) {
        switch (type) {
            case ENTER:
                return "/client_enter";
            case TIMING:
                return "/client_timing";
            case QUIT:
                return "/client_quit";
            case CHECK:
                return "/check_enter";
            case QUERY:
                return "/client_query";
            default:
                return "/check_realname";
        }
    }

    /**
     * roleid falls back to "0" when empty. online_time is sent only for timing and quit,
     * quit_reason only for quit, and realname, age and sign only for the two query types. Null
     * values drop their key from the body.
     */
    private JSONObject buildBody(AasConfig config) throws Exception {
        JSONObject data = new JSONObject();
        data.put("gameid", config.getApiHost());
        data.put("platform", event.platform);
        data.put("login_channel", config.getVendor());
        data.put("aid", event.aid);
        data.put("sdkuid", event.sdkUid);
        data.put("hostid", event.hostId);
        data.put("roleid", TextUtils.isEmpty(event.roleId) ? "0" : event.roleId);
        data.put("client_login_sn", event.loginSn);
        data.put("role_enter_sn", event.roleEnterSN);
        data.put("token", event.token);
        if (event.type == EventType.TIMING || event.type == EventType.QUIT) {
            data.put("online_time", event.onlineTime);
        }
        if (event.type == EventType.QUIT) {
            data.put("quit_reason", event.quitReason);
        }
        if (event.type == EventType.QUERY || event.type == EventType.CHECK_QUERY) {
            data.put("realname", event.realname);
            data.put("age", event.age);
            data.put("sign", event.sign);
        }
        return data;
    }

    @Override
    public void run() {
        AasConfig config = AntiAddiction.getInstance().getConfig();
        // Checked before any network work, so these cases never open a connection.
        if (event == null || event.type == null || TextUtils.isEmpty(config.getMainHost())) {
            callback.onError(NETWORK_ERROR, null, 0);
            return;
        }
        JSONObject answer;
        try {
            String host = config.getMainHost();
            // Trims one trailing slash so the path, which starts with a slash, joins the host with
            // exactly one slash.
            if (host.endsWith("/")) {
                host = host.substring(0, host.length() - 1);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(host + pathOf(event.type)).openConnection();
            // The configured timeout is in seconds and applies to both connect and read: 5 gives
            // 5000 ms, and zero or a negative value gives 10 seconds.
            int timeout = config.getReadTimeout() > 0 ? config.getReadTimeout() * 1000 : 10000;
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-type", "application/json");
            byte[] body = buildBody(config).toString().getBytes("UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            // Any status other than 200 counts as no answer, and the body is not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger2.log("aas request failed: " + connection.getResponseCode());
                callback.onError(NETWORK_ERROR, null, 0);
                return;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Reads until read returns 0 or -1, collecting the bytes so that multi-byte UTF-8
            // characters are decoded only once the whole body is in.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // A body that is not a JSON object throws here and ends in the 400 error.
            answer = new JSONObject(bytes.toString("UTF-8"));
        } catch (Exception e) {
            Logger2.logException(e);
            callback.onError(NETWORK_ERROR, null, 0);
            return;
        }
        // A body without code reads as 0 and is treated as success.
        int code = answer.optInt("code");
        if (code != 0) {
            // A missing msg or aas_mode reaches the callback as an empty string or 0.
            callback.onError(code, answer.optString("msg"), answer.optInt("aas_mode"));
            return;
        }
        if (event.type == EventType.QUERY || event.type == EventType.CHECK_QUERY) {
            callback.onSuccess(new QueryResult(answer));
        } else {
            callback.onSuccess(new AasSuccessResult(answer));
        }
    }

    @Override
    public String toString() {
        return "ExecuteTask{" + event + "}";
    }
}
