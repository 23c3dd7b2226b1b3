/*
 * Lets an activity steer click reports: ClickTracker takes its page name and properties, while
 * ActivityLifecycleTracker matches its appKey and libTag to an agent and checks isIgnored and
 * forceReset on each resume.
 */
package com.netease.mcount.listener;

import android.content.Context;

import java.util.Map;

/**
 * An Activity that tells the tracker how to report it: which agent (appKey + libTag), its page
 * name and properties, whether it is ignored, and whether its views are hooked again on every
 * resume.
 */
public interface ITrackerHelper {
    boolean forceReset();

    String getAppKey();

    String getLibTag();

    String getTrackName(Context context);

    Map<String, Object> getTrackProperties(Context context);

    boolean isIgnored();
}
