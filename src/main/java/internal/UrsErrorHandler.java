/*
 * Shows one toast per failed URS call. The callback's content is used as the message only when it
 * is a non-empty String.
 */
package internal;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.util.ToastUtil;

/**
 * Tells the user why a URS call failed: the service's own message when it gave one, else a
 * general one with the code.
 */
public class UrsErrorHandler {
    public static void handle(FragmentActivity activity, String errCode, Object content) {
        // A missing or finishing activity gets no toast, so callbacks that arrive after the screen
        // has closed are dropped silently.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String msg = content instanceof String ? (String) content : null;
        ToastUtil.show(activity, TextUtils.isEmpty(msg) ? "\u767b\u5f55\u5931\u8d25(" + errCode + ")" : msg);
    }
}
