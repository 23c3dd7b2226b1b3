/*
 * Keeps pending game-time events keyed by GameEvent key, saves them through GameEventStore after
 * each change and sends them through AntiExecutor. keyList holds every pending key in order and is
 * what gets saved, keyQueue holds the keys not yet handed out for dispatch, and eventsByKey maps
 * keys to events. The shown mutations of these three hold the EventQueue.class lock. initQueue
 * restores and repairs saved events at start-up and dispatches them quietly, and uploadEvent
 * queues timing, quit and enter events and then flushes the queue. A queued event leaves keyList
 * and the store only when its upload result or error comes back.
 */
package com.netease.mpay.aas.origin;

import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.aas.origin.model.AasResult;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

public class EventQueue {
    private final ArrayDeque<String> keyQueue = new ArrayDeque<>();
    private final ArrayList<String> keyList = new ArrayList<>();
    private final HashMap<String, GameEvent> eventsByKey = new HashMap<>();
    private final AntiExecutor uploader;

    EventQueue() {
        uploader = AntiExecutor.getInstance();
    }

    /**
     * Removes the event only if the map still holds this very instance, so a late callback for an
     * older event cannot remove a newer event queued under the same key. keyQueue is not touched
     * because the key was already drained before dispatch.
     */
    private GameEvent pollEvent(GameEvent event) {
        if (event == null) {
            return null;
        }
        GameEvent polled;
        synchronized (EventQueue.class) {
            String key = event.getKey();
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            if (eventsByKey.get(key) != event) {
                return null;
            }

            keyList.remove(key);
            polled = eventsByKey.remove(key);
            Logger2.log("poll from queue >>>", new Object[]{polled});
            GameEventStore.saveEvents(snapshotEvents());
            Logger2.log("poll queue >>> left data:" + toString());
            return polled;
        }
    }

