/*
 * Checks that once the game's JS has called useOrbit, an intercepted resource request is answered
 * with the stub server's exact bytes, and that the file was fetched through the orbit route. The
 * stub server starts and OrbitRoutes is installed before Game.start. The server records every
 * request it gets, so the test can count how often the file was asked for and see whether the
 * orbit route handled it.
 */
package com.netease.xyfz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.OrbitRoutes;
import stubserver.StubServer;

/** From the app: JS useOrbit, then a game resource request that PluginEgret hands to PluginOrbit.download. */
@RunWith(RobolectricTestRunner.class)
public class PluginOrbitTest {
    @Test
    public void resourceComesThroughOrbit() throws Exception {
        StubServer server = StubServer.start();
        OrbitRoutes.install(server);
        Game game = Game.start();
        game.js("useOrbit", "[1,\"8\"]");

        final String url = OrbitRoutes.fileUrl(server, "4096_atlas.png");
        WebView webView = game.webView();
        // shouldInterceptRequest is called directly on the shadow's client, so the game's
        // interception runs synchronously without loading a page; a null return would hand the
        // request back to the WebView, which assertNotNull rules out.
        WebResourceResponse response = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, get(url));
        assertNotNull(response);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = response.getData()) {
            byte[] buf = new byte[8192];
            // Reads chunks of up to 8192 bytes until read returns -1 (or 0), appending each one,
            // so the whole body is compared below.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        assertArrayEquals(OrbitRoutes.content("4096_atlas.png"), out.toByteArray());
        // fetched once, by the downloader (no plain HTTP fallback)
        int fetched = 0;
        // Each request entry starts with the file name followed by a space; the trailing space
        // keeps a longer name that shares the prefix from being counted.
        for (String request : OrbitRoutes.requests()) if (request.startsWith("4096_atlas.png ")) fetched++;
        assertEquals(1, fetched);
        assertTrue(OrbitRoutes.orbitRequests().contains("4096_atlas.png"));
        server.stop();
    }

    /**
     * A minimal sub-resource GET with no headers, no redirect and no gesture; only the URL varies
     * between calls.
     */
    private static WebResourceRequest get(final String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return false;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
