/*
 * Keeps named integer counters that start over once per local calendar day, and stores them
 * together with the day they belong to. Every read or increment first calls resetCountersIfNewDay.
 * That method compares today's index from currentDayIndex with the stored lastExitDay and empties
 * the map when the two differ. writeTo and readFrom move the day under key "0" and the counters as
 * a JSON object under key "1", and copy hands out a duplicate with its own map.
 */
package com.netease.mpay.account.model;

import com.netease.mpay.Logger2;
import com.netease.mpay.widget.JsonMapConverter;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DailyCounter extends CopyableRecord {
    /**
     * Day index the counters belong to; 0 when nothing was stored.
     */
    private long lastExitDay;
    private Map<String, Integer> counters = new HashMap<>();

    public DailyCounter copyWithCounters() {
        DailyCounter counter = (DailyCounter) super.cloneRecord();
        if (counter != null && this.counters != null) {
            // The copy gets a new HashMap with the same entries, so incrementing one object's
            // counters leaves the other's unchanged.
            counter.counters = new HashMap<>(this.counters);
        }
        return counter;
    }

    @Override
    void writeTo(HashMap<String, String> keyed) {
        putLong(keyed, "0", this.lastExitDay);
        putJson(keyed, "1", new JSONObject(this.counters));
    }

    @Override
    void readFrom(HashMap<String, String> keyed, RecordFactory.ReadMode mode) {
        this.lastExitDay = getLong(keyed, "0", 0L);
        this.counters = JsonMapConverter.toIntegerMap(getJson(keyed, "1", new JSONObject()));
    }

    @Override
    public CopyableRecord copy() {
        return this.copyWithCounters();
    }

    private void resetCountersIfNewDay() {
        long currentDay = currentDayIndex();
        // Any difference, forward or backward, clears the counts, so a clock set back by one day
        // also starts the counts over.
        if (currentDay != this.lastExitDay) {
            Logger2.log("updatePayExitDate : Current: " + currentDay + " Original: " + this.lastExitDay);
            this.lastExitDay = currentDay;
            if (this.counters != null) {
                this.counters.clear();
            } else {
                this.counters = new HashMap<>();
            }
        }
    }

    private static long currentDayIndex() {
        Calendar referenceCalendar = Calendar.getInstance();
        // Only year, month and day are set, so the reference keeps the current time of day and the
        // difference comes out close to a whole number of days. Example: at the same clock time 10
        // days after the reference day the difference is 864000000 ms, and dividing by 86400000
        // gives 10.
        referenceCalendar.set(2024, Calendar.JANUARY, 1);
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(new Date());
        long diffInMillis = currentCalendar.getTimeInMillis() - referenceCalendar.getTimeInMillis();
        return diffInMillis / (24 * 60 * 60 * 1000);
    }

    public int getCount(String key) {
        resetCountersIfNewDay();
        // A key that is absent or mapped to null counts as 0.
        if (this.counters.containsKey(key)) {
            Integer count = this.counters.get(key);
            return count != null ? count : 0;
        }
        return 0;
    }

    public void incrementCount(String key) {
        resetCountersIfNewDay();
        int currentCount = 0;
        if (this.counters.containsKey(key)) {
            Integer count = this.counters.get(key);
            currentCount = count != null ? count : 0;
        }
        // The first increment of a key after a reset stores 1.
        this.counters.put(key, currentCount + 1);
    }
}
