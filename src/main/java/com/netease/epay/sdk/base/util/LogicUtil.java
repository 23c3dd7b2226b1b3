/*
 * Gathers helpers used across screens: JSON puts that tolerate null, showing dialog fragments in
 * one of three modes (replace the others, stack over them or hide them), a delayed loading dialog
 * tracked per activity, keyboard control, and parsers and formatters for amounts, phone numbers,
 * times and pay codes. showLoading and dismissLoading share PENDING_LOADING and the main-thread
 * handler, so a dismiss that arrives before the delay ends cancels the pending show. Errors from
 * JSON, fragment transactions and Gson are logged and reported through ExceptionUtil under their
 * codes, not thrown.
 */
package com.netease.epay.sdk.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.ui.LoadingFragment;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.netease.epay.brick.crypto.CryptoFactor;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small shared steps of the screens and flows: JSON puts, showing dialog fragments, the soft
 * keyboard, number and phone formats.
 */
public class LogicUtil {
    /**
     * Posts the delayed loading runnables to the main thread, where fragment transactions run.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Holds at most one not-yet-run loading runnable per activity. showLoading replaces it, and
     * dismissLoading or the runnable itself removes it.
     */
    private static final Map<FragmentActivity, Runnable> PENDING_LOADING = new WeakHashMap<>();

    public static void jsonPut(JSONObject json, String key, Object value) {
        // A null object or key is ignored. A JSONException, such as one from a NaN double, is
        // reported rather than thrown.
        if (json == null || key == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            ExceptionUtil.handleException(e, "EP0101");
        }
    }

