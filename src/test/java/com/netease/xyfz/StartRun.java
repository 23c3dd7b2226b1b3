/*
 * Inside the Robolectric sandbox, launches the manifest's launcher activity and acts as a small
 * activity manager: screens is a stack of launched activities, and follow builds each activity the
 * app starts and hands a finished one's result back to the one that started it. Each argument then
 * calls the game page's JS bridge, taps, types or presses back. After each one, show settles the
 * app, prints the new sendToJS log lines, the top screen's texts and newest toast, and writes a
 * screenshot. topWindows limits find, tap, back, texts and the screenshot to the top activity and
 * its dialogs and popups, and logsSeen and toastsSeen make each log line and toast print only
 * once.
 */
package com.netease.xyfz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.MpayLoginRoutes;
import stubserver.MpayPayRoutes;
import stubserver.StubServer;

/** Run by Start (not a test): the start itself, inside the Robolectric sandbox. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
    /**
     * Index into the PluginEgret log of the first entry not yet printed.
     */
    private int logsSeen;
    /**
     * Toast count already printed; show prints only when it rises.
     */
    private int toastsSeen;
    /** The activities launched, bottom to top. */
    private final List<Screen> screens = new ArrayList<>();
    /** The value typed last (not an SMS code): the number whose code "@sms" types. */
    private String typed = "";

    /** A launched activity, with the Intent it was started with, the screen that started it and its request code (-1: none). */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Screen parent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, Screen parent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.parent = parent;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    @Test
    public void start() throws Exception {
        // The server is stopped in the finally below even when the launch or a step throws.
        StubServer server = Start.serve();
        try {
            // JS calls always go to this launcher activity's WebView, even while another screen is
            // on top.
            Activity activity = launch();
            System.out.println("== screen ==");
            show();
            System.out.println("screenshot: target/start.png");
            // With no arguments the property is empty; splitting gives one empty entry, which is
            // skipped.
            String args = System.getProperty(Start.ARGS_PROPERTY, "");
            for (String arg : args.split("\n")) {
                if (arg.isEmpty()) {
                    continue;
                } else if (arg.equals("back")) {
                    System.out.println("== back ==");
                    back();
                } else if (arg.startsWith("tap:")) {
                    System.out.println("== " + arg + " ==");
                    tap(arg.substring(4));
                } else if (arg.startsWith("type:")) {
                    System.out.println("== " + arg + " ==");
                    type(arg.substring(5));
                } else {
                    call(activity, arg);
                }
                show();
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
        // Takes the first match; with no launcher activity in the manifest get(0) throws and the
        // start fails.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        String name = found.get(0).activityInfo.name;
        System.out.println("launch: " + name);
        intent.setClassName(app, name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        // setup runs create, start and resume; the root screen has no parent and request code -1.
        screens.add(new Screen(Robolectric.buildActivity(cls, intent).setup(), intent, null, -1));
        return top();
    }

    private Activity top() {
        return screens.get(screens.size() - 1).activity();
    }

    /**
     * Lets the app's work settle: the main looper (its clock going on) and the requests on other
     * threads, with the activities the app starts or finishes followed, until the screen and what
     * JS got stay the same a while, or 10 s of its clock pass.
     */
    private void settle() throws Exception {
        String last = null;
        // At most 100 rounds of 100 ms of looper clock (10 s); stops once the fingerprint has
        // stayed the same 20 rounds running. For an already quiet app the first round differs from
        // null and sets same to 0, and rounds 2 to 21 bring it to 20, so it stops after 21 rounds.
        for (int i = 0, same = 0; i < 100 && same < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            follow();
            // The fingerprint is the screen count, toast count and PluginEgret log size followed
            // by the top windows' texts, so a new screen, toast, JS message or text all count as
            // change.
            StringBuilder now = new StringBuilder(screens.size() + " " + ShadowToast.shownToastCount() + " "
                    + ShadowLog.getLogsForTag("PluginEgret").size());
            for (View root : topWindows()) {
                texts(root, now);
            }
            same = now.toString().equals(last) ? same + 1 : 0;
            last = now.toString();
        }
    }

    /** As Android does: launches each activity started, and hands a finished one's result to the one that started it for it. */
    private void follow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowActivity.IntentForResult started;
        // Drains every pending start, since each call consumes one; activities started while these
        // are being built are taken in the same loop.
        while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            ComponentName name = intent.getComponent();
            // Implicit intents are resolved through the package manager; explicit ones keep their
            // component.
            ResolveInfo found = name == null ? app.getPackageManager().resolveActivity(intent, 0) : null;
            if (found != null) {
                name = new ComponentName(found.activityInfo.packageName, found.activityInfo.name);
            }
            Class<?> cls = null;
            try {
                cls = name == null ? null : Class.forName(name.getClassName());
            } catch (ClassNotFoundException e) {
                // no such activity here
            }
            // An intent no class here can open (another app's, say) is only logged and dropped.
            if (cls == null || !Activity.class.isAssignableFrom(cls)) {
                System.out.println("started, nothing here opens it: " + intent);
                continue;
            }
            System.out.println("opens: " + cls.getName());
            Screen parent = screens.get(screens.size() - 1);
            // The current top is paused before the new one is built on top of it, as Android does.
            parent.controller.pause();
            screens.add(new Screen(Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup(),
                    intent, parent, started.requestCode));
        }
        // Walks top down and stops before index 0, so the launcher screen is never removed even if
        // it finishes.
        for (int i = screens.size() - 1; i > 0; i--) {
            Screen s = screens.get(i);
            if (s.activity().isFinishing()) {
                // Computed before the removal, which changes what the last index is.
                boolean wasTop = i == screens.size() - 1;
                screens.remove(i);
                if (wasTop) {
                    s.controller.pause();
                }
                // A result goes back only for a start made for result, and only if the starter is
                // still on the stack; it arrives before the starter is resumed.
                if (s.requestCode >= 0 && screens.contains(s.parent)) {
                    ShadowActivity child = shadowOf(s.activity());
                    shadowOf(s.parent.activity()).receiveResult(s.intent, child.getResultCode(), child.getResultIntent());
                }
                if (wasTop) {
                    screens.get(screens.size() - 1).controller.resume();
                }
                // Stopped and destroyed after the new top is resumed, matching Android's order.
                s.controller.stop().destroy();
                System.out.println("closed: " + s.activity().getClass().getName());
            }
        }
    }

    /** "name:jsonArray" as the game page calls it: Dhh5Native.JSCall(name, jsonArrayText). */
    private void call(Activity activity, String arg) throws Exception {
        // Without a colon the whole argument is the name and the argument list is an empty JSON
        // array.
        int colon = arg.indexOf(':');
        String name = colon < 0 ? arg : arg.substring(0, colon);
        String json = colon < 0 ? "[]" : arg.substring(colon + 1);
        WebView webView = findWebView(activity.getWindow().getDecorView());
        // The bridge object is found by its registered name and called by reflection, its type not
        // being needed here.
        Object bridge = shadowOf(webView).getJavascriptInterface(PluginEgret.JS_BRIDGE);
        Method jsCall = bridge.getClass().getMethod("JSCall", String.class, String.class);
        System.out.println("== JS " + name + " " + json + " ==");
        // For a payment the order is created first, priced at price times count in two decimals:
        // price 3 and count 2 give "6.00"; count defaults to 1 and price to 0.
        if (name.equals("paymentRequest")) {
            // the game's server made the order the page pays; the stand-in keeps it unpaid
            JSONObject order = new JSONArray(json).getJSONObject(0);
            MpayPayRoutes.createOrder(SdkMgr.getInst().getPropStr("JF_GAMEID"), order.optString("orderId"),
                    String.format(Locale.ROOT, "%.2f", order.optDouble("price", 0) * order.optInt("count", 1)),
                    order.optString("productName"));
        }
        // Prints whatever JSCall returns, null included.
        System.out.println("returned: " + jsCall.invoke(bridge, name, json));
    }

    /** Taps the top screen's view showing the text (its text, hint or content description). */
    private void tap(String text) {
        // find tries an exact match in every top window before a partial one.
        View v = find(text, View.class);
        if (v == null) {
            System.out.println("not on screen: " + text);
            return;
        }
        View shown = v;
        // A label is rarely clickable itself: climb to the nearest ancestor that is.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        // neither it nor a parent takes a click: the clickable view under the nearest parent with one (the item it labels)
        for (View p = shown; !v.isClickable() && p.getParent() instanceof View; p = (View) p.getParent()) {
            View c = clickable((View) p.getParent());
            v = c != null ? c : v;
        }
        v.performClick();
    }

    /** The shown view that takes a click in v (v itself or under it, the top one first), else null. */
    private static View clickable(View v) {
        // A hidden subtree never yields a target.
        if (!v.isShown()) {
            return null;
        }
        if (v.isClickable()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children are tried last to first, since later children are drawn over earlier ones.
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View c = clickable(g.getChildAt(i));
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * "HINT=VALUE": types VALUE into the edit field whose hint or text is HINT (no HINT: an empty field
     * without one); "@sms" is the code last sent to the number typed before.
     */
    private void type(String spec) {
        int eq = spec.indexOf('=');
        if (eq < 0) {
            System.out.println("not HINT=VALUE: " + spec);
            return;
        }
        String value = spec.substring(eq + 1);
        // The code is looked up for the value typed before; the code itself is not recorded, so a
        // second "@sms" still targets the same number.
        if (value.equals("@sms")) {
            value = MpayLoginRoutes.smsCodeSentToNumber(typed);
            if (value == null) {
                System.out.println("no SMS code sent to " + typed);
                return;
            }
        } else {
            // Recorded even if no field matches below.
            typed = value;
        }
        // An empty HINT goes through find's empty-text rule: an edit field with neither text nor
        // hint.
        EditText edit = (EditText) find(spec.substring(0, eq), EditText.class);
        if (edit == null) {
            System.out.println("no edit field: " + spec.substring(0, eq));
            return;
        }
        edit.requestFocus();
        edit.setText(value);
        // Moves the cursor to the end, as after typing by hand.
        edit.setSelection(edit.length());
    }

    /** Presses back: the key goes to the top window (a dialog over the activity, if one shows). */
    private void back() {
        List<View> windows = topWindows();
        // The last window of topWindows is the most recently added one, so a showing dialog gets
        // the key before the activity.
        View root = windows.get(windows.size() - 1);
        // Both down and up are sent, since back handling commonly acts on the key-up.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * The shown view of that kind whose text, hint or content description is the text (else contains
     * it; an empty text: a view with neither text nor hint), top window first.
     */
    private View find(String text, Class<? extends View> kind) {
        List<View> windows = topWindows();
        // The exact pass covers every window before the partial pass, so an exact match in a lower
        // window beats a partial one on top.
        for (boolean exact : new boolean[] {true, false}) {
            for (int i = windows.size() - 1; i >= 0; i--) {
                View v = find(windows.get(i), text, kind, exact);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private static View find(View v, String text, Class<? extends View> kind, boolean exact) {
        if (!v.isShown()) {
            return null;
        }
        // An empty text matches only a TextView with neither text nor hint; such a view is never
        // matched on its content description.
        if (kind.isInstance(v) && text.isEmpty()) {
            if (v instanceof TextView && ((TextView) v).length() == 0 && TextUtils.isEmpty(((TextView) v).getHint())) {
                return v;
            }
        } else if (kind.isInstance(v)) {
            // Content description, text and hint are compared in that order; empty ones are
            // skipped.
            CharSequence[] shown = {v.getContentDescription(), v instanceof TextView ? ((TextView) v).getText() : null,
                    v instanceof TextView ? ((TextView) v).getHint() : null};
            for (CharSequence s : shown) {
                if (s != null && s.length() > 0 && (exact ? s.toString().equals(text) : s.toString().contains(text))) {
                    return v;
                }
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children are searched last to first, the top-drawn one first.
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View f = find(g.getChildAt(i), text, kind, exact);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Returns the payloads of PluginEgret log lines since the last call that start with "sendToJS:
     * ", prefix stripped; other lines are passed over but still counted as seen.
     */
    private List<String> newSendToJS() {
        List<String> out = new ArrayList<>();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PluginEgret");
        for (int i = logsSeen; i < logs.size(); i++) {
            String msg = logs.get(i).msg;
            if (msg.startsWith("sendToJS: ")) {
                out.add(msg.substring("sendToJS: ".length()));
            }
        }
        // Moving the index past every line read makes each one print only once.
        logsSeen = logs.size();
        return out;
    }

    /**
     * Depth first, first child first: the first WebView in layout order, or null.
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

    /**
     * Every visible window root known to WindowManagerGlobal, in the order it lists them.
     */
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

    /** The top activity's windows, bottom to top: its own and its dialogs' (its token) and popups' (its window's token). */
    private List<View> topWindows() {
        View decor = top().getWindow().getDecorView();
        // Dialogs carry the activity's token in their layout params, popups the decor's window
        // token; a root with neither, or none at all, belongs to another activity.
        Object token = ((WindowManager.LayoutParams) decor.getLayoutParams()).token;
        List<View> out = new ArrayList<>();
        for (View root : roots()) {
            Object t = root.getLayoutParams() instanceof WindowManager.LayoutParams
                    ? ((WindowManager.LayoutParams) root.getLayoutParams()).token : null;
            if (root == decor || t != null && (t == token || t == decor.getWindowToken())) {
                out.add(root);
            }
        }
        return out;
    }

    /** Lets the app settle, then prints what JS got, the top screen's texts and toast, and writes target/start.png of it. */
    private void show() throws Exception {
        settle();
        for (String event : newSendToJS()) {
            System.out.println("sendToJS: " + event);
        }
        System.out.println("on screen (" + top().getClass().getSimpleName() + "):");
        StringBuilder out = new StringBuilder();
        for (View root : topWindows()) {
            texts(root, out);
        }
        System.out.print(out);
        // A toast prints only when the count has risen since the last print, so an old toast is
        // not shown twice.
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            Toast toast = ShadowToast.getLatestToast();
            String text = ShadowToast.getTextOfLatestToast();
            StringBuilder view = new StringBuilder();
            // A toast with a custom view has no text of its own; its view's texts are printed
            // instead.
            if (text == null && toast.getView() != null) {
                texts(toast.getView(), view);
            }
            System.out.println("  [toast] " + (text != null ? text : view.toString().trim()));
        }
        screenshot("target/start.png");
    }

    /** The shown texts, one a line: a check box's state, an empty field's hint, a textless view's content description in brackets. */
    private static void texts(View v, StringBuilder out) {
        // A view that isn't VISIBLE is skipped with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        CharSequence t = v instanceof TextView ? ((TextView) v).getText() : null;
        // Only the first matching form is printed for a view: a WebView's URL, a check box's
        // state, its text, its hint, then its content description.
        if (v instanceof WebView) {
            out.append("  [web page] ").append(((WebView) v).getUrl()).append('\n');
        } else if (v instanceof CompoundButton) {
            out.append(((CompoundButton) v).isChecked() ? "  [x] " : "  [ ] ").append(t).append('\n');
        } else if (t != null && t.length() > 0) {
            out.append("  ").append(t).append('\n');
        } else if (v instanceof TextView && ((TextView) v).getHint() != null) {
            out.append("  [hint: ").append(((TextView) v).getHint()).append("]\n");
        } else if (v.getContentDescription() != null && v.getContentDescription().length() > 0) {
            out.append("  [").append(v.getContentDescription()).append("]\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), out);
            }
        }
    }

    /** The top screen's windows, bottom to top, drawn into one picture. */
    private void screenshot(String path) throws Exception {
        View decor = top().getWindow().getDecorView();
        // A decor not yet laid out has size 0, and a bitmap needs at least 1 by 1.
        int w = Math.max(1, decor.getWidth());
        int h = Math.max(1, decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Windows are drawn bottom to top, so dialogs land over the activity.
        for (View root : topWindows()) {
            root.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
