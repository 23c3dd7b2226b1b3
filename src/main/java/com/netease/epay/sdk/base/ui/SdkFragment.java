/*
 * Base DialogFragment for SDK screens. In onCreate it picks a dialog style and makes the dialog
 * non-cancelable. onCreateDialog sends the back key to onDialogBackPressed for subclasses to
 * handle. Lifecycle overrides hide the soft keyboard on pause, cancel UIDispatcher work on
 * destroy, and apply the background and light/dark theme once the view exists. Subclasses can use
 * the keyboard, layout and bottom-sheet helpers, and show/dismissAllowingStateLoss guard against
 * duplicate tags and a host activity that is finishing or destroyed.
 */
package com.netease.epay.sdk.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base0.R;

public class SdkFragment extends DialogFragment {

    /**
     * Dismissal is silently skipped when there is no activity or it is finishing. For an
     * SdkActivity host it is also skipped once that activity is destroyed.
     */
    @Override
    public void dismissAllowingStateLoss() {
        if (this.getActivity() != null && !this.getActivity().isFinishing()) {
            if (this.getActivity() instanceof SdkActivity) {
                if (!((SdkActivity) this.getActivity()).isDestroyed()) {
                    super.dismissAllowingStateLoss();
                }
            } else {
                super.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * After the delay, focus is always requested. The keyboard is only forced open in portrait,
     * because the early return in landscape leaves just the focus change.
     */
    protected void forceShowKeyboard(final View input, long delay) {
        input.postDelayed(new Runnable() {
            @Override
            public void run() {
                input.requestFocus();
                if (UiUtil.isLandScape(getActivity())) {
                    return;
                }
                LogicUtil.showSoftInput(input, true);
            }
        }, delay);
    }

    protected void forceShowKeyboard(final View input) {
        forceShowKeyboard(input, 100);
    }

    /**
     * Limits the content frame to the shorter screen side. A 1080x2340 display gives 1080 in
     * portrait, and the same 1080 in landscape (2340x1080).
     */
    protected void adjustFPLayout(View fl) {
        View flContent = fl.findViewById(R.id.fl_content);
        if (flContent != null) {
            ViewGroup.LayoutParams params = flContent.getLayoutParams();
            if (params != null) {
                WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                display.getMetrics(dm);
                params.width = Math.min(dm.widthPixels, dm.heightPixels);
                flContent.setLayoutParams(params);
            }
        }
    }

    /**
     * Retries hiding until the manager reports success. Starting at 0 with a limit of 5 and the <=
     * test, this allows up to six calls.
     */
    protected void hideSoftInput(final View input) {
        if (getActivity() != null && input != null) {
            boolean success = false;
            int attemptTimes = 0;
            int nMaxTimes = 5;
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            while (!success && attemptTimes <= nMaxTimes) {
                success = imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                attemptTimes++;
            }
        }
    }

    /**
     * Turns the dialog into a bottom sheet that is full width and wraps its content height. It has
     * no decor padding and a transparent background, because a default ColorDrawable is colour 0.
     */
    protected void initDialogConfig() {
        Window dialogWindow = getDialog().getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.epaysdk_dialog_universal;
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawable(new ColorDrawable());
    }

    /**
     * setStyle must run here, before onCreateDialog builds the dialog. Screens marked
     * IFullScreenFragment get the full-screen theme.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.v("FragmentLifecycle #onCreate fragment: %s", getClass().getCanonicalName());
        if (this instanceof IFullScreenFragment) {
            setStyle(STYLE_NO_TITLE, R.style.epaysdk_full_screen_dialog);
        } else {
            setStyle(STYLE_NO_TITLE, R.style.epaysdk_dialog);
        }
        // Back presses and outside touches no longer cancel the dialog, so the key listener below
        // is the only route for the back key.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Only the back key's ACTION_UP reaches the hook, so each press is handled once. Returning
        // true from the hook consumes the key.
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                return onDialogBackPressed();
            } else {
                return false;
            }
        });

        if (getActivity() instanceof SdkActivity) {
            ((SdkActivity) getActivity()).adjustLandLayout(dialog.getWindow());
        }

        return dialog;
    }

    /**
     * Default hook returns false, which leaves the back key unconsumed; subclasses override it to
     * react.
     */
    public boolean onDialogBackPressed() {
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any tasks that UIDispatcher still holds for this fragment, so none run after it is
        // gone.
        UIDispatcher.cancelAll(this);
    }

    @Override
    public void onPause() {
        if (getView() instanceof ViewGroup) {
            // The keyboard is closed for the focused direct child before pausing; when nothing is
            // focused, hideSoftInput gets null and does nothing.
            hideSoftInput(((ViewGroup) getView()).getFocusedChild());
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this instanceof IFullScreenDialogFragment) {
            if (getDialog() != null && getDialog().getWindow() != null) {
                // -1 is MATCH_PARENT for both width and height, which makes
                // IFullScreenDialogFragment dialogs fill the window.
                getDialog().getWindow().setLayout(-1, -1);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            // The rounded centre-dialog background is skipped for full-screen and loading screens.
            // The content description tags which background was applied.
            if (!(this instanceof IFullScreenFragment) && !(this instanceof LoadingFragment)) {
                view.setBackground(getResources().getDrawable(R.drawable.epaysdk_bg_dialog_center));
                view.setContentDescription("epaysdk_alert_bg|GradientDrawable");
            }
            updateViews(view);
        }
    }


    /**
     * A null argument falls back to the fragment's own view before the light or dark mode is
     * applied.
     */
    public void updateViews(View view) {
        if (view == null) view = getView();
        LightDarkSupport.setLightOrDarkMode(getContext(), view);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Avoid showing the same dialog twice when one with this tag is already visible
        Fragment prevFragment = manager.findFragmentByTag(tag);
        // An existing dialog fragment under the tag is replaced by this instance, unless
        // its dialog is already showing and not being removed.
        if (prevFragment instanceof DialogFragment) {
            DialogFragment prevDialogFragment = (DialogFragment) prevFragment;
            Dialog prevDialog = prevDialogFragment.getDialog();
            if (prevDialog != null && prevDialog.isShowing() && !prevFragment.isRemoving()) {
                return;
            }
            // A stale instance under the same tag, such as one whose dialog is hidden or that is
            // being removed, is removed first so only one fragment holds the tag.
            manager.beginTransaction().remove(prevFragment).commit();
            super.show(manager, tag);
        } else {
            super.show(manager, tag);
        }
    }
}
