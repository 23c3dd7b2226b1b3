/*
 * Turns one page event into a data point and queues it with DataCollect.append, where it waits for
 * the batch to fill.
 */
package com.netease.epay.sdk.base.datacoll;

import com.netease.epay.sdk.datac.SdkDataPointWrapper;

import java.util.Map;

/**
 * Analytics events of the business pages: business, page, module, element and the event type.
 */
public class EpayDaTrackUtil {

    public static void trackEvent(String bizType, String page, String module, String element, String eventType,
                                  Map<String, String> attrs) {
        // bizType becomes the category, eventType the eventId and page the label; module and
        // element are added as attributes before the caller's attrs.
        DataCollect.append(new SdkDataPointWrapper().category(bizType).eventId(eventType).label(page)
                .appendAttrs("module", module).appendAttrs("element", element).attrs(attrs).build());
    }
}
