/*
 * Holds one process-wide link to a cloud-game host through a registered executor. Each public call
 * first checks that an executor is registered and reports support. If not, it answers its callback
 * at once. Otherwise it sends a JSON request naming the method, and for pay the order. It then
 * maps the executor's code and answer text onto BridgeCallback or BridgeLoginCallback.
 */
package com.netease.mpay.bridge;

import android.app.Activity;

import com.netease.mpay.Logger2;
import com.netease.mpay.plugin.Action;
import com.netease.mpay.plugin.Callback;
import com.netease.mpay.plugin.MPayPluginExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Link to the cloud-game host: a cloud-game channel registers its executor here, and login and
 * pay ask the host through it. Without a registered executor that reports support, the game runs
 * locally and every call answers "not in cloud".
 */
public class MPayBridge {
    private static final MPayBridge INSTANCE = new MPayBridge();

    private MPayPluginExecutor executor;
    private Activity activity;

    public static MPayBridge getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized together with getExecutor, so an executor registered on one thread is seen by
     * threads checking for one.
     */
    public synchronized void registerExecutor(MPayPluginExecutor executor) {
        this.executor = executor;
    }

    public synchronized MPayPluginExecutor getExecutor() {
        return executor;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public boolean isSupported() {
        return isExecutorReady();
    }

    public boolean isExecutorReady() {
        MPayPluginExecutor e = getExecutor();
        return e != null && e.isSupport();
    }

    /**
     * isSupported, isExecutorReady and isCloudGame always give the same answer.
     */
    public boolean isCloudGame() {
        return isExecutorReady();
    }

    public boolean supportsCloudPay() {
        MPayPluginExecutor e = getExecutor();
        // Stricter than isCloudGame: the executor must also report the PAY action.
        return e != null && e.isSupport() && e.getAction() == Action.PAY;
    }

    private static String request(String method, JSONObject order) {
        JSONObject req = new JSONObject();
        try {
            // The request holds the method under REQ_METHOD and, for pay, the order under
            // REQ_ORDER_INFO. A JSONException is logged, and whatever was built is still sent.
            req.put(MPayPluginExecutor.REQ_METHOD, method);
            if (order != null) {
                req.put(MPayPluginExecutor.REQ_ORDER_INFO, order);
            }
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        return req.toString();
    }

    private static JSONObject parse(String json) {
        try {
            // Null for a null or malformed answer, so callers get null rather than an exception.
            return json != null ? new JSONObject(json) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Asks the host for its info; answers null at once when not in cloud. */
    public void prepare(Activity activity, final BridgeCallback callback) {
        if (!isCloudGame()) {
            callback.onResult(null);
            return;
        }
        getExecutor().execute(request(MPayPluginExecutor.REQ_METHOD_INFO, null), new Callback() {
            @Override
            public void invoke(int code, String result) {
                // Any code other than Callback's CODE_PAY_INFO_SUCCESS, or an answer that does not
                // parse, reports null, the same as being outside the cloud.
                callback.onResult(code == CODE_PAY_INFO_SUCCESS ? parse(result) : null);
            }
        });
    }

    public void launchPay(Activity activity, JSONObject order, final BridgeCallback callback) {
        if (!isCloudGame()) {
            callback.onFailure(Callback.CODE_PAY_FAIL, "not in cloud", null);
            return;
        }
        getExecutor().execute(request(MPayPluginExecutor.REQ_METHOD_PAY_H5, order), new Callback() {
            @Override
            public void invoke(int code, String result) {
                if (code == CODE_PAY_SUCCESS) {
                    callback.onSuccess(parse(result));
                } else {
                    // The raw answer becomes the error message, and its parsed JSON, if any, the
                    // native data. A success answer that does not parse reaches onSuccess as null.
                    callback.onFailure(code, result, parse(result));
                }
            }
        });
    }

    public void login(Activity activity, String referrer, final BridgeLoginCallback callback) {
        if (!isCloudGame()) {
            callback.onFailure(Callback.CODE_ILLEGAL_ARGUMENT, "not in cloud");
            return;
        }
        getExecutor().execute(request(MPayPluginExecutor.REQ_METHOD_AUTH, null), new Callback() {
            @Override
            public void invoke(int code, String result) {
                JSONObject json = parse(result);
                // Success needs both the success code and a parsable answer. Missing fields come
                // through as empty strings from optString.
                if (code == CODE_AUTH_SUCCESS && json != null) {
                    callback.onSuccess(json.optString(RESP_URS_USERNAME), json.optString(RESP_URS_TOKEN), json.optString(RESP_MPAY_SIGN));
                } else {
                    callback.onFailure(code, result);
                }
            }
        });
    }
}
