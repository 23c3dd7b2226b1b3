/*
 * Checks how WebViewEx turns page prompts into listener calls. register attaches a recording proxy
 * listener and a Config that white-lists one host, then returns the chrome client WebViewEx
 * installed. prompt feeds that client an onJsPrompt whose message is the bridge prefix plus a JSON
 * call, and returns the value the result was confirmed with. Every listener invocation lands in
 * the shared calls list, so the tests check both the prompt answers and which calls got through.
 */
package com.netease.mpay.widget.webview.js;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** A page's JS bridge calls reach the WebViewEx listener, only from white-listed hosts. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    /**
     * Shared by the proxy listener and the assertions; JUnit creates a new test instance per test
     * method, so the list starts empty in each test.
     */
    private final List<String> calls = new ArrayList<String>();

    private WebChromeClient register(WebViewEx webView, Activity activity) {
        WebViewExListener listener = (WebViewExListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{WebViewExListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    // Listener methods that return a primitive boolean cannot take null, which
                    // unboxing would reject, so they answer false; all other methods get null.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        ArrayList<String> whiteList = new ArrayList<String>();
        whiteList.add("pay.test");
        // The white list holds only the bare host; the URLs in the test probe which hosts it
        // admits.
        webView.regist(activity, new Config(1, "a5.7.1", "", "games").enableUploadFile(1080).setWhiteList(whiteList), listener);
        return webView.getWebChromeClient();
    }

    private static String prompt(WebChromeClient client, WebViewEx view, String url, String call) {
        // A one-slot array lets the anonymous result hand the confirmed value back; the slot stays
        // null if confirm is never called.
        final String[] answer = new String[1];
        JsPromptResult result = new JsPromptResult(null) {
            @Override
            public void confirm(String value) {
                answer[0] = value;
            }
        };
        client.onJsPrompt(view, url, "mpay-js:" + call, "", result);
        return answer[0];
    }

    @Test
    public void bridgeCallsReachListenerFromWhiteListedHostsOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewEx webView = new WebViewEx(activity);
        WebChromeClient client = register(webView, activity);

        // A subdomain of the white-listed host and the host itself are both accepted, the prompt
        // answers "true", and their calls reach the listener.
        assertEquals("true", prompt(client, webView, "https://m.pay.test/p", "{\"method\":\"onPayFinished\",\"args\":[2]}"));
        assertEquals("true", prompt(client, webView, "https://pay.test/p", "{\"method\":\"onQrcodeLogin\",\"args\":[\"u1\",\"t1\"]}"));
        // An unknown method, and a host that merely ends in the same letters without being a
        // subdomain, answer "false" and add nothing to calls.
        assertEquals("false", prompt(client, webView, "https://pay.test/p", "{\"method\":\"noSuchCall\"}"));
        assertEquals("false", prompt(client, webView, "https://evilpay.test/p", "{\"method\":\"closeWindow\"}"));
        // Arguments are recorded as Arrays.toString renders them, hence [2] and [u1, t1].
        assertEquals(Arrays.asList("onPayFinished[2]", "onQrcodeLogin[u1, t1]"), calls);
    }

    @Test
    public void mainFrameLoadErrorReachesListenerOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewEx webView = new WebViewEx(activity);
        register(webView, activity);
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://pay.test/p"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };

        // The client WebViewEx set is fetched through the Robolectric shadow and called directly,
        // as a failed main-frame load would call it.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request, error);

        // Exactly one onReceivedError must be recorded for the single failure.
        assertEquals(1, calls.stream().filter(c -> c.startsWith("onReceivedError")).count());
    }
}
