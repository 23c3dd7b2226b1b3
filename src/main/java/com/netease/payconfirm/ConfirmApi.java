/*
 * Process-wide singleton connecting the app to EventManager and the confirmation server.
 * onAppCreate registers one lifecycle listener that keeps EventManager's current activity, paused
 * flag and background flag in step with the app. While push is off, that listener also asks the
 * server for pending events on each resume. Every request carries the device id and account list
 * through fillCommonParams, and pending queries wait until both are set. Each server call is a
 * BaseRequest subclass that names a path, adds its parameters and parses the data object.
 */
package com.netease.payconfirm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.netease.payconfirm.net.base.BaseRequest;
import com.netease.payconfirm.net.base.Result2;
import com.netease.payconfirm.net.base.ResultCallback2;
import com.netease.payconfirm.widget.log.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entry of the pay-confirmation SDK. It follows the app's activities for EventManager (current
 * activity, paused, in background), asks the server for waiting events each time an activity
 * resumes while push is off (with push on, the push carries them), and handles the codes of
 * scanned pay confirmations.
 */
public class ConfirmApi {
    /** Event source of the events found by asking the server on resume. */
    static final String EVENT_FROM_QUERY = "1";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ConfirmApi instance;

    private Application application;
    private volatile String deviceId;
    private volatile List<String> uids = new ArrayList<String>();
    private volatile boolean ngPushEnabled = false;
    private Activity topActivity;
    /**
     * Counts started activities; dropping to zero after a stop marks the app as in background.
     */
    private int startedCount = 0;

    private ConfirmApi() {
        // Runs on the first getInstance call, even before onAppCreate, so EventManager has a
        // default callback from the start; any later assignment replaces it.
        EventManager.getInstance().callback = new DefaultConfirmCallback();
    }

    public static ConfirmApi getInstance() {
        if (instance == null) {
            synchronized (ConfirmApi.class) {
                // The second check inside the lock stops two racing threads from building two
                // instances, each of which would overwrite EventManager's callback.
                if (instance == null) {
                    instance = new ConfirmApi();
                }
            }
        }
        return instance;
    }

    public static void onAppCreate(Application application) {
        ConfirmApi api = getInstance();
        synchronized (api) {
            // Calling again with the same application does nothing, so the listener is not
            // registered twice. A different application replaces the field and gets the listener
            // as well.
            if (api.application == application) return;
            api.application = application;
        }
        application.registerActivityLifecycleCallbacks(api.lifecycle);
    }

    public void updateAccountList(List<String> uids) {
        // The list is copied, so later changes to the caller's list do not change the uids sent; a
        // null list throws NullPointerException.
        this.uids = new ArrayList<String>(uids);
    }

    public void updateDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setNgPushEnabled(boolean enabled) {
        this.ngPushEnabled = enabled;
    }

    /** device_id and uids go with every request. */
    public void fillCommonParams(Map<String, String> params) {
        params.put("device_id", deviceId == null ? "" : deviceId);
        // For example, uids ["101", "202"] are sent as "101,202", and an empty list gives an empty
        // string.
        params.put("uids", TextUtils.join(",", uids));
    }

    public String serverErrorText() {
        // Before onAppCreate there is no Application to read the resource from, so a fixed English
        // text is returned.
        return application == null ? "server error" : application.getString(R.string.netease_push_manage__server_error);
    }

    /** Waiting events of this device's accounts go to EventManager. */
    void queryPendingEvents() {
        // Nothing is requested until the device id and at least one uid are both known.
        if (TextUtils.isEmpty(deviceId) || uids.isEmpty()) return;
        new BaseRequest<List<String>>(new ResultCallback2<List<String>>() {
            @Override
            public void onResult(Result2<List<String>> result) {
                if (!result.success) {
                    Logger2.warn("ConfirmApi", "pending events: " + result.code + " " + result.message);
                    return;
                }
                for (String eventId : result.data) {
                    EventManager.getInstance().addEvent(eventId, EVENT_FROM_QUERY);
                }
            }
        }) {
            @Override
            protected String path() {
                return "/api/pay_confirm/pending";
            }

            @Override
            protected void fillParams(Map<String, String> params) {
            }

            @Override
            protected List<String> parse(JSONObject data) {
                List<String> ids = new ArrayList<String>();
                JSONArray events = data.optJSONArray("events");
                // A missing events array yields an empty list, so a success with no events adds
                // nothing.
                for (int i = 0; events != null && i < events.length(); i++) ids.add(events.optString(i));
                return ids;
            }
        }.execute();
    }

