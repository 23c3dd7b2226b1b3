/*
 * Static helpers for the widget's views, windows and activities. They cover unit and color
 * conversion, backgrounds that fall back from plugin resources, touch-area and touch-position
 * checks, keyboard and password-field handling, WebView setup, full-screen and cutout window
 * settings, and guarded activity launches. Many helpers branch on Build.VERSION.SDK_INT to choose
 * between a newer and an older platform call. The nested listener and task classes keep state per
 * instance. The activity-launch helpers catch launch failures, log them through Logger2 and return
 * false.
 */
package com.netease.mpay.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger2;
import com.netease.mpay.MpayManager;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.view.widget.RoundedDrawable;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

public class ViewUtils {

    /**
     * Click listener that forwards to onSafeClick at most once per second per listener instance.
     * It forwards nothing while MpayManager reports the API unavailable or while the view's
     * activity is finishing.
     */
    public static abstract class SafeClickListener implements View.OnClickListener {
        private long lastClickTime = 0;

        protected abstract void onSafeClick(View v);

        @Override
        public void onClick(View v) {
            if (!MpayManager.getInstance().isApiAvailable()) {
                return;
            }

            // lastClickTime changes only on accepted clicks. With clicks at 0, 600 and 1200 ms
            // after an accepted one, the 600 ms click is dropped and the 1200 ms click goes
            // through.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }

            if (!isViewFinishing(v)) {
                lastClickTime = SystemClock.elapsedRealtime();
                onSafeClick(v);
            } else {
                Logger2.log("invalid click, it's finishing");
            }
        }

        private boolean isViewFinishing(View target) {
            if (target == null)
                return true;

            Context context = target.getContext();
            // Only a context that is itself an Activity is checked. A view whose context merely
            // wraps an activity is treated as not finishing.
            if (context instanceof Activity) {
                Activity activity = (Activity)context;
                if (activity != null && activity.isFinishing()) {
                    return true;
                }
            }

            return false;
        }
    }

