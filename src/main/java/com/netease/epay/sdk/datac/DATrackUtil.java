/*
 * Sends analytics events to DataCollect. Every track method builds a fresh data point from the
 * configured wrapper class, fills in category, event id, label and attributes, and appends the
 * built JSON. init may change the batch length and the wrapper class beforehand.
 */
package com.netease.epay.sdk.datac;

import android.content.Context;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.DataCollect;
import com.netease.epay.sdk.base.datacoll.DataPointWrapper;

import java.util.Map;

/**
 * Analytics events of the SDK's screens (event, category, label, attributes).
 */
public class DATrackUtil {
    /**
     * This static default stays in use until init supplies another class, and it is shared by
     * every track call.
     */
    private static Class<? extends DataPointWrapper> wrapperClass = SdkDataPointWrapper.class;

    public static void init(Context context, DataCollectInit init) {
        if (init != null) {
            DataCollect.config(init.length);
            // A null wrapperClass keeps the current class, and a null init changes nothing, not
            // even the batch length.
            if (init.wrapperClass != null) {
                wrapperClass = init.wrapperClass;
            }
        }
    }

    private static DataPointWrapper wrapper() {
        try {
            // newInstance needs an accessible no-arg constructor. Any reflective failure falls
            // back to SdkDataPointWrapper, so the event is still built.
            return wrapperClass.newInstance();
        } catch (Exception e) {
            return new SdkDataPointWrapper();
        }
    }

    public static void trackEvent(String eventId, String category, String label, Map<String, String> attrs) {
        DataCollect.append(wrapper().category(category).eventId(eventId).label(label).attrs(attrs).build());
    }

    public static void trackEventWithBizType(String eventId, String category, String label, String bizType) {
        DataCollect.append(wrapper().category(category).eventId(eventId).label(label)
                .appendAttrs("bizType", bizType).build());
    }

    public static void trackOperationEvent(String eventId, String category, String label, String result, String reason) {
        DataCollect.append(wrapper().category(category).eventId(eventId).label(label)
                .appendAttrs("result", result).appendAttrs("reason", reason).build());
    }

    /** A failure that came with suggested next steps, and what the user did with them. */
    public static void trackSuggestActionOccur(String action, String code, String msg) {
        // The event is labelled with CoreData.biz's description, so CoreData.biz must be set when
        // this runs.
        DataCollect.append(wrapper().category("suggestAction").eventId(action).label(CoreData.biz.getBizDesc())
                .appendAttrs("errorCode", code).appendAttrs("errorMsg", msg).build());
    }
}