    /**
     * Used by initQueue to add the repaired events in order. Keyless events are skipped, and an
     * event whose key is in both keyList and keyQueue replaces the old one and moves to the end.
     * The store is saved once, after the whole batch.
     */
    private void enqueueAll(ArrayList<GameEvent> events) {
        synchronized (EventQueue.class) {
            if (events == null || events.isEmpty()) {
                return;
            }

            for (GameEvent event : events) {
                String key = event.getKey();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }

                // delete and then add to end
                if (keyList.contains(key) && keyQueue.contains(key)) {
                    keyList.remove(key);
                    keyQueue.remove(key);
                    eventsByKey.remove(key);
                }
                keyList.add(key);
                keyQueue.offer(key);
                eventsByKey.put(key, event);
            }

            GameEventStore.saveEvents(snapshotEvents());
        }
    }

    /**
     * Returns the state text captured before clearing. It also clears the executor and saves the
     * now empty list, so the store is emptied too.
     */
    public String clearQueue() {
        synchronized (EventQueue.class) {
            String info = toString();
            Logger2.log("clear queue >>>");
            keyList.clear();
            keyQueue.clear();
            eventsByKey.clear();
            uploader.clear();
            GameEventStore.saveEvents(snapshotEvents());
            return info;
        }
    }

    public void offerEvent(GameEvent event) {
        synchronized (EventQueue.class) {
            if (event == null) {
                return;
            }

            String key = event.getKey();
            if (TextUtils.isEmpty(key)) {
                return;
            }

            // delete and then add to end
            if (keyList.contains(key)) {
                keyList.remove(key);
                keyQueue.remove(key);
                eventsByKey.remove(key);
            }
            Logger2.log("offer queue >>>", new Object[]{event});
            keyList.add(key);
            keyQueue.offer(key);
            eventsByKey.put(key, event);

            GameEventStore.saveEvents(snapshotEvents());
            Logger2.log("offer queue >>> left data:" + toString());
        }
    }

    public void uploadEvent(final GameEvent event, final AntiExecutor.ExecuteCallback callback) {
        Logger2.log("upload queue >>>", new Object[]{event});
        if (event == null) {
            return;
        }

        // 计时事件（退出游戏界面或者进入下一启动时间）走强行上报流程
        if (event.type == EventType.TIMING || event.type == EventType.QUIT || event.type == EventType.ENTER) {
            offerEvent(event);

            for (GameEvent queued : drainQueued()) {
                dispatchEvent(queued, false, callback);
            }

            return;
        }

        // Other event types go straight to the executor without being queued or saved. Callbacks
        // are forwarded unchanged, and onError returns false when no callback was given.
        uploader.execute(event, new AntiExecutor.ExecuteCallback() {
            @Override
            public void onSuccess(GameEvent event, AasResult result) {
                if (callback != null) {
                    callback.onSuccess(event, result);
                }
            }

            @Override
            public boolean onError(final GameEvent event, int errorGroup, String errorCode, int originCode) {
                if (callback != null) {
                    return callback.onError(event, errorGroup, errorCode, originCode);
                }
                return false;
            }
        });
    }

    /**
     * quiet suppresses only the success callback; errors still reach a non-null callback. Both
     * outcomes remove the event from the queue and the store.
     */
    private void dispatchEvent(final GameEvent event, final boolean quiet, final AntiExecutor.ExecuteCallback callback) {
        if (event == null) {
            return;
        }

        AntiExecutor.ExecuteCallback delegate = new AntiExecutor.ExecuteCallback() {
            @Override
            public void onSuccess(GameEvent e, AasResult result) {
                Logger2.log("left event >>> onFinish", new Object[]{result});
                // check result and delete key
                pollEvent(e);

                // A null result, as from the zero-time shortcut below, is not reported.
                if (result == null) {
                    return;
                }
                if (quiet) {
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(e, result);
                }
            }

            @Override
            public boolean onError(GameEvent description, int errorCode, String message, int dialogStyle) {
                pollEvent(description);
                if (callback != null) {
                    return callback.onError(description, errorCode, message, dialogStyle);
                }
                return false;
            }
        };

        // A TIMING event with no online time is treated as an empty success and is only removed,
        // without calling the executor.
        if (event.type == EventType.TIMING && event.onlineTime <= 0) {
            delegate.onSuccess(event, null);
            return;
        }

        uploader.execute(event, delegate);
    }

    /**
     * Repairs the saved sequence in one pass: it stops at the first ENTER after position 0, marks
     * every QUIT with reason 1 and closes a session left open. When an event is not relevant to
     * the one before it, a preceding ENTER gets a synthetic QUIT with zero online time, and a
     * preceding TIMING is turned into a QUIT. The last event gets the same treatment after the
     * loop. For example, saved [ENTER] becomes [ENTER, QUIT with 0 time], and a relevant [ENTER,
     * TIMING] becomes [ENTER, QUIT].
     */
    public void initQueue(AntiExecutor.ExecuteCallback callback) {
        Logger2.log("EventQueue init");
        ArrayList<GameEvent> events = GameEventStore.loadEvents();

        // 通过一次遍历过滤和构造出应该加入队列的事件
        ArrayList<GameEvent> filterEvents = new ArrayList<>();
        GameEvent lastEvent = null;
        for (int i = 0, nSize = events.size(); i < nSize; i++) {
            GameEvent event = events.get(i);

            // Events from this ENTER onward are not added to the queue.
            if (event.type == EventType.ENTER && i != 0) {
                break;
            }

            if (event.type == EventType.QUIT) {
                event.setQuitReason(1);
            }

            if (lastEvent != null && !lastEvent.isRelevant(event)) {
                // 处理有starttime没有quitTime的现存不合理数据
                if (lastEvent.type == EventType.ENTER) {
                    // 构建一个quit事件置入队列等待执行
                    GameEvent quitEvent = new GameEvent(EventType.QUIT, lastEvent);
                    quitEvent.setOnlineTime(0);
                    filterEvents.add(quitEvent);
                } else if (lastEvent.type == EventType.TIMING) {
                    // 上次事件是未闭合的计时事件，直接修改为quit事件添加至结尾
                    filterEvents.remove(lastEvent);
                    lastEvent.type = EventType.QUIT;
                    lastEvent.setQuitReason(1);
                    filterEvents.add(lastEvent);
                }
            }
            filterEvents.add(event);
            lastEvent = event;
        }
        // 遍历结束后同样处理最后一个事件
        if (lastEvent != null) {
            // 处理有starttime没有quitTime的现存不合理数据
            if (lastEvent.type == EventType.ENTER) {
                // 构建一个quit事件置入队列等待执行
                GameEvent quitEvent = new GameEvent(EventType.QUIT, lastEvent);
                quitEvent.setOnlineTime(0);
                filterEvents.add(quitEvent);
            } else if (lastEvent.type == EventType.TIMING) {
                // 上次事件是未闭合的计时事件，直接修改为quit事件添加至结尾
                filterEvents.remove(lastEvent);
                lastEvent.type = EventType.QUIT;
                lastEvent.setQuitReason(1);
                filterEvents.add(lastEvent);
            }
        }

        // Dispatched quietly: success callbacks are not called at start-up, but errors still reach
        // the callback.
        enqueueAll(filterEvents);

        for (GameEvent queued : drainQueued()) {
            dispatchEvent(queued, true, callback);
        }
    }

    /**
     * Empties keyQueue under the lock and returns the events of its keys, so they are dispatched
     * after the lock is released. The loop stops when poll returns null on an empty queue.
     */
    private ArrayList<GameEvent> drainQueued() {
        ArrayList<GameEvent> pendingEvents = new ArrayList<>();
        synchronized (EventQueue.class) {
            while (true) {
                String key = keyQueue.poll();
                if (TextUtils.isEmpty(key)) {
                    break;
                }

                GameEvent pendingEvent = eventsByKey.get(key);
                if (pendingEvent != null) {
                    pendingEvents.add(pendingEvent);
                }
            }
        }
        return pendingEvents;
    }

    /**
     * Follows keyList order and skips keys that have no event. It takes no lock itself; the calls
     * from within this class run under the EventQueue.class lock.
     */
    public ArrayList<GameEvent> snapshotEvents() {
        ArrayList<GameEvent> events = new ArrayList<>();
        GameEvent event;
        for (String key : keyList) {
            event = eventsByKey.get(key);
            if (event == null) {
                continue;
            }

            events.add(event);
        }
        return events;
    }

    /**
     * Unlike clearQueue, it does not save, so the events in GameEventStore are left as they were.
     */
    public void reset() {
        uploader.clear();
        keyQueue.clear();
        keyList.clear();
        eventsByKey.clear();
    }

    @Override
    public String toString() {
        // keyList follows "ALL:", keyQueue follows ",cache", and the map size comes last.
        return new StringBuffer("ALL:")
                .append(keyList.toString())
                .append(",cache")
                .append(keyQueue.toString())
                .append(",size=")
                .append(eventsByKey.size())
                .toString();
    }
}
