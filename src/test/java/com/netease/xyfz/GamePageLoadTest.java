/*
 * Exercises the game page's host WebView and JS bridge. Load failures are fed straight into the
 * WebView's registered client to check when a retry dialog appears, and unknown or malformed
 * bridge calls are checked to answer with an empty string.
 */
package com.netease.xyfz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;

/** The game page's host: load failures before the game starts, and calls the app cannot take. */
@RunWith(RobolectricTestRunner.class)
public class GamePageLoadTest {

    /**
     * Reports a host-lookup failure for the game's index page to the WebView's client. mainFrame
     * chooses between a failure of the page itself and one of a resource inside it.
     */
    private static void fail(WebView view, final boolean mainFrame) {
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse("file:///android_asset/game/index.html");
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
        shadowOf(view).getWebViewClient().onReceivedError(view, request, error);
        Game.idle();
    }

    @Test
    public void failedLoadOffersRetryUntilTheGameStarts() throws Exception {
        Game game = Game.start();
        WebView view = game.webView();
        ShadowWebView page = shadowOf(view);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();

        fail(view, false);
        // A resource's failure raises no dialog: the latest alert is still the one seen before.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        fail(view, true);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        // The positive button reloads the page, and one reload is recorded.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.idle();
        assertEquals(1, page.getReloadInvocations());

        // Once switchToEgret has started the game, a main-frame failure brings up no new dialog.
        game.js("switchToEgret", "[]");
        fail(view, true);
        assertSame(alert, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A call the app has no command for, or with arguments that are no JSON array, answers "" and breaks nothing. */
    @Test
    public void badCallsAnswerEmpty() throws Exception {
        Game game = Game.start();
        assertEquals("", game.js("noSuchCommand", "[]"));
        // The arguments are a JSON object rather than an array, so the call answers "".
        assertEquals("", game.js("getKV", "{\"name\":1}"));
        // A value of a type the command does not take throws inside it.
        assertEquals("", game.js("setKV", "[\"flag\",true]"));
        // The failed setKV left flag unset, so getKV returns the default given in its second
        // argument.
        assertEquals("{\"key\":\"flag\",\"value\":0}", game.js("getKV", "[\"flag\",0]"));
    }
}
