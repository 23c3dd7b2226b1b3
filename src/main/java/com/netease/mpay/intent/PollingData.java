/*
 * Base for Intent data that carries a polling interval and timeout as longs. The subclasses here
 * pass both values up through either constructor and call super.fillBundle so they are written
 * under POLLING_INTERVAL and POLLING_TIMEOUT.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

public abstract class PollingData extends IntentData {
    public long pollingInterval;
    public long pollingTimeout;

    public PollingData(CommonData data, long pollingInterval, long pollingTimeout) {
        super(data);
        this.pollingInterval = pollingInterval;
        this.pollingTimeout = pollingTimeout;
    }

    public PollingData(Intent intent) {
        super(intent);
        pollingInterval = getLong(intent, IntentExtraKey.POLLING_INTERVAL);
        pollingTimeout = getLong(intent, IntentExtraKey.POLLING_TIMEOUT);
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        putLong(bundle, IntentExtraKey.POLLING_INTERVAL, pollingInterval);
        putLong(bundle, IntentExtraKey.POLLING_TIMEOUT, pollingTimeout);
    }
}
