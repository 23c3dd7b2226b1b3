/*
 * Hosts a page object (IntentPage) chosen from the launching intent and forwards touch, result,
 * permission, configuration, window and lifecycle callbacks to it, so the activity itself holds
 * little page logic. onCreate assigns activityDelegate before any other callback reads it. When no
 * page can be built, a stub delegate is installed and the activity finishes at once. The active,
 * wasPaused and applySkin flags are shared across callbacks: active gates configuration
 * forwarding, wasPaused tells the page on resume whether it came back from a pause, and applySkin
 * decides whether skinned or original resources are served. Page name, properties and the ignored
 * flag feed the tracker through ITrackerHelper.
 */
package com.netease.mpay;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.netease.mcount.listener.ITrackerHelper;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.view.widget.WidgetStateManager;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.ViewUtils;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.proxy.PluginActivityProxy;

import java.util.Map;

public class BaseActivity extends PluginActivityProxy implements ITrackerHelper {

    /**
     * Set in onCreate and non-null from then on, because an unrecognised page gets a stub; every
     * forwarding method dereferences it without a check.
     */
    protected IntentPage activityDelegate;

    private String pageName;
    private Map<String, Object> pageProperties;

    /**
     * Becomes true once the page is created or the window gains focus, and false in onPause;
     * configuration changes reach the delegate only while it is true.
     */
    private boolean active = false;
    /**
     * When false, getResources and getPluginHandler bypass the skin plugin.
     */
    private boolean applySkin = true; // 是否换肤
    /**
     * Read and cleared in onResume, so it is true for exactly one resume after each pause.
     */
    private boolean wasPaused = false; // 应用进入后台后，是否恢复前台
    private boolean ignored = false; // 是否忽略页面上报

    /**
     * Re-applies the global server config to this activity if it is loaded. It runs in onCreate
     * before super.onCreate, in onRestart and in onConfigurationChanged.
     */
    private void initPluginState() {
        if (GlobalConfig.serverConfig != null) {
            GlobalConfig.serverConfig.applyTo(this);
        }
    }

