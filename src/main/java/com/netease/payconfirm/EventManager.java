/*
 * Queues confirmation events by id and shows them one at a time in a confirm dialog. addEvent
 * stores the id and, when no dialog is showing, either notifies the game through the callback or
 * calls showNextEvent. showNextEvent queries the server for the queue head and shows a dialog when
 * its status is 0. Confirm or cancel sends a request, then dismissDialog removes the event and
 * moves on to the next one. currentEventId and dialog together mark the one event on screen.
 */
package com.netease.payconfirm;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.text.TextUtils;

import com.netease.payconfirm.net.base.ResultCallback2;
import com.netease.payconfirm.net.base.Result2;
import com.netease.payconfirm.net.param.EventIdParam;
import com.netease.payconfirm.net.response.CancelEventResponse;
import com.netease.payconfirm.net.response.ConfirmEventResponse;
import com.netease.payconfirm.net.response.QueryEventResponse;
import com.netease.payconfirm.net.request.CancelEventRequest;
import com.netease.payconfirm.net.request.ConfirmEventRequest;
import com.netease.payconfirm.net.request.QueryEventRequest;
import com.netease.payconfirm.widget.log.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventManager {

    /**
     * Volatile, so the double-checked lock in getInstance hands out a fully built instance.
     */
    private static volatile EventManager instance;

    Activity activity;

    /**
     * Dereferenced without a null check in the dialog listener, in addEvent's notify mode and in
     * showNextEvent, so it must be set before events arrive.
     */
    ConfirmCallback callback;

    boolean paused = false;

    boolean inBackground = false;

    /**
     * Keeps arrival order and serves the duplicate check; the head is the next event to query and
     * stays queued until removed.
     */
    private final List<String> eventQueue = new ArrayList<>();

    private final Map<String, EventEntry> eventEntries = new ConcurrentHashMap<>();

    /**
     * Set when showNextEvent takes an event for display; cleared by dismissDialog or
     * clearStaleDialogAndCheckShowing.
     */
    private String currentEventId = null;

    ConfirmDialogInterface dialog = null;

    private EventManager() {

    }

    public static EventManager getInstance() {
        if (instance == null) {
            synchronized (EventManager.class) {
                if (instance == null) {
                    instance = new EventManager();
                }
            }
        }
        return instance;
    }

    final DialogStatusChangedListener dialogListener = new DialogStatusChangedListener() {
        @Override
        public void onConfirm(final Dialog dlg) {
            Logger2.info("onConfirm clicked");
            EventEntry entry = eventEntries.get(currentEventId);
            // A missing entry sends "unknown" as the event source.
            ConfirmEventRequest request = new ConfirmEventRequest(currentEventId, "", entry == null ? "unknown" : entry.eventFrom, new ResultCallback2<ConfirmEventResponse>() {
                @Override
                public void onResult(Result2<ConfirmEventResponse> result) {
                    if (result.success) {
                        dismissDialog(dlg);
                    } else {
                        // 1500 and 1501 close the dialog, with a toast only if there is a message.
                        // Any other failure only toasts, so the dialog stays open for another try.
                        switch (result.code) {
                            case 1500:
                            case 1501:
                                if (!TextUtils.isEmpty(result.message)) {
                                    callback.showToast(activity, result.message);
                                }
                                dismissDialog(dlg);
                                break;
                            default:
                                callback.showToast(activity, result.message);
                                break;
                        }
                    }
                }
            });
            request.execute();
        }

        @Override
        public void onCancel(final Dialog dlg) {
            Logger2.info("onCancel clicked");
            // The request captures currentEventId before dismissDialog below clears it, so this
            // order matters.
            CancelEventRequest cancelEventRequest = new CancelEventRequest(currentEventId, new ResultCallback2<CancelEventResponse>() {
                @Override
                public void onResult(Result2<CancelEventResponse> result) {
                    if (!result.success) {
                        callback.showToast(activity, result.message);
                    }
                }
            });
            cancelEventRequest.execute();
            // Closes at once without waiting for the cancel result; a failure only shows a toast.
            dismissDialog(dlg);
        }
    };

    private synchronized void dismissDialog(Dialog dlg) {
        // Returns when no event owns a visible dialog, and that check also clears stale state.
        if (!clearStaleDialogAndCheckShowing()) {
            Logger2.info("EventManager", "\u5f53\u524d\u672a\u663e\u793a\u5f39\u6846");
            return;
        }
        if (dialog.getDialog() != dlg) {
            Logger2.warn("EventManager", "\u5f53\u524d\u663e\u793a\u7684\u5f39\u6846\u4e0e\u8bb0\u5f55\u7684\u5f39\u6846\u4e0d\u4e00\u81f4");
            dlg.dismiss();
        }
        dialog.dismiss();
        dialog = null;
        // Removing the event before showNextEvent keeps the same id from being queried again.
        removeEvent(currentEventId);
        currentEventId = null;
        showNextEvent();
    }

    private synchronized void removeEvent(String eventId) {
        eventQueue.remove(eventId);
        eventEntries.remove(eventId);
    }

    private synchronized void saveEvent(String eventId, String eventFrom) {
        eventQueue.add(eventId);
        eventEntries.put(eventId, new EventEntry(eventId, eventFrom));
    }

    public synchronized void finishEvent(String eventId) {
        removeEvent(eventId);
        // Only the event on screen closes the dialog; for any other id, removal from the queue is
        // enough.
        if (clearStaleDialogAndCheckShowing() && TextUtils.equals(eventId, currentEventId)) {
            dismissDialog(dialog.getDialog());
        }
    }

    public synchronized void addEvent(String eventId, String eventFrom) {
        Logger2.info(String.format("Enter addEvent, eventId = %s, eventFrom = %s", eventId, eventFrom));
        // 处于后台时，忽略来源为 "3" 的事件。
        if (inBackground && "3".equals(eventFrom)) {
            Logger2.info("receive eventId in background, ignore");
            return;
        }
        // A repeated id is ignored even with a different eventFrom.
        if (!eventQueue.contains(eventId)) {
            saveEvent(eventId, eventFrom);
            // While a dialog shows, the new event only waits; dismissDialog reaches it later
            // through showNextEvent.
            if (!clearStaleDialogAndCheckShowing()) {
                if (Config.getInstance().isNotifyGameMode()) {
                    Logger2.info("EventManager", "Enter notifyGame");
                    callback.notifyGameEventReached();
                } else {
                    showNextEvent();
                }
            } else {
                Logger2.warn("dialog is showing, notifyNewEventArrived ignore");
            }
        } else {
            Logger2.warn("event has been in the queue, addEvent ignore");
        }
    }

    final synchronized void showNextEvent() {
        if (!eventQueue.isEmpty()) {
            final String eventId = eventQueue.get(0);
            QueryEventRequest request = new QueryEventRequest(new EventIdParam(eventId), new ResultCallback2<QueryEventResponse>() {
                @Override
                public void onResult(Result2<QueryEventResponse> result) {
                    // Only a successful result with data and status 0 leads to a dialog; anything
                    // else drops the event.
                    if (result.success && result.data != null && result.data.status == 0) {
                        final String fromKey = result.data.fromKey;
                        // With no activity nothing is shown, currentEventId stays null and the
                        // event stays at the head.
                        if (activity != null) {
                            // If two query results arrive, the first sets currentEventId and the
                            // later ones return here.
                            if (currentEventId != null) {
                                Logger2.info("EventManager", "\u5f53\u524d\u5df2\u663e\u793a\u5f39\u6846\uff0c\u4e0d\u53ef\u518d\u6b21\u8c03\u7528");
                                return;
                            }
                            currentEventId = eventId;
                            final String okText = activity.getString(R.string.netease_push_manage__ok);
                            final String cancelText = activity.getString(R.string.netease_push_manage__cancel);
                            Activity curAc = callback.getTopActivity();
                            // Falls back to activity when the top activity is missing, finishing
                            // or destroyed; isDestroyed is checked only on API 17 and above.
                            if (curAc == null || (curAc != null && (curAc.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? curAc.isDestroyed() : false)))) {
                                curAc = activity;
                            }
                            dialog = callback.obtainConfirmDialog(curAc);
                            // Captured so that the posted runnable shows the dialog only if, under
                            // the lock, it is still the current one; a dialog cleared or replaced
                            // meanwhile is not shown.
                            final ConfirmDialogInterface dialogToShow = dialog;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (EventManager.this) {
                                        if (dialogToShow != null && dialog == dialogToShow) {
                                            dialogToShow.show(EventManager.this.dialogListener, okText, cancelText, fromKey);
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        // Drops the rejected event and tries the next one unless a dialog is up,
                        // repeating down the queue until one passes or the queue is empty.
                        finishEvent(eventId);
                        synchronized (EventManager.this) {
                            if (!clearStaleDialogAndCheckShowing()) {
                                showNextEvent();
                            }
                        }
                    }
                }
            });
            request.execute();
        }
    }

    /**
     * Returns true only when currentEventId is non-empty and the dialog is showing. An id without
     * a visible dialog counts as stale: both are cleared and false is returned. With no id it
     * returns false and leaves dialog untouched.
     */
    final boolean clearStaleDialogAndCheckShowing() {
        boolean hasEventId = !TextUtils.isEmpty(currentEventId);
        boolean dialogVisible = dialog != null && dialog.isShowing();
        if (hasEventId && !dialogVisible) {
            currentEventId = null;
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            return false;
        }
        return hasEventId;
    }

    static final class EventEntry {

        private EventEntry(String eventId, String eventFrom) {
            this.eventId = eventId;
            this.eventFrom = eventFrom;
        }

        private String eventId;

        String eventFrom;
    }
}
