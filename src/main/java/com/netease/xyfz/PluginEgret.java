/*
 * Plugin that owns the game's WebView and the two-way bridge between the page and native code.
 * onCreate reads the game URL and sets up the resource cache. initLauncher builds the WebView,
 * installs the JS bridge and the client, and starts loading. onStart connects the cache to Orbit
 * downloads, and onDestroy tears the WebView down. Page requests pass through GameClient, which
 * hands them to the cache when it is enabled and turns main-frame load errors into a retry-or-exit
 * dialog. Pause and resume are forwarded to the WebView and reported to the page as visibility
 * changes.
 */
package com.netease.xyfz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;

import ren.yale.android.cachewebviewlib.Cache;

/**
 * Hosts the H5 game in a WebView inside the root layout.
 * JS -> native: the page calls Dhh5Native.JSCall(name, argsJsonArrayText), which goes to
 * Efunction.JSCall and returns its String.
 * Native -> JS: sendToJS(event, json) calls window.onNativeMessage(event, json) on the UI thread.
 * The game URL is the application meta-data "game_url". Resource requests go through the
 * resource Cache while the KV "useCustomCache" is on, fetched through PluginOrbit when it is
 * enabled.
 */
public class PluginEgret implements IPlugin {
    private static final String TAG = "PluginEgret";
    public static final String JS_BRIDGE = "Dhh5Native";
    public static final String JS_RECEIVER = "onNativeMessage";
    /**
     * 512 * 1024 * 1024 = 536870912 bytes; the L suffix makes the product long from the first
     * factor.
     */
    private static final long DEFAULT_CACHE_SIZE = 512L * 1024 * 1024;
    /**
     * Each Orbit download requested by the cache waits up to 30000 ms, that is 30 seconds.
     */
    private static final int ORBIT_TIMEOUT_MS = 30000;

    /** While the splash is up a page load failure is told to the player (cleared by switchToEgret). */
    public boolean need_alert = true;
    /** The activity is in the background. */
    public boolean hidden = false;
    public String gameurl = "";
    /**
     * This default is used until onCreate replaces it with the device's value.
     */
    public float deviceRefreshRate = 60;

    private Activity activity;
    private WebView webView;
    private Cache cache;
    /**
     * Read once in onCreate; shouldInterceptRequest checks only this copy.
     */
    private boolean useCache;
    /**
     * The WebView's own user agent, kept so that sendSdkUdid can append the id to it without
     * stacking suffixes.
     */
    private String baseUserAgent;
    /**
     * Kept so that a second failure while the dialog is visible does not open another one.
     */
    private AlertDialog loadFailAlert;

    @Override
    public String getName() {
        return "Egret";
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        deviceRefreshRate = Utils.getDeviceRefreshRate(activity);
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // Missing meta-data leaves gameurl empty, and initLauncher then loads nothing.
                gameurl = info.metaData.getString("game_url", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Cached resources live in rescache under the app's cache directory.
        cache = new Cache(new File(activity.getCacheDir(), "rescache"), DEFAULT_CACHE_SIZE);
        useCache = Utils.isSettingEnableCustomCache(true);
    }

    /** Puts the game's WebView into root and loads the game. */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void initLauncher(FrameLayout root) {
        // Must run after onCreate, because it uses the activity and gameurl set there.
        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Lets game audio start without a tap on the page.
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setAllowFileAccess(true);
        // Captured before any change, so sendSdkUdid always builds on the WebView's own value.
        baseUserAgent = settings.getUserAgentString();
        // Exposed to the page as window.Dhh5Native; only JsBridge methods marked
        // @JavascriptInterface can be called.
        webView.addJavascriptInterface(new JsBridge(), JS_BRIDGE);
        webView.setWebViewClient(new GameClient());
        // Index 0 places the WebView beneath the other children of root, so views added there draw
        // on top of the game.
        root.addView(webView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (!gameurl.isEmpty()) {
            webView.loadUrl(gameurl);
        }
    }

    /** What the page sees as its native object. */
    public class JsBridge {
        @JavascriptInterface
        public String JSCall(String name, String args) {
            JSONArray array;
            try {
                // Null or empty args become an empty array, so a call with no arguments does not
                // need "[]".
                array = args == null || args.isEmpty() ? new JSONArray() : new JSONArray(args);
            } catch (JSONException e) {
                Log.e(TAG, "JSCall " + name + ": args not a JSON array: " + args);
                // Malformed args give the page an empty string and never reach Efunction.
                return "";
            }
            return Efunction.getInstance().JSCall(name, array);
        }
    }

    private class GameClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Returning null lets the WebView fetch the request itself.
            if (!useCache) {
                return null;
            }
            return cache.intercept(request.getMethod(), request.getUrl().toString());
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame errors count as a failed game load. Failed images, scripts and other
            // subresources are ignored here.
            if (request.isForMainFrame()) {
                onLoadFailed(String.valueOf(error.getDescription()));
            }
        }
    }

