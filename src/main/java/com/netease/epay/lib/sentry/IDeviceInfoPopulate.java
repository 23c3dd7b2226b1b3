/*
 * A hook that writes device details into an event's contexts. The built-in singleton puts the
 * maker, brand and model under "device" and the OS name and Android release under "os", reading
 * the Build fields at every call.
 */
package com.netease.epay.lib.sentry;

import android.os.Build;

import java.util.HashMap;

/**
 * Fills the device context of every event.
 */
public interface IDeviceInfoPopulate {
    void populateDeviceContext(SentryBaseEvent.Contexts contexts);

    class AndroidDevicePopulate implements IDeviceInfoPopulate {
        public static final AndroidDevicePopulate INSTANCE = new AndroidDevicePopulate();

        @Override
        public void populateDeviceContext(SentryBaseEvent.Contexts contexts) {
            HashMap<String, Object> device = new HashMap<>();
            device.put("manufacturer", Build.MANUFACTURER);
            device.put("brand", Build.BRAND);
            device.put("model", Build.MODEL);
            contexts.put("device", device);
            HashMap<String, Object> os = new HashMap<>();
            os.put("name", "Android");
            os.put("version", Build.VERSION.RELEASE);
            contexts.put("os", os);
        }
    }
}