    public static int dpToPx(float dp) {
        // Uses the system display density and adds 0.5 before truncating, which rounds to the
        // nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, truncated to 28 px.
        return (int)(dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(float px) {
        // Same rounding in reverse: 100 px at density 3 gives 33.3 + 0.5, truncated to 33 dp.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight(Context context, int defaultHeight) {
        int result = defaultHeight;
        try {
            Resources resources = context.getResources();
            // Looks up the framework's own dimension by name. If the id is missing (0) or anything
            // throws, defaultHeight is returned.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen",
                    "android");
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId);
            }
        } catch (Throwable t) {
            // ignore
        }
        return result;
    }

    public static int resolveColor(Context context, int id, boolean pluginColor) {
        Integer color = null;
        // Plugin resources take priority when requested. A null from the plugin falls back to the
        // app's own resource with the same id.
        if (pluginColor) {
            color = PluginHelper.getColor2(id);
        }

        if (color != null) {
            return color;
        } else {
            return getColor(context.getResources(), id);
        }
    }

    public static int getColor(Resources resources, int id) {
        // API 23 added the overload that takes a theme; here it is given a null theme.
        if (Build.VERSION.SDK_INT >= 23) { // Build.VERSION_CODES.M
            return resources.getColor(id, null);
        } else {
            return resources.getColor(id);
        }
    }

    public static int parseColor(Resources resources, String color, int fallbackColor) {
        try {
            // Null or empty strings, and strings that Color.parseColor rejects, all end at
            // fallbackColor. fallbackColor is a color resource id, not a color value.
            if (!TextUtils.isEmpty(color)) {
                return Color.parseColor(color);
            }

        } catch (IllegalArgumentException e) {
           Logger2.log(e);
        } catch (Exception e) {
            Logger2.log(e);
        }

        return getColor(resources, fallbackColor);
    }

    public static int getDisplayWidth(String text){
        if(text == null){
            return 0;
        }
        int length = 0;
        // Counts one column for each UTF-16 char that encodes to a single UTF-8 byte and two for
        // any other char, so "ab中" gives 1 + 1 + 2 = 4.
        for (int i = 0; i < text.length(); i++) {
            String s = text.substring(i, i + 1);
            try {
                int len = s.getBytes("UTF-8").length;
                if (len > 1) {
                    length += 2;
                } else {
                    length++;
                }
            } catch (UnsupportedEncodingException e) {
                length += 2;
            } catch (Exception e) {
                Logger2.log(e);
            }
        }
        return length;
    }

    public static View inflateStub(Activity activity, View view) {
        if (view instanceof ViewStub) {
            ViewStub viewStub = ((ViewStub) view);
            // inflate replaces the stub in its parent with the inflated layout, so callers must
            // keep the returned view and not the stub.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                viewStub.setLayoutInflater(activity.getLayoutInflater());
            }

            return viewStub.inflate();
        }
        return view;
    }

    public static void overridePendingFadeTransition(Activity activity) {
        if (activity != null) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    public static void applyBackground(Context context, View view, int resId, boolean pluginRes) {
        Drawable pluginDrawable = null;
        if (pluginRes) {
            pluginDrawable = PluginHelper.getDrawable2(resId);
        }
        // The int is a drawable resource id. A plugin drawable found for it is used directly;
        // otherwise the app's resource with that id is set.
        if (pluginDrawable != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackgroundDrawable(pluginDrawable);
            } else {
                view.setBackground(pluginDrawable);
            }
        } else {
            view.setBackgroundResource(resId);
        }
    }

    public static void setBackgroundBitmap(Context context, View view, Bitmap bitmap) {
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static void addPressEffect(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Drawable pressedBackground = v.getBackground();
                        if (pressedBackground == null) {
                            break;
                        }

                        // While the view is pressed, its current background is darkened with
                        // 0x33000000 drawn over its opaque pixels (SRC_ATOP). Release or cancel
                        // clears the filter, and a view with no background is left alone.
                        pressedBackground.setColorFilter(0x33000000, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        Drawable releasedBackground = v.getBackground();
                        if (releasedBackground == null) {
                            break;
                        }
                        releasedBackground.clearColorFilter();
                        v.invalidate();
                        break;
                }

                // Returning false leaves the touch to the view, so its click handling still runs.
                // Setting this listener replaces any touch listener the view already had.
                return false;
            }
        });
    }

    public static void setBackground(View view, int color) {
        // The color argument is passed on as a resource id and looked up in plugin resources
        // first.
        applyBackground(null, view, color, true);
    }

    public static void expandTouchArea(final View view,  final int topPx, final int bottomPx, final int leftPx, final int rightPx) {
        if (view == null || view.getParent() == null) return;
        ((View)view.getParent()).post(new Runnable() {
            @Override
            public void run() {
                // This runs posted on the parent, so the hit rectangle is read after layout and is
                // in the parent's coordinates.
                Rect rect = new Rect();
                view.setEnabled(true);
                view.getHitRect(rect);
                rect.top -= topPx;
                rect.bottom += bottomPx;
                rect.left -= leftPx;
                rect.right += rightPx;

                TouchDelegate delegate = new TouchDelegate(rect, view);

                // A parent holds a single TouchDelegate, so expanding another child of the same
                // parent replaces this one.
                if (view.getParent() instanceof View) {
                    ((View)view.getParent()).setTouchDelegate(delegate);
                    view.setTag(-60875, "1");
                }
            }
        });

    }

    public static View expandTouchAreaDefault(View view) {
        return expandTouchAreaBy(view, 20);
    }

    public static View expandTouchAreaBy(View view, int areaDp) {
        // Uses the same margin on all four sides; the default of 20 dp at density 3 adds 60 px on
        // each side.
        ViewUtils.expandTouchArea(view, ViewUtils.dpToPx(areaDp), ViewUtils.dpToPx(areaDp), ViewUtils.dpToPx(areaDp), ViewUtils.dpToPx(areaDp));
        return view;
    }

    public static void enableWindowFlag(Window window) {
        if (window == null) return;
        // FLAG_NOT_FOCUSABLE keeps the window from taking key input focus; disableWindowFlag
        // removes the flag again.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public static void disableWindowFlag(Window window) {
        if (window == null) return;
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public static void setupWebView(WebView webView) {
        // 删除系统默认注入的JavaScript接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // A transparent background lets whatever lies behind the view show through until the page
        // draws.
        webView.setBackgroundColor(0x00000000);

        WebSettings ws = webView.getSettings();

        // Pinch zoom works through the built-in controls, while the on-screen zoom buttons stay
        // hidden. The page is laid out at the view's width, not in a wide viewport.
        ws.setDisplayZoomControls(false);
        ws.setUseWideViewPort(false);
        ws.setLoadWithOverviewMode(false);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);

        webView.setWebChromeClient(new WebChromeClient());
        // Starts on a local page bundled in the app's assets.
        webView.loadUrl("file:///android_asset/netease_mpay/processing.html");
    }

    public static void setAsciiOnlyFilter(EditText editText) {
        if (editText == null) {
            return;
        }
        // setFilters replaces every existing filter on the field, such as a length limit, with
        // this single filter.
        editText.setFilters(new InputFilter[] { new InputFilter() {
            private boolean containsMultiByte(String content) {
                try {
                    int len = content.getBytes("UTF-8").length;
                    // A byte count that differs from the char count means at least one char needed
                    // more than one UTF-8 byte.
                    if (len != content.length()) {
                        return true;
                    }
                } catch (UnsupportedEncodingException e) {
                    Logger2.log(e);
                }
                return false;
            }

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                    int dstart, int dend) {
                // The whole source is checked and rejected as one unit, so pasting "ab中" inserts
                // nothing, not even "ab". Returning source accepts the text unchanged.
                if (containsMultiByte(source.toString())) {
                    return "";
                }
                return source;
            }
        } });
    }

    public static boolean isPasswordVisible(EditText editText) {
        // Any transformation other than the password one, including none, counts as visible.
        return !(editText.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    public static void togglePasswordVisibility(EditText editText, boolean isPasswordVisible, View hideIcon, View visibleIcon) {
        // The flag is the state to switch to. true shows plain text and the hide icon; false masks
        // the text and shows the visible icon.
        if(isPasswordVisible){
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            editText.setSelection(editText.getText().toString().length());
            hideIcon.setVisibility(View.VISIBLE);
            visibleIcon.setVisibility(View.GONE);
        }else{
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            hideIcon.setVisibility(View.GONE);
            visibleIcon.setVisibility(View.VISIBLE);
        }
        String pwdStr = editText.getText().toString();
        int length = TextUtils.isEmpty(pwdStr) ? 0 : pwdStr.length();
        // 将光标移到文本末尾
        if (length > 0) {
            editText.setSelection(length);
        }
    }

    public static void setRoundedDrawable(ImageView imageView, Drawable drawable, boolean rounded) {
        if (imageView == null || drawable == null) {
            return;
        }

        // Rounded mode wraps the drawable and sets it as the background after clearing any
        // background resource, leaving the image drawable as it was. Non-rounded mode sets the
        // drawable as the image instead.
        if (rounded) {
            imageView.setBackgroundResource(0);
            RoundedDrawable roundedDrawable = new RoundedDrawable(drawable);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                imageView.setBackground(roundedDrawable);
            } else {
                imageView.setBackgroundDrawable(roundedDrawable);
            }
        } else {
            imageView.setImageDrawable(drawable);
        }
    }

    public interface KeyboardHiddenCallback {
        void onHidden();
    }

    public static boolean isTouchOutsideFocusedEditText(Activity activity, MotionEvent ev) {
        boolean hitEditView = false;
        // Returns true only for a touch-down while an EditText has focus and the touch falls
        // outside its widened box. Each side is pushed out 100 px unless it lies within 150 px of
        // the window origin or the screen size. Example: an edit text at x 400 with width 300 on a
        // 1080 px screen spans 300 to 800, so a touch at x 250 returns true.
        if (ev != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            View focusView = activity.getCurrentFocus();
            if (focusView instanceof EditText) {
                int[] coordinates = new int[]{0, 0};
                focusView.getLocationInWindow(coordinates);
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                float newX = ev.getX();
                float newY = ev.getY();
                int left = coordinates[0] < 150 ? coordinates[0] : coordinates[0] - 100;
                int top = coordinates[1] < 150 ? coordinates[1] : coordinates[1] - 100;
                int right = coordinates[0] + focusView.getWidth();
                right = metrics.widthPixels - right > 150 ? right + 100 : right;
                int bottom = coordinates[1] + focusView.getHeight();
                bottom = metrics.heightPixels - bottom > 150 ? bottom + 100 : bottom;
                hitEditView = newX < (float)left || newX > (float)right || newY < (float)top ||
                        newY > (float)bottom;
            }
        }

        return hitEditView;
    }

    static public boolean hideKeyboardWithCallback(final Activity activity, KeyboardHiddenCallback callback) {
        // The callback is held weakly, so the caller must keep its own reference; otherwise it may
        // be collected before the keyboard reports back. It runs whatever result code arrives.
        final WeakReference<KeyboardHiddenCallback> callbackRef = new WeakReference<KeyboardHiddenCallback>(callback);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            try {
                // new Handler() needs a Looper on the calling thread. A failure there or in the
                // manager call returns false; otherwise the manager's own result is returned.
                return imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0, new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        super.onReceiveResult(resultCode, resultData);
                        KeyboardHiddenCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onHidden();
                        }
                    }
                });
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }


    /**
     * Runs onFire at most once per start. An invalid parameter fires at once; a valid one fires
     * only after the task is ready and then a finish or complete(true) arrives.
     */
    public static abstract class ValidatedTask<T> {
        private int state = 0; // 0: idle; 1: started; 2: ready to fire; 3: fired

        /**
         * complete(true) fires only if the task is already ready. complete(false) marks a started
         * task ready without firing.
         */
        public void complete(boolean ready) {
            if (ready) {
                fireIfConfirmed();
            } else {
                confirm();
            }
        }

        public void start(T param) {
            state = 1;
            if (!validate(param)) {
                state = 3;
                onFire();
                return;
            }

            // The Handler binds to the calling thread's Looper, so start must run on a thread that
            // has one. After 500 ms, a task still in the started state becomes ready. With start
            // at 0 ms, a finish at 200 ms does nothing and a finish at 700 ms fires; a cancel at
            // 100 ms makes a finish at 150 ms fire.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (1 == state) { // confirm
                        state = 2;
                    }
                }
            }, 500);
        }

        public void finish() {
            fireIfConfirmed();
        }

        public void cancel() {
            confirm();
        }

        private void confirm() {
            // The lock is the class object, shared by every ValidatedTask instance.
            synchronized (ValidatedTask.class) {
                if (1 == state) {
                    state = 2;
                }
            }
        }

        private void fireIfConfirmed() {
            boolean confirmed = false;
            synchronized (ValidatedTask.class) {
                if (2 == state) {
                    state = 3;
                    confirmed = true;
                }
            }

            // onFire runs outside the lock after the state has moved to fired, so a second finish
            // cannot fire again.
            if (confirmed) {
                onFire();
            }
        }

        public abstract boolean validate(T param);

        public abstract void onFire();
    }

    /**
     * 是否在视图区域内
     * @param  view    目标视图
     * @param event    触摸事件
     */
    public static boolean isTouchInView(View view,MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int width = view.getWidth();
        int height = view.getHeight();
        Rect rect = new Rect(x, y, x + width, y + height);
        float mX = event.getRawX();
        float mY = event.getRawY();
        // Both the view bounds and the touch point are in screen coordinates, and points on the
        // edges count as inside.
        if (mX < rect.left || mX > rect.right) {
            //超出x轴
            return false;
        }
        if (mY < rect.top || mY > rect.bottom) {
            //超出y轴
            return false;
        }
        return true;
    }

    public static boolean isScrolledToVerticalEnd(RecyclerView scrollView) {
        if (scrollView == null) {
            return false;
        }
        // Also true when the content fits without scrolling, because the extent then covers the
        // whole range. Offset 900 plus extent 600 against a range of 1500 counts as the end.
        if (scrollView.computeVerticalScrollOffset() + scrollView.computeVerticalScrollExtent() >=
                scrollView.computeVerticalScrollRange()) {
            return true;
        }
        return false;
    }

    public static boolean isScrolledToHorizontalEnd(RecyclerView scrollView) {
        if (scrollView == null) {
            return false;
        }
        if (scrollView.computeHorizontalScrollOffset() + scrollView.computeHorizontalScrollExtent() >=
                scrollView.computeHorizontalScrollRange()) {
            return true;
        }
        return false;
    }

    public static void hideActionBar(Context context) {
        if (!(context instanceof Activity)) return;
        try {
            Activity activity = (Activity) context;
            // Only the framework action bar is reached; a null one is skipped and errors are
            // logged.
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

        } catch (Exception e) {
            Logger2.log("setNavigationBar: " + e);
        }
    }

    public static boolean isLandscape(Context context) {
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            wm.getDefaultDisplay().getSize(point);
            // A square display counts as portrait, and any failure is reported as landscape.
            return point.x > point.y;
        }
        catch(Throwable ignored) {
            Logger2.log(ignored);
            return true;
        }
    }

    public static boolean startActivitySafely(Context ctx ,Intent intent, boolean checkForInfo){    // 启动前是否先检查能否解析到Activity
        boolean validIntent = (ctx != null) && (intent != null);
        if (validIntent) {
            // With checkForInfo false, the launch is tried without resolving first. Otherwise an
            // intent that resolves to no default activity returns false without a launch.
            boolean info = !checkForInfo ||
                    (ctx.getPackageManager().resolveActivity(intent,
                            PackageManager.MATCH_DEFAULT_ONLY) != null);
            if (info) {
                try {
                    // The launch goes through HookManager.startActivity. Any exception, not only
                    // ActivityNotFoundException, is logged and returns false.
                    HookManager.startActivity(ctx,intent);
                    return true;
                }catch (ActivityNotFoundException e) {
                    Logger2.log(e);
                    return false;
                } catch (Exception e) {
                    Logger2.log(e);
                    return false;
                }
            }
        }
        return false;
    }

    public static boolean openViewUrl(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // A null url makes Uri.parse throw; the exception is caught and false is returned.
            intent.setData(Uri.parse(url));
            return startActivitySafely(activity, intent, true);
        } catch (NullPointerException e) {
            Logger2.log(e);
        } catch (Exception e) {
            Logger2.log(e);
        }
        return false;
    }

    public static boolean openUrlInNewTask(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.setData(Uri.parse(url));
            // NEW_TASK starts the viewer in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return startActivitySafely(activity, intent, true);
        } catch (NullPointerException e) {
            Logger2.log(e);
        } catch (Exception e) {
            Logger2.log(e);
        }
        return false;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The decor view's token hides the keyboard whichever view has focus; activity must
            // not be null.
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0); //隐藏键盘
        }
    }

    public static class EnterKeyClickListener implements TextView.OnEditorActionListener {
        View.OnClickListener listener;

        public EnterKeyClickListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        /**
         * Lets code trigger the same click that a keyboard action would.
         */
        public void invokeClick(TextView textView) {
            if (listener != null) {
                listener.onClick(textView);
            }

        }

        @Override
        public boolean onEditorAction(TextView tv, int action, KeyEvent keyEvent) {
            // GO, NEXT, SEND and DONE are consumed even without a listener, so the keyboard's
            // default handling for them does not run. Other actions return false.
            if ((EditorInfo.IME_ACTION_GO == action) || (EditorInfo.IME_ACTION_NEXT == action)
                    || (EditorInfo.IME_ACTION_SEND == action) || (EditorInfo.IME_ACTION_DONE ==
                    action)) {
                if (listener != null) {
                    listener.onClick(tv);
                }
                return true;
            }
            return false;
        }
    }

    public static void allowDisplayCutout(Window window) {

        // 支持刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            // Only from API 28: content may extend into cutout areas on the short edges. Below 28
            // nothing changes.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);

        }

    }

    /**
     * 全屏显示
     */
    public static void setLayoutFullscreen(Window window){

        try{
            View decorview = window.getDecorView();
            if (Build.VERSION.SDK_INT >= 19) { // KITKAT
                // ORs onto the current flags so earlier settings are kept. Content is laid out
                // behind the status bar, which is hidden.
                decorview.setSystemUiVisibility(
                        decorview.getSystemUiVisibility()
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                );
            }
        }catch(Throwable ignored){
            Logger2.log(ignored);
        }

    }

    /**
     * 清除 FLAG_FULLSCREEN
     */
    public static void clearFullscreenFlag(Activity activity) {
        try {
            Window window = activity.getWindow();
            if (window == null) return;

            // This clears the window flag, which is separate from the system UI visibility flags
            // that the other helpers set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } catch(Throwable ignored) {
            Logger2.log(ignored);
        }
    }

    /**
     * 设置为沉浸式全屏
     */
    public static void setImmersiveMode(Window window) {
        if (window == null) return;

        try {
            View decorview = window.getDecorView();
            // Below API 19 a single fixed flag value is set. From 19 the flags replace all earlier
            // ones, and with the sticky immersive flag, bars swiped into view hide again on their
            // own.
            if (Build.VERSION.SDK_INT < 19) { // KITKAT
                decorview.setSystemUiVisibility(8);
            } else {
                // hide system UI
                decorview.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        } catch (Throwable ignored) {
            Logger2.log(ignored);
        }
    }

    public static boolean isActivityDestroyed(Activity activity) {
        // A finishing activity already counts as destroyed. Before API 17 only finishing can be
        // detected, so false is returned otherwise.
        if (activity == null || activity.isFinishing()) {
            return true;
        } else if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT) {
            return activity.isDestroyed();
        } else {
            return false;
        }
    }

    public static Drawable getDrawableCompat(Resources resources, int id) {
        // Below API 22 the single-argument call is used; from 22 the overload is called with a
        // null theme.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return resources.getDrawable(id);
        } else {
            return resources.getDrawable(id, null);
        }
    }

    public static boolean openAppSettings(Activity activity) {
        try {
            Intent intent = new Intent();
            // Opens the system details screen for this app's package. Any failure, including a
            // missing activity, returns false.
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            return startActivitySafely(activity, intent, true);
        } catch (Throwable t) {
            Logger2.log(t);
            return false;
        }
    }
}
