/*
 * Wraps a launched Client activity as the game page sees it. Each start clears Robolectric's log,
 * resets the SDK's process-wide state and click throttle, then sets up Client and idles the main
 * looper. js calls the object registered on the WebView's JavaScript bridge by reflection. Events
 * come back as "sendToJS: " lines logged under the PluginEgret tag: pull moves new lines into
 * events, and logsSeen records how far the log has been read. Because js drops the events gathered
 * before it, sent and event only ever see what followed the last js call.
 */
package com.netease.xyfz;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** The launched app as the game page sees it: JS calls through the WebView's bridge, events back through sendToJS. */
final class Game {
    final ActivityController<Client> controller;
    final Client client;
    /**
     * Index of the first PluginEgret log entry not yet read; it starts at 0 because the
     * constructor clears the log.
     */
    private int logsSeen;

    private Game() {
        ShadowLog.clear();
        // The SDK's click throttle keeps its last click time in a static field, which outlives a test while
        // Robolectric's clock starts over: a time from an earlier test would drop this test's clicks.
        try {
            java.lang.reflect.Field last = com.netease.mpay.widget.ThrottledClickListener.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            // A time far in the past lets the first click through. Halving keeps now minus last
            // from overflowing: with now 0, 0 - Long.MIN_VALUE wraps to a negative value, while 0
            // - Long.MIN_VALUE / 2 is 2^62.
            last.setLong(null, Long.MIN_VALUE / 2);
            forgetSdkState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // setup() runs the activity through create, start, resume and making it visible, so the
        // WebView and its bridge exist before any js call.
        controller = Robolectric.buildActivity(Client.class).setup();
        client = controller.get();
        idle();
    }

    /**
     * The SDK's singletons outlive a test (one process) while the app's stored data and Robolectric's clock start
     * anew: its session cache, the times of its last calls (a one-second throttle), its once-a-process
     * application setup and the pay confirmation's event queue are dropped so each test starts clean.
     */
    static void forgetSdkState() throws Exception {
        com.netease.mpay.AuthManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).reset();
        java.lang.reflect.Field calls = com.netease.mpay.MpayManager.class.getDeclaredField("lastCallTimes");
        calls.setAccessible(true);
        ((java.util.Map<?, ?>) calls.get(com.netease.mpay.MpayManager.getInstance())).clear();
        java.lang.reflect.Field appInit = com.netease.mpay.AppInitializer.class.getDeclaredField("initialized");
        appInit.setAccessible(true);
        appInit.setBoolean(null, false);
        com.netease.mpay.widget.AccountStatusChecker.setStatusList(null);
        com.netease.payconfirm.ConfirmApiTest.forgetEvents();
        com.netease.epay.sdk.base.core.CoreData.lastActionTime = 0; // epay's 6 s throttle of its entry calls
    }

    /** The SDK's requests run on worker threads; their results come back on the main looper: rounds of 50 ms. */
    static void settle(int rounds) throws InterruptedException {
        // Sleeping lets worker threads run in real time while idle runs what they posted;
        // settle(10) waits about 0.5 s.
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Lets the main looper run until done holds, for up to 5 s. */
    static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // 250 rounds of 20 ms give the 5 s limit. It returns without failing when time runs out,
        // so the caller's assertions must catch that.
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /** A user's tap: the SDK drops a tap within a second of the last one, so the clock moves on first. */
    static void tap(View v) {
        // 1100 ms moves Robolectric's clock past the one-second throttle before the click.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        v.performClick();
    }

    static Game start() {
        return new Game();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    WebView webView() {
        return find(client.getWindow().getDecorView());
    }

    /**
     * Depth-first search returning the first WebView found, or null when the tree holds none.
     */
    static WebView find(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /** What the page does: Dhh5Native.JSCall(name, argsJsonArrayText). */
    String js(String name, String args) throws Exception {
        // Pulling before clearing consumes the older log lines too, so they can never reappear as
        // events of this call.
        pull();
        events.clear();
        // JSCall is reached by reflection on whatever object is registered under
        // PluginEgret.JS_BRIDGE, just as the page's JavaScript calls it.
        Object bridge = shadowOf(webView()).getJavascriptInterface(PluginEgret.JS_BRIDGE);
        Method m = bridge.getClass().getMethod("JSCall", String.class, String.class);
        String ret = (String) m.invoke(bridge, name, args);
        // Runs what the call posted to the main looper, so events it sends are logged before js
        // returns.
        idle();
        return ret;
    }

    private final List<String> events = new ArrayList<>();

    private void pull() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PluginEgret");
        for (int i = logsSeen; i < logs.size(); i++) {
            if (logs.get(i).msg.startsWith("sendToJS: ")) {
                events.add(logs.get(i).msg.substring("sendToJS: ".length()));
            }
        }
        logsSeen = logs.size();
    }

    /** Events sent to JS since the last JS call, as "event json". */
    List<String> sent() {
        pull();
        // A copy, so later pulls do not change a list the caller holds.
        return new ArrayList<>(events);
    }

    /** The JSON of the last event of that name sent since the last JS call, or null. */
    JSONObject event(String name) throws Exception {
        JSONObject found = null;
        for (String s : sent()) {
            // Matching the name plus a space avoids matching a longer event name that begins the
            // same way; a later match replaces an earlier one.
            if (s.startsWith(name + " ")) {
                found = new JSONObject(s.substring(name.length() + 1));
            }
        }
        return found;
    }
}
