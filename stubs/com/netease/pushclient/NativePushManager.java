/*
 * Stand-in for the push SDK's local alarms (com.netease.pushclient.NativePushManager). Keeps each alarm
 * (id, texts, time, repeat) and answers false for unknown ids, bad times and alarms without a time; it
 * shows no notification.
 */
package com.netease.pushclient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class NativePushManager {
    static final class Alarm {
        String title;
        String msg;
        String ext;
        boolean timed;
        boolean started;
    }

    private static final Map<String, Alarm> alarms = new LinkedHashMap<>();

    public static synchronized boolean newAlarm(String id, String title, String msg, String ext) {
        if (id == null || id.isEmpty() || !PushManager.isInited()) {
            return false;
        }
        Alarm a = new Alarm();
        a.title = title;
        a.msg = msg;
        a.ext = ext;
        alarms.put(id, a);
        return true;
    }

    public static synchronized boolean setOnceLater(String id, int seconds) {
        Alarm a = alarms.get(id);
        if (a == null || seconds < 0) {
            return false;
        }
        a.timed = true;
        return true;
    }

    public static synchronized boolean setAlarmTime(String id, int hour, int minute, int second, String timeZoneId) {
        Alarm a = alarms.get(id);
        if (a == null || hour < 0 || hour > 23 || minute < 0 || minute > 59 || second < 0 || second > 59) {
            return false;
        }
        if (timeZoneId != null && !timeZoneId.isEmpty()
                && !TimeZone.getTimeZone(timeZoneId).getID().equals(timeZoneId)) {
            return false;
        }
        return true;
    }

    public static synchronized boolean setOnceNew(String id, int year, int month, int day) {
        Alarm a = alarms.get(id);
        if (a == null || month < 1 || month > 12 || day < 1 || day > 31) {
            return false;
        }
        a.timed = true;
        return true;
    }

    public static synchronized boolean setDayRepeat(String id) {
        return repeat(id, 1);
    }

    public static synchronized boolean setWeekRepeat(String id, int weekMask) {
        return repeat(id, weekMask);
    }

    public static synchronized boolean setMonthRepeat(String id, int monthDayMask) {
        return repeat(id, monthDayMask);
    }

    private static boolean repeat(String id, int mask) {
        Alarm a = alarms.get(id);
        if (a == null || mask == 0) {
            return false;
        }
        a.timed = true;
        return true;
    }

    public static synchronized boolean startAlarm(String id) {
        Alarm a = alarms.get(id);
        if (a == null || !a.timed) {
            return false;
        }
        a.started = true;
        return true;
    }

    public static synchronized boolean removeAlarm(String id) {
        return alarms.remove(id) != null;
    }

    public static synchronized boolean removeAllAlarms() {
        alarms.clear();
        return true;
    }

    /** Ids of the started alarms. */
    public static synchronized String[] getAllAlarms() {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Alarm> e : alarms.entrySet()) {
            if (e.getValue().started) {
                ids.add(e.getKey());
            }
        }
        return ids.toArray(new String[0]);
    }
}
