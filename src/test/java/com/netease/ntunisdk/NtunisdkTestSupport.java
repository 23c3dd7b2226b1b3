/*
 * Drives the launcher activity as the game page would, for tests in this package. The constructor
 * starts the `Client` activity, drains the main looper and finds the JS interface that
 * `PluginEgret` put on the first `WebView` in the window. Tests then call `js()` to invoke
 * `JSCall` on that interface. They read answers back from the plugin's log lines, through
 * `sentToJS()` and `sent()`. Each step ends by idling the main looper, so work the bridge posted
 * to the UI thread has run before a test checks it.
 */
package com.netease.ntunisdk;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.netease.xyfz.Client;
import com.netease.xyfz.PluginEgret;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app's launcher activity and plays the game page: JS commands in, sendToJS events out. */
final class NtunisdkTestSupport {
    final Client activity;
    /**
     * Held as a plain `Object` and reached by reflection, so the helper depends on no named bridge
     * type, only on a public `JSCall(String, String)` method.
     */
    private final Object bridge;

    NtunisdkTestSupport() {
        activity = Robolectric.buildActivity(Client.class).setup().get();
        // The page and its JS interface are set up by work posted during `setup()`, so the looper
        // is drained before the `WebView` is searched.
        idle();
        bridge = shadowOf(findWebView(activity.getWindow().getDecorView())).getJavascriptInterface(PluginEgret.JS_BRIDGE);
    }

    /** Calls the JS bridge as the game page does: JSCall(name, jsonArrayText). */
    void js(String name, String jsonArray) throws Exception {
        Method jsCall = bridge.getClass().getMethod("JSCall", String.class, String.class);
        jsCall.invoke(bridge, name, jsonArray);
        // The bridge may hand its work to the UI thread, so the looper is drained before the call
        // returns and the test checks results.
        idle();
    }

    /** The events sent to JS so far, as "event json". */
    static List<String> sentToJS() {
        List<String> out = new ArrayList<>();
        // Events are read from the log lines the plugin writes under the tag `PluginEgret`, so
        // this sees only what was logged with the exact prefix `sendToJS: `.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PluginEgret")) {
            if (item.msg.startsWith("sendToJS: ")) {
                out.add(item.msg.substring("sendToJS: ".length()));
            }
        }
        return out;
    }

    /** The JSON of the first event sent to JS whose text contains the marker, or null. */
    static String sent(String event, String marker) {
        for (String line : sentToJS()) {
            // The trailing space stops one event name from matching a longer one that starts with
            // it. For `"extendFuncResult {\"methodId\":\"x\"}"` with event `extendFuncResult`, the
            // returned text is `{"methodId":"x"}`.
            if (line.startsWith(event + " ") && line.contains(marker)) {
                return line.substring(event.length() + 1);
            }
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (server answers arrive from worker threads). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Waits at most 200 rounds of 25 ms, about 5 s, and then returns even if the condition
        // still fails, so the caller's assertion must catch the timeout.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    /**
     * Depth-first search that returns the first `WebView` found, or null when the tree has none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
