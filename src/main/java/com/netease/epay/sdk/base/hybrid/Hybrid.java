/*
 * Keeps one static command table shared by every bridge instance: addHandlerType fills it, has and
 * checkValidity read it, and createHandlerByCommand builds a fresh handler from it for each call.
 * Subclasses decide how callbacks are built and how the bridge is put into a page. A command must
 * be registered before a page calls it, or the call is reported as NOT_SUPPORT.
 */
package com.netease.epay.sdk.base.hybrid;

import android.webkit.JsPromptResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import com.netease.epay.sdk.base.qconfig.HybridConfig;
import com.netease.epay.sdk.base.util.ExceptionUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The JS bridge of the SDK's web pages: the commands pages may call, each handled by a new
 * handler of the class registered for it.
 */
public abstract class Hybrid {
    /** The command is known and its handler could be made. */
    public static final int VALID = 0;
    /** No handler is registered for the command. */
    public static final int NOT_SUPPORT = 1;
    /** The call carries no command. */
    public static final int INVALID = 2;

    /**
     * A concurrent map, so commands may be registered while pages call; registering a command
     * again replaces its class.
     */
    private static final Map<String, Class<? extends HybridHandler>> HANDLERS = new ConcurrentHashMap<>();
    /**
     * Queried once per bridge, when the instance is made.
     */
    protected HybridConfig hybridConfig = HybridConfig.query();

    public static void addHandlerType(String command, Class<? extends HybridHandler> clazz) {
        if (command != null && clazz != null) {
            HANDLERS.put(command, clazz);
        }
    }

    /** Whether pages can call the command. */
    public static boolean has(String command) {
        return command != null && HANDLERS.containsKey(command);
    }

    /** The page's history as a JSON list of URLs (oldest first). */
    public static JSONArray getBackForwardList(WebView webView) {
        JSONArray urls = new JSONArray();
        if (webView == null) {
            return urls;
        }
        // copyBackForwardList returns a snapshot, so indexes stay valid even if the page navigates
        // meanwhile.
        WebBackForwardList list = webView.copyBackForwardList();
        for (int i = 0; i < list.getSize(); i++) {
            urls.put(list.getItemAtIndex(i).getUrl());
        }
        return urls;
    }

    public int checkValidity(JSONObject envelope) {
        // optString with a null fallback gives null for a missing command; a null envelope or a
        // missing or empty command yields INVALID, while a command nobody registered yields
        // NOT_SUPPORT.
        String command = envelope == null ? null : envelope.optString("command", null);
        if (command == null || command.isEmpty()) {
            return INVALID;
        }
        return has(command) ? VALID : NOT_SUPPORT;
    }

    public HybridHandler createHandlerByCommand(String command) {
        Class<? extends HybridHandler> clazz = HANDLERS.get(command);
        if (clazz == null) {
            return null;
        }
        try {
            // Uses the no-argument constructor, so each handler class needs an accessible one; a
            // failure here is logged as EP01F8 and yields null, the same as an unknown command.
            return clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP01F8");
            return null;
        }
    }

    public abstract JsCallback generateCallback(WebView wv, String callbackId, JsPromptResult result, Hybrid hybrid, HybridHandler handler);

    /** Makes the bridge available to the page (version: the page's bridge version, negative before load). */
    public abstract void initJSBridge(WebView wv, int version);
}
