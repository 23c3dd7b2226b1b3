/*
 * Watch subclass that adds an ordered map of extra named values. ExpandBuilder collects them
 * through chained expand calls, and build hands its map to the record by reference. Entries
 * therefore keep insertion order, and later expand calls on the same builder show up in an already
 * built record.
 */
package com.netease.epay.sdk.datac;

import com.netease.epay.sdk.datac.soldier.Watch;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A record with further named values (timings, types) beside the usual ones.
 */
public class ExpandWatch extends Watch {
    private final Map<String, Object> expandMap;

    private ExpandWatch(ExpandBuilder builder) {
        super(builder);
        expandMap = builder.expandMap;
    }

    public Map<String, Object> getExpandMap() {
        return expandMap;
    }

    public static class ExpandBuilder extends SWBuilder {
        private final Map<String, Object> expandMap = new LinkedHashMap<>();

        public ExpandBuilder expand(String key, Object value) {
            expandMap.put(key, value);
            return this;
        }

        @Override
        public ExpandWatch build() {
            return new ExpandWatch(this);
        }
    }
}
