/*
 * Exercises the game WebView's resource cache by calling its WebViewClient.shouldInterceptRequest
 * directly, then reads counters back through the JS bridge. setUp installs a /res/ route whose
 * reply length comes from the numeric prefix of the file name, or from ?n=, so a test can serve a
 * body that matches or contradicts the size in the name. counts() calls getResCacheRequestInfo and
 * reads the sendResCacheRequestInfo event, which carries totalCount and cacheCount. tearDown
 * restores Cache.setCheckSize(true), since that setting is class-wide and one test turns it off.
 */
package com.netease.xyfz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import ren.yale.android.cachewebviewlib.Cache;
import stubserver.StubServer;

/** The game page's resource requests: fetched once, then served from the cache while the size in the name holds. */
@RunWith(RobolectricTestRunner.class)
public class ResourceCacheTest {
    private StubServer server;
    private Game game;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Answers "/res/<size>_<name>" with the path's bytes repeated to ?n=<length> (default: the size).
        server.route("/res/", req -> {
            // The name is the last path segment, for example "12_main.js" for "/res/12_main.js".
            String name = req.path.substring(req.path.lastIndexOf('/') + 1);
            // Without ?n= the length is the number before the first underscore: "9_bad.js" gives
            // 9, but "9_bad.js?n=4" gives 4.
            int n = req.query.containsKey("n") ? Integer.parseInt(req.query.get("n"))
                    : Integer.parseInt(name.substring(0, name.indexOf('_')));
            return new StubServer.Reply(200, "application/javascript", body(req.path, n));
        });
        game = Game.start();
        client = shadowOf(game.webView()).getWebViewClient();
    }

    @After
    public void tearDown() {
        Cache.setCheckSize(true);
        server.stop();
    }

    /**
     * Repeats the path's bytes cyclically up to n, so the body is deterministic: "/res/12_main.js"
     * is 15 bytes, and n=12 yields its first 12, "/res/12_main".
     */
    private static byte[] body(String path, int n) {
        byte[] p = path.getBytes(StandardCharsets.UTF_8);
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = p[i % p.length];
        }
        return b;
    }

    private WebResourceResponse get(String url) {
        return client.shouldInterceptRequest(game.webView(), new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }

    private static byte[] read(WebResourceResponse r) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = r.getData()) {
            byte[] buf = new byte[64];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }

    private JSONObject counts() throws Exception {
        game.js("getResCacheRequestInfo", "[]");
        return game.event("sendResCacheRequestInfo");
    }

    @Test
    public void resourceIsFetchedOnceThenServedFromCache() throws Exception {
        String url = server.url() + "/res/12_main.js";
        assertArrayEquals(body("/res/12_main.js", 12), read(get(url)));
        // The same bytes are expected with ?v=2 appended, and the counts then expect two requests
        // but only one cached entry.
        assertArrayEquals(body("/res/12_main.js", 12), read(get(url + "?v=2")));
        JSONObject c = counts();
        assertEquals(2, c.getInt("totalCount"));
        assertEquals(1, c.getInt("cacheCount"));
        // After removeCache the next fetch goes back to the server, and cacheCount is still
        // expected to be 1.
        game.js("removeCache", "[\"" + url + "\"]");
        read(get(url));
        assertEquals(1, counts().getInt("cacheCount"));
        // A path outside /res/ is not intercepted, so the WebView would load it itself.
        assertNull(get(server.url() + "/index.html"));
    }

    @Test
    public void wrongSizeIsNotKeptUnlessTheCheckIsOffOrTheUrlIsExempt() throws Exception {
        // The name promises 9 bytes but the server sends 4, so the size check is what keeps this
        // body out of the cache.
        String url = server.url() + "/res/9_bad.js?n=4";
        assertEquals(4, read(get(url)).length);
        read(get(url));
        assertEquals(0, counts().getInt("cacheCount"));

        // Exempts URLs starting with this prefix from the size check; the reset to an empty list
        // below removes the exemption again.
        game.js("setNonCheckUrl", "[\"" + server.url() + "/res/9_\"]");
        read(get(url));
        read(get(url));
        assertEquals(1, counts().getInt("cacheCount"));

        game.js("setNonCheckUrl", "[]");
        game.js("clearCache", "[]");
        // Turns the size check off for every URL; this is the setting tearDown switches back on.
        game.js("downloadCheckSize", "[0]");
        read(get(url));
        read(get(url));
        assertEquals(2, counts().getInt("cacheCount"));
    }

    @Test
    public void maxSizeZeroKeepsNothing() throws Exception {
        String url = server.url() + "/res/12_a.js";
        read(get(url));
        read(get(url));
        assertEquals(1, counts().getInt("cacheCount"));
        // With a maximum size of 0, later fetches must not add entries, so the count stays at its
        // earlier 1.
        game.js("setCacheMaxSize", "[0]");
        read(get(url));
        read(get(url));
        assertEquals(1, counts().getInt("cacheCount"));
    }

    @Test
    public void gameReloadsAndMovesToANewUrl() throws Exception {
        game.js("refreshGame", "[]");
        assertEquals(1, shadowOf(game.webView()).getReloadInvocations());
        String url = server.url() + "/game/index.html?server=3&v=2";
        game.js("refreshGameUrl", "[\"" + url + "\"]");
        assertEquals(url, shadowOf(game.webView()).getLastLoadedUrl());
        game.js("getNativeSearch", "[]");
        // The search is expected without its leading '?'.
        assertEquals("server=3&v=2", game.event("setNativeSearch").getString("search"));
    }
}
