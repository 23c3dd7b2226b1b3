/*
 * Holds a list of daily reward items, whether any of them can still be claimed, and the day of the
 * last claim. hasUnclaimed is not stored; setItems and readFrom rebuild it from the items each
 * time. writeTo saves only the items under "0" and lastClaimDay under "1".
 */
package com.netease.mpay.account.model;

import java.util.ArrayList;
import java.util.HashMap;

public class DailyRewardRecord extends KeyedRecord {
    public ArrayList<DailyItem> items = new ArrayList<>();
    /**
     * True when at least one item returns true from isValid() and has state 0.
     */
    private boolean hasUnclaimed = false;
    /**
     * Whole UTC days since the Unix epoch at the last markClaimedToday call; 0 before any claim.
     */
    private long lastClaimDay = 0;

    public void setItems(ArrayList<DailyItem> list) {
        // Items are copied into the existing list, so callers holding the items reference see the
        // new contents.
        this.items.clear();
        this.items.addAll(list);
        hasUnclaimed = false;
        for (DailyItem item : items) {
            if (item.isValid() && item.state == 0) {
                hasUnclaimed = true;
            }
        }
    }

    @Override
    void writeTo(HashMap<String, String> keyed) {
        putList(keyed, "0", items, KeyedRecord.KeyKinds.INDEXED);
        putLong(keyed, "1", lastClaimDay);
    }

    @Override
    void readFrom(HashMap<String, String> keyed, RecordFactory.ReadMode mode) {
        lastClaimDay = getLong(keyed, "1", 0L);
        hasUnclaimed = false;
        // Each stored element is read into a new DailyItem made by this factory.
        items = getList(keyed, "0", KeyedRecord.KeyKinds.INDEXED, new RecordFactory() {
            @Override
            public KeyedRecord create(ReadMode mode) {
                return new DailyItem();
            }
        }, mode);
        if (items != null) {
            // 有任一有效且状态为0的项即视为可领取
            for (DailyItem item : items) {
                if (item.isValid() && item.state == 0) {
                    hasUnclaimed = true;
                }
            }
        }
    }

    /**
     * 有可领取项且今天尚未标记
     */
    public boolean canClaimToday() {
        // Example: 172800000 ms divided by 86400000 gives day 2, so the day changes at midnight
        // UTC, not at local midnight.
        long currentDayStart = System.currentTimeMillis() / 86400000L;
        return hasUnclaimed && currentDayStart != lastClaimDay;
    }

    /**
     * 标记今日已领取
     */
    public void markClaimedToday() {
        this.lastClaimDay = System.currentTimeMillis() / 86400000L;
    }
}