    public void getQrCodeInfo(final String id, final ConfirmApiCallback callback) {
        new BaseRequest<PayQrCodeInfo>(new ResultCallback2<PayQrCodeInfo>() {
            @Override
            public void onResult(Result2<PayQrCodeInfo> result) {
                if (result.success) {
                    // The callback is only used when the answer arrives, so a null callback throws
                    // then, not when the request is made.
                    callback.onSuccess(result.data);
                } else {
                    callback.onFailed(result.code, result.message);
                }
            }
        }) {
            @Override
            protected String path() {
                return "/api/pay_confirm/qrcode/info";
            }

            @Override
            protected void fillParams(Map<String, String> params) {
                params.put("id", id);
            }

            @Override
            protected PayQrCodeInfo parse(JSONObject data) {
                PayQrCodeInfo info = new PayQrCodeInfo();
                info.confirmId = data.optString("confirm_id");
                info.orderId = data.optString("order_id");
                return info;
            }
        }.execute();
    }

    public void confirmQrCodePay(String confirmId, String orderId) {
        qrCodeAction("/api/pay_confirm/qrcode/confirm", confirmId, orderId);
    }

    public void cancelQrCodePay(String confirmId, String orderId) {
        qrCodeAction("/api/pay_confirm/qrcode/cancel", confirmId, orderId);
    }

    /**
     * Confirm and cancel share this request and differ only in path. The outcome is only logged,
     * and the caller is not told whether it failed.
     */
    private void qrCodeAction(final String path, final String confirmId, final String orderId) {
        new BaseRequest<Object>(new ResultCallback2<Object>() {
            @Override
            public void onResult(Result2<Object> result) {
                Logger2.info("ConfirmApi", path + " " + confirmId + ": " + result.code + " " + result.message);
            }
        }) {
            @Override
            protected String path() {
                return path;
            }

            @Override
            protected void fillParams(Map<String, String> params) {
                params.put("confirm_id", confirmId);
                params.put("order_id", orderId);
            }

            @Override
            protected Object parse(JSONObject data) {
                return data;
            }
        }.execute();
    }

    private final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Starts and stops come in pairs, so the count tracks started activities; any start
            // clears the background flag at once.
            startedCount++;
            EventManager.getInstance().inBackground = false;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The resumed activity becomes both EventManager's current activity and the top
            // activity that the default callback returns.
            topActivity = activity;
            EventManager manager = EventManager.getInstance();
            manager.activity = activity;
            manager.paused = false;
            // Runs on every resume of any activity, so switching between two activities sends the
            // query twice.
            if (!ngPushEnabled) queryPendingEvents();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Only the paused flag changes; the current activity stays set until another one
            // resumes or it is destroyed.
            EventManager.getInstance().paused = true;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount--;
            // Clamped at zero, so a stop with no counted start, such as for an activity started
            // before registration, cannot leave the count negative.
            if (startedCount <= 0) {
                startedCount = 0;
                EventManager.getInstance().inBackground = true;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Drops references to a destroyed activity, so neither field keeps holding it.
            if (topActivity == activity) topActivity = null;
            EventManager manager = EventManager.getInstance();
            if (manager.activity == activity) manager.activity = null;
        }
    };

    private class DefaultConfirmCallback implements ConfirmCallback {
        @Override
        public void showToast(Activity activity, String message) {
            if (activity != null && !TextUtils.isEmpty(message)) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void notifyGameEventReached() {
            // In notify-game mode this default callback only writes a log line.
            Logger2.info("ConfirmApi", "event reached, the game shows it");
        }

        @Override
        public Activity getTopActivity() {
            return topActivity;
        }

        @Override
        public ConfirmDialogInterface obtainConfirmDialog(Activity activity) {
            // Builds a new wrapper for each request, bound to the given activity.
            return new ConfirmDialog(activity);
        }
    }

    /**
     * The confirm dialog. Its buttons do not close it themselves: EventManager closes it when the
     * server has taken the answer, and keeps it open for another try otherwise.
     */
    static class ConfirmDialog implements ConfirmDialogInterface {
        private final Activity activity;
        private AlertDialog dialog;

        ConfirmDialog(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Dialog getDialog() {
            return dialog;
        }

        @Override
        public void dismiss() {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        }

        @Override
        public boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }

        @Override
        public void show(final DialogStatusChangedListener listener, String okText, String cancelText, String fromKey) {
            // Not cancelable, so back presses and outside touches cannot close it. The message
            // inserts fromKey into the confirm-with-correct-client text.
            dialog = new AlertDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.netease_push_manage__please_confirm_with_correct_client, fromKey))
                    .setPositiveButton(okText, null)
                    .setNegativeButton(cancelText, null)
                    .setCancelable(false)
                    .create();
            dialog.show();
            // The buttons exist only after show, so the listeners are attached afterwards. Setting
            // a listener on the button view replaces the dialog's own click handling, which would
            // otherwise dismiss it.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onConfirm(dialog);
                }
            });
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCancel(dialog);
                }
            });
        }
    }
}
