/*
 * Base class for SDK pages that live inside a host FragmentActivity instead of being activities
 * themselves. The host builds the page with its activity, fills data by calling parseIntent on the
 * launch intent, and forwards each lifecycle and input event to the matching hook. Every hook does
 * nothing by default. Pages reach the screen only through the shared activity field. The alerter
 * and the DialogHelper are created on first use and then kept for the life of the page.
 */
package com.netease.mpay;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.widget.Alerter2;

/**
 * A page shown in a host activity (BaseActivity). The host creates it from the launch intent,
 * sets {@link #data} from {@link #parseIntent} and forwards its lifecycle to the hooks below (pages
 * build their views in {@link #onCreate}; the host's onSaveInstanceState reaches {@link #onSaveState}).
 */
public abstract class IntentPage<T extends IntentData> {
    /**
     * The host activity. Every view lookup, toast and dialog of the page goes through it.
     */
    public final FragmentActivity activity;
    /**
     * Stays null until the host sets it from parseIntent, so subclasses must check it, as
     * GuestRecoverActivity does in onCreate.
     */
    public T data;
    public String pageTitle;

    private DialogHelper dialogHelper;
    private Alerter2 dialog;

    public IntentPage(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Each subclass returns its own IntentData type here; for example, GuestRecoverActivity wraps
     * the intent in a PermissionRequest2.
     */
    protected abstract T parseIntent(Intent intent);

    /** Called before the page's views exist: drops state a previous page left behind. */
    public void cleanup() {
    }

    public void setupWindow() {
    }

    public void onRestoreState(Bundle savedInstanceState) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onSaveState(Bundle outState) {
    }

    public void onPostCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onDestroy() {
    }

    public void onBackPressed() {
    }

    public void onNewIntent(Intent intent) {
    }

    /**
     * The default ignores both the raw result and the ActivityResult, so a page that launches
     * something for a result must override this.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult result) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * The default returns null and supplies no view of its own.
     */
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return null;
    }

    /** A view for the action-bar host to inflate in place of the platform's; null lets it inflate. */
    public View createView(String name, Context context, AttributeSet attrs) {
        return null;
    }

    public void onTouchEvent(MotionEvent event) {
    }

    public void onEnterAnimation() {
    }

    public void onExitAnimation() {
    }

    /** The login host's window was attached / detached. */
    public void onAttach() {
    }

    public void onDetach() {
    }

    /** The login host is finishing (called after its finish()). */
    public void onFinish() {
    }

    /** The host is finishing (the pay host calls it from finish()). */
    public void onDestroyView() {
    }

    /** True when the page handles back itself; the host then leaves the press to it. */
    public boolean isBackEnabled() {
        return false;
    }

    /**
     * Both checks default to false, so a page neither intercepts touches nor reports itself
     * loading unless it overrides them.
     */
    public boolean isInterceptTouch() {
        return false;
    }

    public boolean isLoading() {
        return false;
    }

    public void onHomeClick() {
        // By default Home acts like the back key and goes through the activity's own back
        // handling.
        activity.onBackPressed();
    }

    public void setTitle(String title) {
        pageTitle = title;
    }

    /** Page name reported to the tracker. */
    public void setPageName(String name) {
        // Only a BaseActivity host can record the page name; under any other host the name is
        // silently dropped.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setPageName(name);
        }
    }

    public void setPageName2(String name) {
        setPageName(name);
    }

    public View getActionBarView() {
        // Returns null when the host layout has no view with this id.
        return activity.findViewById(R.id.netease_mpay__action_bar);
    }

    public void toast(String msg) {
        // Shows a short toast on the host activity, so, like any Toast, it must be called on the
        // main thread.
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    public void alert(String msg) {
        // Unlike getDialog, this builds a new Alerter2 on every call, so repeated alerts do not
        // share one instance.
        new Alerter2(activity).showMessage(msg);
    }

    /** The page's alerter for messages and confirm dialogs. */
    public Alerter2 getDialog() {
        // Created on the first call and reused afterwards, so all of this page's messages go
        // through one Alerter2.
        if (dialog == null) {
            dialog = new Alerter2(activity);
        }
        return dialog;
    }

    public DialogHelper getDialogHelper() {
        // Created lazily in the same way and kept for the page's life.
        if (dialogHelper == null) {
            dialogHelper = new DialogHelper();
        }
        return dialogHelper;
    }

    /**
     * Being an inner class, each helper is bound to its page and uses that page's activity.
     */
    public class DialogHelper {
        public Dialog showDialog(String message, String positive, DialogInterface.OnClickListener positiveListener,
                                 String negative, DialogInterface.OnClickListener negativeListener) {
            // This shorter form passes false for cancelable.
            return showDialog(message, positive, positiveListener, negative, negativeListener, false);
        }

        public Dialog showDialog(String message, String positive, DialogInterface.OnClickListener positiveListener,
                                 String negative, DialogInterface.OnClickListener negativeListener, boolean cancelable) {
            // Each call builds a new Alerter2 and returns the Dialog it shows, so the caller can
            // dismiss it later.
            return new Alerter2(activity).showAlertDialog(message, positive, positiveListener, negative, negativeListener, cancelable);
        }
    }
}
