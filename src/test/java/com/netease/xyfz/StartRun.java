package com.netease.xyfz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Run by Start (not a test): the start itself, inside the Robolectric sandbox. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
    private int logsSeen;

    @Test
    public void start() throws Exception {
        StubServer server = Start.serve();
        try {
            Activity activity = launch();
            idle();
            System.out.println("== screen ==");
            printScreen();
            screenshot(activity, "target/start.png");
            System.out.println("screenshot: target/start.png");
            String args = System.getProperty(Start.ARGS_PROPERTY, "");
            for (String arg : args.split("\n")) {
                if (!arg.isEmpty()) {
                    call(activity, arg);
                }
            }
        } finally {
            server.stop();
        }
    }

    /** The launcher activity named in the manifest. */
    private Activity launch() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        String name = found.get(0).activityInfo.name;
        System.out.println("launch: " + name);
        intent.setClassName(app, name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** "name:jsonArray" as the game page calls it: Dhh5Native.JSCall(name, jsonArrayText). */
    private void call(Activity activity, String arg) throws Exception {
        int colon = arg.indexOf(':');
        String name = colon < 0 ? arg : arg.substring(0, colon);
        String json = colon < 0 ? "[]" : arg.substring(colon + 1);
        WebView webView = findWebView(activity.getWindow().getDecorView());
        Object bridge = shadowOf(webView).getJavascriptInterface(PluginEgret.JS_BRIDGE);
        Method jsCall = bridge.getClass().getMethod("JSCall", String.class, String.class);
        System.out.println("== JS " + name + " " + json + " ==");
        Object ret = jsCall.invoke(bridge, name, json);
        idle();
        System.out.println("returned: " + ret);
        for (String event : newSendToJS()) {
            System.out.println("sendToJS: " + event);
        }
        printScreen();
    }

    private List<String> newSendToJS() {
        List<String> out = new ArrayList<>();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PluginEgret");
        for (int i = logsSeen; i < logs.size(); i++) {
            String msg = logs.get(i).msg;
            if (msg.startsWith("sendToJS: ")) {
                out.add(msg.substring("sendToJS: ".length()));
            }
        }
        logsSeen = logs.size();
        return out;
    }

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

    private static List<View> roots() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal wmg = WindowManagerGlobal.getInstance();
        for (String n : wmg.getViewRootNames()) {
            View v = wmg.getRootView(n);
            if (v != null && v.getVisibility() == View.VISIBLE) {
                roots.add(v);
            }
        }
        return roots;
    }

    private static void printScreen() {
        System.out.println("on screen:");
        for (View root : roots()) {
            printTexts(root);
        }
    }

    private static void printTexts(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof WebView) {
            System.out.println("  [web page] " + ((WebView) v).getUrl());
        } else if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                System.out.println("  " + t);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printTexts(g.getChildAt(i));
            }
        }
    }

    /** Every window, bottom to top, drawn into one picture. */
    private static void screenshot(Activity activity, String path) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int w = Math.max(1, decor.getWidth());
        int h = Math.max(1, decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots()) {
            root.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
