/*
 * A process-wide singleton that returns the loading delay and two tuning values. The delay depends
 * only on HttpClient.isHighSpeedNetwork, not on the context or url passed in.
 */
package epay.monitor;

import android.content.Context;

import com.netease.epay.sdk.base.network.HttpClient;

/**
 * How long a request may run before the loading dialog shows: on a network seen to be fast, a
 * short request finishes before the dialog would flash.
 */
public class LoadingDelayManager {
    private static final LoadingDelayManager INSTANCE = new LoadingDelayManager();
    private static final long FAST_NETWORK_DELAY_MILLIS = 500;
    private static final int SAMPLE_COUNT = 5;
    /** bytes per millisecond */
    private static final long SPEED_THRESHOLD = 50;

    public static LoadingDelayManager getInstance() {
        return INSTANCE;
    }

    public long getDelayMillis(Context context, String url) {
        // For example, a fast network gives 500 ms before the dialog, while any other network
        // gives 0.
        return HttpClient.isHighSpeedNetwork() ? FAST_NETWORK_DELAY_MILLIS : 0;
    }

    /** How many recent requests must all be fast for the network to count as fast. */
    public int getSampleCount() {
        return SAMPLE_COUNT;
    }

    public long getSpeedThreshold() {
        return SPEED_THRESHOLD;
    }
}
