/*
 * Sends a protocolShow tracking event when an add-card page's agreement view is visible. The event
 * records the page's class name and whether the next button is enabled.
 */
package com.netease.epay.sdk.base_card.biz;

import android.app.Activity;
import android.view.View;

import com.netease.epay.sdk.datac.DATrackUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks that an add-card page showed its agreements with the next button.
 */
public class TrackProtocolEventBiz {

    public void execute(Activity activity, View agreementView, View nextButton) {
        // Nothing is tracked for a missing activity or a hidden or absent agreement view.
        if (activity == null || agreementView == null || agreementView.getVisibility() != View.VISIBLE) {
            return;
        }
        Map<String, String> attrs = new HashMap<>();
        attrs.put("page", activity.getClass().getSimpleName());
        // A missing next button is recorded as false.
        attrs.put("nextEnabled", String.valueOf(nextButton != null && nextButton.isEnabled()));
        DATrackUtil.trackEvent("protocolShow", "addCard", "protocol", attrs);
    }
}
