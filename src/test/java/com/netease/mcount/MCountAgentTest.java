/*
 * Each test gets a new app key from the static counter, binds a new Handle to ClientLogAgent, then
 * initialises the agent for that key and waits until AppConfig2 for the key is ready. Events and
 * client logs are then logged and uploaded, either with uploadLog or on their own once a batch
 * fills. The assertions read what the stub routes recorded, polled through await. The stub server
 * is shared by the class, so per-test isolation comes from SdkLibsRoutes.reset and the unused key
 * rather than a fresh server.
 */
package com.netease.mcount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;

import com.netease.mcount.clientlog.ClientLogHandle;
import com.netease.mcount.core.AppConfig2;
import com.netease.mcount.core.LogUploader;
import com.netease.mcount.listener.ITrackerHelper;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.SdkLibsRoutes;
import stubserver.StubServer;

/** Tracked events and client logs are stored, then uploaded to the log server. */
@RunWith(RobolectricTestRunner.class)
public class MCountAgentTest {
    /**
     * Started once before the first test and stopped after the last, so recorded uploads from
     * earlier tests must be cleared in setUp.
     */
    private static StubServer server;
    /**
     * Incremented in setUp, so the tests ask getInstance and AppConfig2 for key1, key2 and so on,
     * a key no earlier test used.
     */
    private static int keys;

    private Application app;
    private MCountAgent agent;
    private String appKey;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
        // Routes are installed once; between tests only their recorded state is cleared by reset.
        SdkLibsRoutes.install(server);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The handle the host SDK installs: its channel and transaction ids go into every header. */
    static class Handle implements ClientLogHandle {
        /**
         * Starts empty and becomes "uni-" plus the running count on each startUniTransaction, so
         * the first call on a new Handle gives "uni-1", as the first test asserts.
         */
        String uniTransactionId = "";
        int transactions;

        public boolean isEnabled() {
            return true;
        }

        /**
         * Every property lookup falls back to the caller's default.
         */
        public String getPropStr(String key, String defValue) {
            return defValue;
        }

        public String getTransId() {
            return "trans-1";
        }

        public String getUniTransactionId() {
            return uniTransactionId;
        }

        public void startUniTransaction() {
            uniTransactionId = "uni-" + (++transactions);
        }

