/*
 * Opens web pages, surveys and the customer service view through the JS bridge and checks the
 * dialog that shows each one. Every test reads the latest dialog Robolectric recorded and the last
 * URL loaded by the `WebView` inside it. A page's result reaches the game as an `extendFuncResult`
 * event keyed by `methodId`, and `resultCode()` reads that. The tests pin down when the result is
 * sent. Nothing is sent while the page is open; code 0 goes out when it closes or is replaced, and
 * -1 when no URL was given. A new page closes the one already open, while the customer service
 * view ignores `ntCloseWebView`.
 */
package com.netease.ntunisdk;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.netease.ntunisdk.base.view.WebViewDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game opens a web page, a survey and the customer service over the game; the page shows
 * the url it was given, and its closing comes back to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private NtunisdkTestSupport app;

    @Before
    public void setUp() {
        // A fresh activity per test, so no page from an earlier test is the latest dialog.
        app = new NtunisdkTestSupport();
    }

    /**
     * Depth-first search for the first view of the given type, or null.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Dialog page() {
        return ShadowDialog.getLatestDialog();
    }

    private static String loadedUrl() {
        // Reads the URL from the `WebView` of the most recent dialog, so it only makes sense after
        // a page was opened.
        return shadowOf(find(page().getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
    }

    private static int resultCode(String methodId) throws Exception {
        // The marker `"methodId":"<id>"` selects the result of one call, and its `result.code` is
        // returned.
        String sent = NtunisdkTestSupport.sent("extendFuncResult", "\"methodId\":\"" + methodId + "\"");
        return new JSONObject(sent).getJSONObject("result").getInt("code");
    }

    @Test
    public void webViewShowsTheUrlAndTheGameClosesIt() throws Exception {
        app.js("ntOpenWebView", "[{\"url\":\"http://127.0.0.1/notice/1\"}]");

        assertTrue(page().isShowing());
        assertEquals("http://127.0.0.1/notice/1", loadedUrl());
        // No result is sent while the page stays open; it only comes once the page closes.
        assertNull(NtunisdkTestSupport.sent("extendFuncResult", "ntOpenWebView"));

        app.js("ntCloseWebView", "[]");
        assertFalse(page().isShowing());
        assertEquals(0, resultCode("ntOpenWebView"));
    }

    @Test
    public void webViewWithoutUrlAnswersAnError() throws Exception {
        app.js("ntOpenWebView", "[{}]");

        assertEquals(-1, resultCode("ntOpenWebView"));
        // With no URL no page is opened, so the latest dialog, possibly none, is not a
        // `WebViewDialog`.
        assertFalse(page() instanceof WebViewDialog);
    }

    @Test
    public void aNewPageReplacesTheOpenOneAndTheGameClosesTheNewOne() throws Exception {
        app.js("ntOpenWebView", "[{\"url\":\"http://127.0.0.1/notice/1\"}]");
        Dialog first = page();
        // Opening the survey closes the notice page first, which sends the notice's result code 0
        // at that point.
        app.js("ntOpenSurvey", "[{\"url\":\"http://127.0.0.1/survey\"}]");

        assertFalse(first.isShowing());
        assertEquals(0, resultCode("ntOpenWebView"));
        // `ntCloseWebView` closes whichever page is open now, here the survey, so the survey's own
        // result follows.
        app.js("ntCloseWebView", "[]");
        assertFalse(page().isShowing());
        assertEquals(0, resultCode("ntOpenSurvey"));
    }

    @Test
    public void surveyKnowsTheRoleAndClosesWithItsButton() throws Exception {
        // Sets the role whose uid and host id must later appear in the survey URL.
        app.js("uploadUserInfo", "[1,{\"uid\":\"role-7\",\"hostid\":\"12\",\"name\":\"hero\"}]");
        // Here the URL is passed as a bare string, not as an object with `url`, and the call
        // accepts both forms.
        app.js("ntOpenSurvey", "[\"http://127.0.0.1/survey?id=5\"]");

        Uri url = Uri.parse(loadedUrl());
        // The page's own query parameter `id=5` survives alongside the added `gameid`, `roleid`
        // and `hostid`.
        assertEquals("5", url.getQueryParameter("id"));
        assertEquals("g123", url.getQueryParameter("gameid"));
        assertEquals("role-7", url.getQueryParameter("roleid"));
        assertEquals("12", url.getQueryParameter("hostid"));

        // The first `Button` in the survey dialog is its close button; clicking it must close the
        // page and answer code 0.
        find(page().getWindow().getDecorView(), Button.class).performClick();
        NtunisdkTestSupport.idle();
        assertFalse(page().isShowing());
        assertEquals(0, resultCode("ntOpenSurvey"));
    }

    @Test
    public void customerServiceCarriesTheTokenAndClosesOnlyByItsOwnCall() throws Exception {
        // The token must be set before the view opens for it to appear as the `token` query
        // parameter.
        app.js("setCustomerServiceToken", "[\"token-42\"]");
        app.js("openCustomerServiceView", "[{\"url\":\"http://127.0.0.1/kefu\"}]");

        assertEquals("token-42", Uri.parse(loadedUrl()).getQueryParameter("token"));

        // The generic close leaves the customer service view open; only `closeCustomerServiceView`
        // closes it.
        app.js("ntCloseWebView", "[]");
        assertTrue(page().isShowing());

        app.js("closeCustomerServiceView", "[]");
        assertFalse(page().isShowing());
        assertEquals(0, resultCode("openCustomerServiceView"));
    }
}