    public static void jsonPutAll(JSONObject to, JSONObject from) {
        if (to == null || from == null) {
            return;
        }
        // Copies shallowly: nested objects are shared, and keys already present in the target are
        // overwritten.
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            jsonPut(to, key, from.opt(key));
        }
    }

    /** Shows the dialog fragment as the only one: the dialogs shown before are removed. */
    public static void showFragmentInActivity(DialogFragment fragment, FragmentActivity activity) {
        if (fragment == null || activity == null || activity.isFinishing()) {
            return;
        }
        // Every dialog fragment is dismissed first, and the new one is tagged with its simple
        // class name.
        clearAllFragments(activity);
        showFragment(fragment, fragment.getClass().getSimpleName(), activity);
    }

    /** Shows the dialog fragment over the ones already shown. */
    public static void showFragmentKeepAll(DialogFragment fragment, String tag, FragmentActivity activity) {
        if (fragment == null || activity == null || activity.isFinishing()) {
            return;
        }
        showFragment(fragment, tag, activity);
    }

    /** Shows the dialog fragment and hides (not removes) the ones already shown. */
    public static void showFragmentWithHide(DialogFragment fragment, String tag, FragmentActivity activity) {
        if (fragment == null || activity == null || activity.isFinishing()) {
            return;
        }
        // Hidden dialogs stay attached and can come back through reshowAllFragment.
        hideAllFragments(activity);
        showFragment(fragment, tag, activity);
    }

    public static void showFragmentWithConfig(DialogFragment fragment, String tag, FragmentActivity activity, boolean clearOthers, boolean hideOthers) {
        if (fragment == null || activity == null || activity.isFinishing()) {
            return;
        }
        // clearOthers wins when both flags are set; with neither flag, the new dialog stacks over
        // the rest.
        if (clearOthers) {
            clearAllFragments(activity);
        } else if (hideOthers) {
            hideAllFragments(activity);
        }
        showFragment(fragment, tag, activity);
    }

    private static void showFragment(DialogFragment fragment, String tag, FragmentActivity activity) {
        try {
            // show commits a transaction, which throws IllegalStateException once the activity has
            // saved its state; that case is reported under the code instead of crashing.
            fragment.show(activity.getSupportFragmentManager(), tag);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0102");
        }
    }

    public static void clearAllFragments(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        for (Fragment f : fm.getFragments()) {
            if (f instanceof DialogFragment) {
                ((DialogFragment) f).dismissAllowingStateLoss();
            }
        }
    }

    private static void hideAllFragments(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        for (Fragment f : fm.getFragments()) {
            // Dialog fragments whose Dialog has not been created yet are skipped.
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                ((DialogFragment) f).getDialog().hide();
            }
        }
    }

    public static void reshowAllFragment(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                ((DialogFragment) f).getDialog().show();
            }
        }
    }

    public static void finishActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /** Marks the running call finished, so the next API call is not refused as too frequent. */
    public static void finishPay() {
        CoreData.lastActionTime = 0;
    }

    /** Shows the loading dialog under the tag after the delay, unless it is dismissed first. */
    public static void showLoading(String url, long delayMillis, final String tag, final FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // Removes its own entry first, so a later dismissLoading finds nothing pending.
                PENDING_LOADING.remove(activity);
                // Skips when the activity is finishing or a fragment with this tag is already
                // present, so repeated calls never stack two loading dialogs.
                if (activity.isFinishing() || activity.getSupportFragmentManager().findFragmentByTag(tag) != null) {
                    return;
                }
                showFragmentKeepAll(new LoadingFragment(), tag, activity);
            }
        };
        // A newer request replaces an older pending one and cancels it, so only the last delay
        // counts. Example: a 500 ms request followed 200 ms later by another 500 ms request shows
        // the dialog at 700 ms.
        Runnable previous = PENDING_LOADING.put(activity, show);
        if (previous != null) {
            MAIN.removeCallbacks(previous);
        }
        MAIN.postDelayed(show, delayMillis);
    }

    public static void dismissLoading(String tag, FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        // Cancelling the pending runnable covers a dismiss that arrives before the delay ends; the
        // tag lookup covers a dialog that is already shown.
        Runnable pending = PENDING_LOADING.remove(activity);
        if (pending != null) {
            MAIN.removeCallbacks(pending);
        }
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (f instanceof DialogFragment) {
            ((DialogFragment) f).dismissAllowingStateLoss();
        }
    }

    public static String getStringByRes(int resId, Object... args) {
        // Formats against the current activity's resources; with no activity yet, it returns empty
        // text.
        Context context = FrameworkActivityManager.getInstance().currentActivity();
        if (context == null) {
            return "";
        }
        return args.length == 0 ? context.getString(resId) : context.getString(resId, args);
    }

    public static BigDecimal getBigDecimalFromString(String text) {
        try {
            // Null or non-numeric text, such as "12a", yields 0 instead of an exception; " 3.50 "
            // gives 3.50.
            return new BigDecimal(text.trim());
        } catch (Exception e) {
            return new BigDecimal("0");
        }
    }

    public static void showSoftInput(View view) {
        showSoftInput(view, false);
    }

    /** Shows the keyboard for the view; forced, it stays up until hidden explicitly. */
    public static void showSoftInput(View view, boolean force) {
        if (view == null) {
            return;
        }
        // Focus is requested first, because the keyboard is shown only for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, force ? InputMethodManager.SHOW_FORCED : InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftInput(Activity activity) {
        // With no focused view there is no window token to hide the keyboard from.
        if (activity == null || activity.getCurrentFocus() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static boolean isSoftInputActive(Context context) {
        if (context == null) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive reports whether some view is being served by the input method, not whether the
        // keyboard is visible.
        return imm != null && imm.isActive();
    }

    /** "13812345678" -> "138 1234 5678". */
    public static String formatPhoneNumber(String phone) {
        // Any other length, and null, are returned unchanged.
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
    }

    /** The first phone number (11 digits, masked digits allowed) in a text. */
    public static String catchPhoneNum(String text) {
        if (text == null) {
            return null;
        }
        // Matches a 1, two digits, four digits or asterisks, then four digits; for example, it
        // finds "138****5678" in "call 138****5678 now".
        Matcher m = Pattern.compile("1[0-9]{2}[0-9*]{4}[0-9]{4}").matcher(text);
        return m.find() ? m.group() : null;
    }

    /** Milliseconds since the epoch as "yyyy-MM-dd HH:mm:ss"; other text as it is. */
    public static String convertTimestampToTime(String timestamp) {
        try {
            // Non-numeric text makes parseLong throw, so that text is returned as given; numbers
            // are formatted in the device's default time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(Long.parseLong(timestamp)));
        } catch (Exception e) {
            return timestamp;
        }
    }

    /** Whether a text is a pay code the wallet scanned (a URL carrying an orderId). */
    public static boolean isScanPay(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(text.trim());
            return uri.getScheme() != null && !TextUtils.isEmpty(uri.getQueryParameter("orderId"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Which offer to open fingerprint pay fits this device: -1 none (no fingerprint hardware, or
     * the server does not allow it), 1 open it.
     */
    public static int isShowOpenFinger(boolean canUseFingerprintPay, Context context) {
        // Both conditions must hold; the result is only ever 1 or -1.
        return canUseFingerprintPay && hasFingerprintHardware(context) ? 1 : -1;
    }

    public static boolean isSupportFingerPrint(Context context, boolean serverAllows) {
        return serverAllows && hasFingerprintHardware(context);
    }

    /** Whether fingerprint pay can serve the account on this device: an account and the hardware. */
    public static boolean isSupportFingerPrint(Context context, String accountId) {
        return !TextUtils.isEmpty(accountId) && hasFingerprintHardware(context);
    }

    private static boolean hasFingerprintHardware(Context context) {
        // Only the declared hardware feature is checked, not whether a fingerprint is enrolled.
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
    }

    /** A JSON array of objects as a list of the class; null when the text is no such array. */
    public static <T> java.util.ArrayList<T> json2Array(String json, Class<T> clazz) {
        try {
            // getParameterized builds ArrayList<T> at run time, because a generic T can't be named
            // in a class literal. Only JsonParseException is caught.
            return new Gson().fromJson(json, TypeToken.getParameterized(java.util.ArrayList.class, clazz).getType());
        } catch (JsonParseException e) {
            ExceptionUtil.handleException(e, "EP0110");
            return null;
        }
    }

    /** The session's short-password encryption factor as sent back with a new short password. */
    public static JSONObject getFactor(CryptoFactor factor) {
        // Only the six slice bounds are sent, never the session id; a null factor gives an empty
        // object.
        JSONObject json = new JSONObject();
        if (factor != null) {
            jsonPut(json, "wordStart", factor.wordStart);
            jsonPut(json, "wordEnd", factor.wordEnd);
            jsonPut(json, "mStart", factor.mStart);
            jsonPut(json, "mEnd", factor.mEnd);
            jsonPut(json, "nStart", factor.nStart);
            jsonPut(json, "nEnd", factor.nEnd);
        }
        return json;
    }
}