    private void onLoadFailed(String reason) {
        Log.e(TAG, "game page not loaded: " + reason);
        // No dialog appears once the splash is gone (need_alert is false), while the activity is
        // finishing, or when one is already showing.
        if (!need_alert || activity.isFinishing() || (loadFailAlert != null && loadFailAlert.isShowing())) {
            return;
        }
        loadFailAlert = new AlertDialog.Builder(activity)
                .setMessage("网络连接失败，请检查网络后重试")
                .setCancelable(false)
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry reloads the current page, or loads gameurl if nothing was loaded.
                        refreshGame();
                    }
                })
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .create();
        loadFailAlert.show();
    }

    public void sendToJS(final String event, final String json) {
        Log.d(TAG, "sendToJS: " + event + " " + json);
        // Before onCreate there is no activity to post to, so the event is dropped.
        if (activity == null) {
            return;
        }
        // For example, sendToJS("nativeVisibleChange", "{\"hidden\":true}") runs
        // window.onNativeMessage &&
        // window.onNativeMessage("nativeVisibleChange","{\"hidden\":true}"). Quoting both strings
        // keeps quotes inside the JSON from breaking the script, and the guard skips pages that
        // have not defined the receiver.
        final String script = "window." + JS_RECEIVER + " && window." + JS_RECEIVER + "("
                + JSONObject.quote(event) + "," + JSONObject.quote(json) + ")";
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The WebView may not exist yet, or may already be destroyed, when this runs.
                if (webView != null) {
                    webView.evaluateJavascript(script, null);
                }
            }
        });
    }

    public void refreshGame() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView == null) {
                    return;
                }
                // When the first load produced no URL, reload would have nothing to repeat, so
                // gameurl is loaded instead.
                if (webView.getUrl() == null) {
                    webView.loadUrl(gameurl);
                } else {
                    webView.reload();
                }
            }
        });
    }

    public void refreshGameUrl(String url) {
        // Stored first, so that later refreshGame calls also use the new URL.
        gameurl = url;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.loadUrl(gameurl);
                }
            }
        });
    }

    public void setCacheMaxSize(long bytes) {
        cache.setMaxSize(bytes);
    }

    public void setNonCheckUrl(String[] urls) {
        cache.setNonCheckUrls(urls);
    }

    public void clearCache() {
        // The resource cache is cleared at once, and the WebView's own cache, disk files included
        // (true), is cleared afterwards on the UI thread.
        cache.clear();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.clearCache(true);
                }
            }
        });
    }

    public void removeCache(String url) {
        cache.remove(url);
    }

    public int getResCacheTotalRequestCount() {
        return cache.getTotalRequestCount();
    }

    public int getResCacheCacheRequestCount() {
        return cache.getCacheRequestCount();
    }

    /** Tags the game's requests with the SDK's device id (in the user agent). */
    public void sendSdkUdid(final String udid) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    // Always built from baseUserAgent, so repeated calls replace the suffix rather
                    // than appending another.
                    webView.getSettings().setUserAgentString(baseUserAgent + " sdkudid/" + udid);
                }
            }
        });
    }

    private void sendVisible() {
        try {
            JSONObject visibleState = new JSONObject();
            visibleState.put("hidden", hidden);
            sendToJS("nativeVisibleChange", visibleState.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (webView != null) {
            webView.onResume();
        }
        // Only a return from the background is reported, so a resume with no pause before it sends
        // nothing.
        if (hidden) {
            hidden = false;
            sendVisible();
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (webView != null) {
            webView.onPause();
        }
        hidden = true;
        // Every pause reports hidden, even when the page was already told so.
        sendVisible();
    }

    @Override
    public void onStart(Activity activity) {
        // The activity must be a Dhh5Client; without an Orbit plugin no fetcher is installed.
        final PluginOrbit orbit = (PluginOrbit) ((Dhh5Client) activity).getPlugin("Orbit");
        if (orbit == null) {
            return;
        }
        // Set on every start, replacing the fetcher set before.
        cache.setFetcher(new Cache.Fetcher() {
            @Override
            public void fetch(String url, final Result result) {
                // Checked on each request, so Orbit can be turned on or off while the game runs;
                // done(null) reports that Orbit supplied no stream.
                if (!orbit.enabled()) {
                    result.done(null);
                    return;
                }
                orbit.download(url, new PluginOrbit.OrbitFinishCallback() {
                    @Override
                    public void call(InputStream stream) {
                        result.done(stream);
                    }
                }, ORBIT_TIMEOUT_MS);
            }
        });
    }

    @Override
    public void onDestroy(Activity activity) {
        if (webView != null) {
            // The bridge and the view are detached before destroy, and the field is cleared so
            // that runnables already posted, which check for null, skip it.
            webView.removeJavascriptInterface(JS_BRIDGE);
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBackPressed(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }
}
