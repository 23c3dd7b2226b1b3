/*
 * Checks the app shell around the game page. It covers the launch splash over the `WebView`, the
 * JS bridge and its replies, the back-key exit prompt, and the native text box the page opens.
 * `Game.start()` gives the running `Client` and its `WebView`, and `game.event` reads a message
 * sent to the page. Some calls reach the bridge as the `WebView` would, from a separate thread
 * through `jsFromWebView`. After that the main looper is drained, so the UI work the bridge posted
 * has run.
 */
package com.netease.xyfz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

/** Start, native text input, back-key exit, splash removal. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    @Test
    public void startShowsSplashOverGamePageWithBridge() throws Exception {
        Game game = Game.start();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash instanceof LaunchView && splash.isShowing());
        // The page is loaded from the app's assets while the splash dialog covers it.
        assertEquals("file:///android_asset/game/index.html", shadowOf(game.webView()).getLastLoadedUrl());
        // `test` returns its answer directly from the bridge call.
        assertEquals("testxxxx", game.js("test", "[]"));
        game.js("getAppVersion", "[]");
        assertEquals("1.0.0", game.event("setAppVersion").getString("version"));
        // Replies reach the page as JS calling `onNativeMessage` with the event name.
        assertTrue(shadowOf(game.webView()).getLastEvaluatedJavascript().contains("onNativeMessage(\"setAppVersion\""));
        // The first start records `install` as true in the `data` preferences.
        assertTrue(game.client.getSharedPreferences("data", 0).getBoolean("install", false));
        int ui = game.client.getWindow().getDecorView().getSystemUiVisibility();
        assertNotEquals(0, ui & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Test
    public void switchToEgretRemovesSplash() throws Exception {
        Game game = Game.start();
        Dialog splash = ShadowDialog.getLatestDialog();
        View decor = game.client.getWindow().getDecorView();
        // The UI flags are cleared before the switch so the test can see whether the shell sets
        // them again.
        decor.setSystemUiVisibility(0);
        jsFromWebView(game, "switchToEgret", "[]");
        assertFalse(splash.isShowing());
        assertFalse(((PluginEgret) game.client.getPlugin("Egret")).need_alert);
        // Cleared again after the switch; within 600 ms of looper time the immersive flag must be
        // back.
        decor.setSystemUiVisibility(0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Test
    public void backKeyAsksBeforeExit() throws Exception {
        Game game = Game.start();
        // The back key is consumed and opens a confirm dialog instead of finishing.
        assertTrue(game.client.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Game.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认要退出？", shadowOf(dialog).getMessage().toString());
        assertFalse(game.client.isFinishing());
        // The negative answer keeps the activity; a second back press and the positive answer
        // finish it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Game.idle();
        assertFalse(game.client.isFinishing());
        game.client.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Game.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.idle();
        assertTrue(game.client.isFinishing());
    }

    @Test
    public void keyboardInputGoesToJs() throws Exception {
        Game game = Game.start();
        // Opened from a page thread, as the `WebView` would call it, with the start text `abc`.
        jsFromWebView(game, "openKeyboard", "[\"abc\",\"text\",10,400,300,50,24,0,false,5]");
        EditText input = findEditText(game.client.findViewById(R.id.rootLayout));
        assertEquals(View.VISIBLE, input.getVisibility());
        assertEquals("abc", input.getText().toString());
        input.append("defgh");
        // Input is cut to five characters: `abc` plus `defgh` reports `abcde`.
        assertEquals("abcde", game.event("nativeInputChange").getString("text"));
        jsFromWebView(game, "closeKeyboard", "[]");
        // Closing sends the final text once and hides the box.
        JSONObject done = game.event("nativeInputComplete");
        assertEquals("abcde", done.getString("text"));
        assertEquals(View.GONE, input.getVisibility());
    }

    @Test
    public void keyboardDoneKeyCompletes() throws Exception {
        Game game = Game.start();
        game.js("openKeyboard", "[\"\",\"text\",0,0,300,50,24,0,false,0]");
        EditText input = findEditText(game.client.findViewById(R.id.rootLayout));
        // The done key completes input like `closeKeyboard`, here with the empty start text.
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals("", game.event("nativeInputComplete").getString("text"));
        assertEquals(View.GONE, input.getVisibility());
    }

    /** As the WebView calls its JS bridge: on a thread of its own; then the UI thread runs what it was handed. */
    static void jsFromWebView(Game game, String name, String args) throws Exception {
        // The interface is read from the shadow `WebView`, as in the `Game` setup.
        Object bridge = shadowOf(game.webView()).getJavascriptInterface(PluginEgret.JS_BRIDGE);
        Method jsCall = bridge.getClass().getMethod("JSCall", String.class, String.class);
        Thread page = new Thread(() -> {
            try {
                jsCall.invoke(bridge, name, args);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        page.start();
        // The join ensures the bridge call has returned before the looper runs what it posted.
        page.join();
        Game.idle();
    }

    /**
     * Depth-first search for the first `EditText`, or null.
     */
    static EditText findEditText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEditText(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