    protected void setFullScreenLayout() {
        Window win = getWindow();
        if (win != null) {
            win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The page sees every touch first, whether or not the window then consumes it.
        activityDelegate.onTouchEvent(ev);
        View focusView = getCurrentFocus();
        if (focusView != null) {
            // Tapping outside the focused text field hides the soft keyboard; HIDE_NOT_ALWAYS
            // leaves it up if it was forced open.
            if (ViewUtils.isTouchOutsideFocusedEditText(this, ev)) {
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        // Exceptions from view dispatch are logged and the event is reported as unhandled, instead
        // of propagating out of the activity.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            Logger2.logException(e);
            return false;
        }
    }

    @Override
    public void finish() {
        try {
            super.finish();
            ViewUtils.overridePendingFadeTransition(this);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        // If the API was marked unavailable, closing the page marks it available again; onDestroy
        // repeats the same check.
        if (!MpayManager.getInstance().isApiAvailable()) {
            MpayManager.getInstance().updateApiState(this, true);
        }
    }

    public void fixTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            if (win != null) {
                win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    @Override
    public boolean forceReset() {
        return false;
    }

    @Override
    public String getAppKey() {
        return MCountTracker.getInstance().getAppKey();
    }

    @Override
    public String getLibTag() {
        return MCountTracker.getInstance().getChannel();
    }

    public String getPageName() {
        return pageName;
    }

    @Override
    public PluginHandler getPluginHandler() {
        // With skinning off, a handler with an empty name is returned in place of the shared
        // plugin handler.
        if (applySkin) {
            return PluginHelper.getPluginHandler();
        } else {
            return new PluginHandler("");
        }
    }

    @Override
    public Resources getResources() {
        if (!applySkin) {
            return getOriginResources();
        }
        return super.getResources();
    }

    @Override
    public String getTrackName(Context context) {
        return pageName;
    }

    @Override
    public Map<String, Object> getTrackProperties(Context context) {
        return pageProperties;
    }

    @Override
    public boolean isIgnored() {
        return ignored;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The delegate receives both the raw code and data and an ActivityResult built from them.
        activityDelegate.onActivityResult(requestCode, resultCode, data, ActivityResult.create(resultCode, data));
    }

    @Override
    public void onBackPressed() {
        // The default back handling, followed by the fade transition, runs only when the
        // delegate's isBackEnabled returns false; otherwise the press stops here.
        if (!activityDelegate.isBackEnabled()) {
            super.onBackPressed();
            ViewUtils.overridePendingFadeTransition(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initPluginState();
        // Skipped while inactive, for example after onPause until focus returns.
        if (active) {
            activityDelegate.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initPluginState();
        AppStateBundle.restoreState(this, savedInstanceState);
        activityDelegate = ActivityLauncher.ActivityName.createPage(this);
        if (activityDelegate == null) { // 页面无法识别，则直接移除
            // The stub's parseIntent returns null, and the stub keeps activityDelegate non-null so
            // the callbacks that still run before the activity closes can dereference it.
            activityDelegate = new IntentPage(this) {
                @Override
                protected IntentData parseIntent(Intent intent) {
                    return null;
                }
            };
            // super.onCreate must still run before finish, because Android requires every onCreate
            // override to call it.
            super.onCreate(savedInstanceState);
            super.finish();
        } else {
            ActivityLauncher.ActivityName.onPageCreated(activityDelegate);
            activityDelegate.data = activityDelegate.parseIntent(getIntent()); // 更新新页面的数据intent
            // Order: the intent is parsed into data, then the page runs cleanup and setupWindow,
            // restores its state, and only then does super.onCreate run.
            activityDelegate.cleanup();
            activityDelegate.setupWindow();
            activityDelegate.onRestoreState(savedInstanceState);
            super.onCreate(savedInstanceState);
            // A bundle carrying saved app state means the activity is being rebuilt. In that case
            // the page is not created; a toast is shown and the activity closes.
            if (!AppStateBundle.hasSavedState(savedInstanceState)) {
                active = true;
                try {
                    activityDelegate.onCreate(savedInstanceState);
                    Logger2.log("onCreate: " + activityDelegate.getClass().getSimpleName());
                    if (TextUtils.equals(ActivityLauncher.ActivityName.WebLinksActivity.name(), getIntent().getAction())) {
                        // Web跳原生，取消换肤
                        setApplySkin(false);
                    }
                } catch (Exception e) {
                    // Any failure while the page builds itself closes the activity and logs the
                    // message together with this context.
                    super.finish();
                    Logger2.logWithContext(e.getMessage(), this);
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, R.string.netease_mpay__activity_rebuild, Toast.LENGTH_LONG).show();
                super.finish();
            }
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View view = activityDelegate.onCreateView(name, context, attrs);
        // A null view from the page falls back to the framework's default inflation.
        return view == null ? super.onCreateView(name, context, attrs) : view;
    }

    @Override
    protected void onDestroy() {
        activityDelegate.onBackPressed();
        Logger2.log("onDestroy: " + activityDelegate.getClass().getSimpleName());
        super.onDestroy();
        if (!MpayManager.getInstance().isApiAvailable()) {
            MpayManager.getInstance().updateApiState(this, true);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        activityDelegate.onExitAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        activityDelegate.onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        // Marks the pause for the next onResume and stops configuration forwarding until the
        // window regains focus.
        wasPaused = true;
        WidgetStateManager.getInstance().onHostPause();
        active = false;
        activityDelegate.onStop();
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        activityDelegate.onStart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        activityDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        initPluginState();
        super.onRestart();
        activityDelegate.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        activityDelegate.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MpayManager manager = MpayManager.getInstance();
        // Every resume marks the API available, whereas finish and onDestroy do so only when it
        // was unavailable.
        manager.updateApiState(this, true);
        activityDelegate.setupWindow();
        activityDelegate.onResume();
        // needRefresh is true only when this resume follows a pause; the first resume after
        // creation passes false.
        boolean needRefresh = wasPaused;
        wasPaused = false;
        ActivityLauncher.ActivityName.onPageResumed(activityDelegate, needRefresh);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // App state goes into the bundle ahead of the page's own state; onCreate detects it
        // through hasSavedState to recognise a rebuild.
        AppStateBundle.saveState(outState);
        activityDelegate.onSaveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        activityDelegate.onPause();
    }

    @Override
    protected void onStop() {
        activityDelegate.onRestart();
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger2.log("onWindowFocusChanged: " + activityDelegate.getClass().getSimpleName() + " " + hasFocus);
        // Gaining focus re-runs window setup, reactivates configuration forwarding and marks the
        // API available; losing focus only forwards the event.
        if (hasFocus) {
            activityDelegate.setupWindow();
            active = true;
            MpayManager.getInstance().updateApiState(this, true);
        }
        activityDelegate.onWindowFocusChanged(hasFocus);
    }

    /**
     * Takes effect on the next getResources or getPluginHandler call; onCreate sets it to false
     * for pages opened with the WebLinksActivity action.
     */
    public void setApplySkin(boolean applySkin) {
        this.applySkin = applySkin;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    /**
     * The same value is returned by getTrackName; it stays null until a page sets it.
     */
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * The map is stored as given and handed out by getTrackProperties.
     */
    public void setPageProperties(Map<String, Object> properties) {
        this.pageProperties = properties;
    }

}
