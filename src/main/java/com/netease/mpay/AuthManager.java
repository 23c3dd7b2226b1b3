/*
 * Keeps one cached login session for each product id and server config, and folds concurrent login
 * requests into a single GameInitTask run. login first prepares the bridge. If a cached session is
 * complete, login answers at once and starts a silent background refresh; otherwise it loads the
 * skin plugin and then calls loginInternal. loginInternal queues the listener on the session entry
 * and starts a task only when none is loading. When the task ends, updateSession stores the
 * results, clears the loading flag, runs one-time work, dismisses the dialog and returns the
 * queued listeners for the success or failure calls.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.bridge.BridgeCallback;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.login2.GameInitTask;
import com.netease.mpay.server.response.AccountTypeChecker;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.AccountConfig;
import com.netease.mpay.account.model.DepositInfo;
import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.ProgressDialog;
import com.netease.mpay.widget.TaskExecutor2;
import com.netease.mpay.widget.TimeUtils;
import com.netease.mpay.widget.net.NetworkState;
import com.netease.ntunisdk.ngplugin.common.PluginCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AuthManager {

    /**
     * Guards the step in loginInternal that adds a listener and checks and sets loading, and the
     * later clearing of loading, so only one task runs per session key.
     */
    private final Object lock = new Object();
    private static AuthManager instance;
    private ProgressDialog loadingDialog;
    /**
     * Keys are the product id plus "_" and the server config id when GlobalConfig.serverConfig is
     * set. For example, product "g1" on server "7" gives "g1_7", and "g1" with no config gives
     * "g1".
     */
    private HashMap<String, SessionState> cache = new HashMap<>();
    /**
     * Set on the first update that has a non-null loginResult, so the server time offset is
     * fetched once per manager instance.
     */
    private boolean timeSynced = false;
    /**
     * Same one-shot rule for the app initialisation step in updateSession.
     */
    private boolean userInfoSynced = false;

    private AuthManager() {
    }

    /**
     * Returns the existing instance without locking once it is set. Otherwise it creates the
     * instance under a class-level lock and re-checks, so two racing callers get the same object.
     */
    public static AuthManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (AuthManager.class) {
            if (instance == null) {
                instance = new AuthManager();
            }
        }
        return instance;
    }


    /**
     * Never returns null: it creates an empty SessionState on first use of a key, under a lock on
     * SessionState.class so racing callers share one entry.
     */
    private SessionState getEntry(Context context, String productId) {
        synchronized (SessionState.class) {
            if (productId == null) {
                // A null product id maps to the same entry as "", for example key "" or "_7".
                productId = "";
            }
            if (cache == null) {
                cache = new HashMap<>();
            }
            StringBuilder builder = new StringBuilder(productId);
            if (GlobalConfig.serverConfig != null) {
                builder.append("_").append(GlobalConfig.serverConfig.getId());
            }
            String key = builder.toString();

            if (cache.get(key) == null) {
                cache.put(key, new SessionState());
            }
            return cache.get(key);
        }
    }

    private void loginInternal(final Activity activity, final String productId, final boolean showLoadingUI, final ResultListener resultListener) {

        synchronized (lock) {
            // The listener is added before the loading check, so a caller that arrives while a
            // task runs is still served by that task's result. Null listeners are queued too and
            // skipped when results are sent.
            getEntry(activity, productId).listeners.add(resultListener);
            if (getEntry(activity, productId).loading) {
                return;
            }
            getEntry(activity, productId).loading = true;
        }

        // The dialog is built once and reused across calls; updateSession dismisses it and sets it
        // to null.
        if (showLoadingUI) {
            if (loadingDialog == null) {
                loadingDialog = ProgressDialog.show2(activity, false);
            }

            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }

        // The task starts from the session's cached loginResult and serverInfo. Its last argument
        // is true only when no listener was given, as in the silent refresh that login starts.
        GameInitTask task = new GameInitTask(activity, productId, getEntry(activity, productId).loginResult, getEntry(activity, productId).serverInfo, new GameInitTask.Listener() {
            private ArrayList<ResultListener> updateSession(String productId, GameInitTask.ResultHolder result) {
                // Marks the entry as filled under the current tag; login checks this tag before it
                // answers from the cache.
                getEntry(activity, productId).sessionId = GlobalConfig.defaultTag;

                // Only the non-null parts of a result overwrite the cache, so a failed run keeps
                // the data from earlier runs.
                if (result != null && result.userInfo != null) {
                    getEntry(activity, productId).loginResult = result.userInfo;
                }
                if (result != null && result.accountInfo != null) {
                    getEntry(activity, productId).serverInfo = result.accountInfo;
                }
                if (result != null && result.config != null) {
                    getEntry(activity, productId).configInfo = result.config;
                }

                // Loading is cleared before the listeners are swapped out, so a new request after
                // this point starts a fresh task.
                synchronized (lock) {
                    getEntry(activity, productId).loading = false;
                }

                AccountConfig userInfo = getEntry(activity, productId).loginResult;
                if (!timeSynced && userInfo != null) {
                    timeSynced = true;
                    TaskExecutor2.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            long now = NetworkState.getInstance().getServerTimeMillis();
                            // The offset is in whole seconds and truncated. A server time of
                            // 1,000,005,999 ms against a device time of 1,000,000,000 ms gives 5;
                            // a server time of 0 or less gives 0.
                            TimeUtils.ServerTime.setOffset(now > 0 ? (now - System.currentTimeMillis()) / 1000 : 0);
                            MCountTracker.getInstance().setTimeOffset(TimeUtils.ServerTime.getOffset());
                        }
                    });
                }

                if (!userInfoSynced && userInfo != null) {
                    if (userInfo.needAppInit) {
                        // If the device store has no DeviceInfo, a null device id is passed on.
                        DeviceInfo deviceInfo = new PayConfigLoader(activity, productId).getDeviceStore().getDeviceInfo();
                        AppInitializer.initialize(activity.getApplication(), productId, deviceInfo == null ? null : deviceInfo.deviceId, userInfo.appInitConfig);
                    }
                    userInfoSynced = true;
                }

                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

                // Hands back the old list and puts an empty one in its place, so each queued
                // listener is called once. Listeners added after this line wait for the next run.
                ArrayList<ResultListener> result_listeners = getEntry(activity, productId).listeners;
                getEntry(activity, productId).listeners = new ArrayList<>();
                return result_listeners;
            }

            @Override
            public void onSuccess(GameInitTask.ResultHolder result) {
                // The init store is refreshed only on success, before the session is updated.
                new PayConfigLoader(activity, productId).getInitStore().refresh();
                ArrayList<ResultListener> listeners = updateSession(productId, result);
                for (ResultListener listener : listeners) {
                    if (listener != null) {
                        listener.onSuccess(result.userInfo, result.accountInfo);
                    }
                }
            }

            @Override
            public void onError(GameInitTask.ErrorType code, String reason, GameInitTask.ResultHolder result) {
                // On failure, whatever partial result the task produced is still cached.
                ArrayList<ResultListener> listeners = updateSession(productId, result);
                for (ResultListener listener : listeners) {
                    if (listener != null) {
                        listener.onFailure(code, reason);
                    }
                }
            }
        }, resultListener == null);
        task.execute();
    }

    public AccountTypeChecker getServerInfo(Context context, String productId) {
        AccountTypeChecker serverInfo = getEntry(context, productId).serverInfo;
        return serverInfo == null ? new AccountTypeChecker() : serverInfo;
    }

    /**
     * Drops the singleton, so the next getInstance builds a manager with an empty cache and both
     * one-shot flags cleared.
     */
    public void reset() {
        instance = null;
    }

    public void login(final Activity activity, final String productId, boolean loading, final ResultListener resultListener) {
        MPayBridge.getInstance().prepare(activity, new BridgeCallback() {
            @Override
            public void onResult(JSONObject extra) {
                SessionState state = getEntry(activity, productId);
                // All three cached parts must be present and the tag must match. Then the caller
                // gets its answer at once, and loginInternal refreshes in the background with no
                // dialog and no listener.
                if (state.loginResult != null && state.serverInfo != null && state.configInfo != null && TextUtils.equals(state.sessionId, GlobalConfig.defaultTag)) {
                    if (resultListener != null) {
                        resultListener.onSuccess(state.loginResult, state.serverInfo);
                    }
                    loginInternal(activity, productId, false, null);
                } else {
                    // Otherwise the skin plugin is loaded first, and the real login starts only
                    // when it finishes.
                    PluginHelper.initSkinPlugin(activity, new PluginCallback() {
                        @Override
                        public void onFinish() {
                            loginInternal(activity, productId, loading, resultListener);
                        }
                    });
                }
            }
        });
    }

    public interface ResultListener {

        void onSuccess(AccountConfig userInfo, AccountTypeChecker accountInfoMap);

        void onFailure(GameInitTask.ErrorType error, String reason);
    }

    /**
     * Per-key session data: queued listeners, the in-flight flag and the last cached results.
     */
    private static class SessionState {
        ArrayList<ResultListener> listeners = new ArrayList<>();
        Boolean loading = false;
        AccountConfig loginResult = null;
        AccountTypeChecker serverInfo = null;
        DepositInfo configInfo = null;
        String sessionId = null;
    }


}