        /**
         * Adds the fixed channel to the info; the first test's step header starts with this
         * channel value.
         */
        public JSONObject wrapClientLogInfo(String info) {
            try {
                // Null or empty info starts from an empty object; text that is not valid JSON goes
                // to the catch and returns an empty object without the channel.
                JSONObject json = info == null || info.isEmpty() ? new JSONObject() : new JSONObject(info);
                json.put("channel", "netease");
                return json;
            } catch (Exception e) {
                return new JSONObject();
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        // Clears recorded uploads, attempt and request counters and the refuse flag left by the
        // previous test.
        SdkLibsRoutes.reset();
        app = RuntimeEnvironment.getApplication();
        // A new Handle each time, so its transaction counter starts again at zero.
        ClientLogAgent.getInst().init(new Handle());
        appKey = "key" + (++keys);
        agent = MCountAgent.getInstance(appKey, "mpay");
        agent.markMainInst();
        agent.init(app, 0, "mcount_mpay.json");
        // Polled rather than checked once, so every test starts logging against a loaded config
        // for its own key.
        await(() -> AppConfig2.getInstance(appKey, "mpay").isReady(app));
    }

    /**
     * Up to 500 rounds of 10 ms sleep plus a main-looper drain, about five seconds, so background
     * upload threads can finish and anything they post to the main thread runs; the final assert
     * fails the test if the condition never held.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Robolectric's main looper is paused, so tasks posted to it run only when it is idled
            // here.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    @Test
    public void eventsAndClientLogsReachTheServer() throws Exception {
        // Started before startTransaction and logging, so the event header carries "uni-1".
        ClientLogAgent.getInst().startUniTransaction();
        agent.startTransaction(app);
        HashMap<String, Object> props = new HashMap<>();
        props.put("page_name", "login");
        agent.logEvent(app, "page", props);
        Map<String, Object> log = new HashMap<>();
        log.put("step", "channel_login_flow");
        log.put("raw_info", new JSONObject().put("key", "login_done").put("segmentation", new JSONObject().put("ok", 1)));
        ClientLogAgent.getInst().saveClientLog(app, log);
        // Sends both the tracked event and the saved client log; the test then expects them in
        // that order.
        agent.uploadLog(app);

        await(() -> SdkLibsRoutes.uploadedEvents().size() == 2);
        List<JSONObject> events = SdkLibsRoutes.uploadedEvents();
        JSONObject page = events.get(0);
        assertEquals("page", page.getString("key"));
        // Traced from the inputs: the handle's channel, the event key "page" and the page_name
        // property "login", joined by dashes.
        assertEquals("netease-page-login", page.getJSONObject("header").getString("step"));
        assertEquals("uni-1", page.getJSONObject("header").getString("uni_transaction_id"));
        String txId = page.getJSONObject("segmentation").getString("transaction_id");
        // The suffix marks the first transaction started on this agent.
        assertTrue(txId, txId.endsWith("_1"));
        JSONObject clientLog = events.get(1);
        assertEquals("login_done", clientLog.getString("key"));
        assertEquals(1, clientLog.getJSONObject("segmentation").getInt("ok"));
        // The client log's header has a source field present but empty.
        assertEquals("", clientLog.getJSONObject("header").getString("source"));
    }

    @Test
    public void queueUploadsInBatchesAndKeepsWhatTheServerRefuses() throws Exception {
        // No uploadLog here: reaching 20 uploaded events shows a full batch is sent by logging
        // alone.
        for (int i = 0; i < 20; i++) agent.logEvent(app, "e" + i);
        await(() -> SdkLibsRoutes.uploadedEvents().size() == 20); // a full batch goes at once
        // Twenty-five more events, sent with an explicit upload.
        for (int i = 20; i < 45; i++) agent.logEvent(app, "e" + i);
        agent.uploadLog(app);
        await(() -> SdkLibsRoutes.uploadedEvents().size() == 45);
        // 45 events in 3 requests traces to batches of 20, 20 and 5, so no request carries more
        // than 20.
        assertEquals(3, SdkLibsRoutes.uploadRequests());
        // First and last keys show order is kept across batches.
        assertEquals("e0", SdkLibsRoutes.uploadedEvents().get(0).getString("key"));
        assertEquals("e44", SdkLibsRoutes.uploadedEvents().get(44).getString("key"));

        // While the stub refuses, the three late events are tried once (the attempt count goes
        // from the three earlier requests to 4) and stay stored as pending.
        SdkLibsRoutes.refuseUploads(true);
        for (int i = 0; i < 3; i++) agent.logEvent(app, "late" + i);
        agent.uploadLog(app);
        await(() -> SdkLibsRoutes.uploadAttempts() == 4);
        assertEquals(3, LogUploader.pendingCount(app, appKey, "mpay"));

        // With refusals off, the kept three go out: 45 + 3 = 48 uploaded and nothing pending.
        SdkLibsRoutes.refuseUploads(false);
        agent.uploadLog(app);
        await(() -> SdkLibsRoutes.uploadedEvents().size() == 48);
        assertEquals(0, LogUploader.pendingCount(app, appKey, "mpay"));
    }

    @Test
    public void eventWithoutChannelIsDropped() throws Exception {
        // With no handle bound, "lost" is not sent later; restoring the handle before "kept" means
        // only one event reaches the server.
        ClientLogAgent.getInst().init(null);
        agent.logEvent(app, "lost");
        ClientLogAgent.getInst().init(new Handle());
        agent.logEvent(app, "kept");
        agent.uploadLog(app);
        await(() -> SdkLibsRoutes.uploadedEvents().size() == 1);
        assertEquals("kept", SdkLibsRoutes.uploadedEvents().get(0).getString("key"));
    }

    /**
     * Serves as both the tracked activity and its own tracker helper; its only view is a button
     * with android.R.id.button1, whose id name comes back as button_name.
     */
    public static class TrackedActivity extends Activity implements ITrackerHelper {
        /**
         * Set by the test after create and before registerActivityTracker, so the tracker sees the
         * per-test key.
         */
        String appKey;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Button button = new Button(this);
            button.setId(android.R.id.button1);
            setContentView(button);
        }

        public boolean forceReset() {
            return false;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getLibTag() {
            return "mpay";
        }

        public String getTrackName(Context context) {
            return "pay_page";
        }

        /**
         * This property shows up in the click event's segmentation.
         */
        public Map<String, Object> getTrackProperties(Context context) {
            return Collections.singletonMap("order", "o1");
        }

        public boolean isIgnored() {
            return false;
        }
    }

    @Test
    public void clickOnATrackedActivitysViewIsLogged() throws Exception {
        // Created first so the button exists; tracking is registered before start, resume and
        // visible.
        ActivityController<TrackedActivity> controller = Robolectric.buildActivity(TrackedActivity.class).create();
        TrackedActivity activity = controller.get();
        activity.appKey = appKey;
        agent.registerActivityTracker(activity, activity);
        controller.start().resume().visible();

        activity.findViewById(android.R.id.button1).performClick();
        agent.uploadLog(app);
        await(() -> SdkLibsRoutes.uploadedEvents().size() == 1);
        JSONObject click = SdkLibsRoutes.uploadedEvents().get(0);
        // Built from the channel, the event key "click" and getTrackName's "pay_page".
        assertEquals("netease-click-pay_page", click.getJSONObject("header").getString("step"));
        assertEquals("button1", click.getJSONObject("segmentation").getString("button_name"));
        assertEquals("o1", click.getJSONObject("segmentation").getString("order"));
    }
}
