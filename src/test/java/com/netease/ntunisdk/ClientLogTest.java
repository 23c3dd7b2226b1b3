/*
 * Checks that merely constructing NtunisdkTestSupport starts the client logging, which uploads an
 * install event to the log server played by SdkLibsRoutes on a local StubServer. uploaded scans
 * every event the stub received and returns the first one whose header step matches. The test
 * polls it until the install event appears.
 */
package com.netease.ntunisdk;

import com.netease.mcount.core.UploadScheduler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.SdkLibsRoutes;
import stubserver.StubServer;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * From the app's start, the main channel's client log (its header) and mpay's analytics agent
 * take the first-run install log and upload it to the log server.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientLogTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // reset clears events kept from earlier tests before the routes are installed again.
        SdkLibsRoutes.reset();
        SdkLibsRoutes.install(server);
        // an upload an earlier test in this JVM scheduled holds that test's context; this start schedules its own
        Field instances = UploadScheduler.class.getDeclaredField("instances");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static JSONObject uploaded(String step) throws Exception {
        for (JSONObject event : SdkLibsRoutes.uploadedEvents()) {
            JSONObject header = event.optJSONObject("header");
            if (header != null && step.equals(header.optString("step"))) {
                return event;
            }
        }
        return null;
    }

    @Test
    public void firstStartUploadsTheInstallLog() throws Exception {
        new NtunisdkTestSupport();

        // the agent uploads what it holds UploadScheduler.UPLOAD_DELAY_SEC after it has its server config
        for (int i = 0; i < 240 && uploaded("install") == null; i++) {
            Thread.sleep(250);
        }
        JSONObject header = uploaded("install").getJSONObject("header");
        assertEquals("g123", header.getString("gameid"));
        assertEquals("netease", header.getString("channel"));
        assertFalse(header.getString("transid").isEmpty());
    }
}
