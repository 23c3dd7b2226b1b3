/*
 * Shows custom-layout toasts one at a time for scan-code pages. showToast ignores empty messages
 * and cancels any toast still showing. It builds a ToastContent whose view is inflated from the
 * scan-code layout, then places the toast by its offsets. A main-looper timer cancels the toast
 * after 10 seconds unless a newer toast has replaced it in the shared static slot.
 */
package com.netease.mpay.codescanner;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;

public class ScanCodeToast {

    /**
     * Holds the most recent toast; volatile so the delayed runnable reads the latest assignment.
     * It is cleared by cancelToast.
     */
    private static volatile Toast currentToast;

    private static Toast buildToast(Context context, com.netease.mpay.widget.toast.ToastContent provider) {
        Toast toast = new com.netease.mpay.widget.toast.CustomToast(context, false);
        int xOffset = provider.getXOffset();
        int yOffset = provider.getYOffset();
        // Gravity follows the offsets: both zero gives CENTER; x zero alone gives top and
        // horizontally centred; y zero alone gives left and vertically centred; both non-zero
        // leaves 0. For example, x=0 and y=120 places the toast 120 px below the top centre.
        int gravity = 0;
        if (yOffset == 0 && xOffset == 0) {
            gravity = Gravity.CENTER;
        } else if (xOffset == 0) {
            gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        } else if (yOffset == 0) {
            gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        }
        toast.setGravity(gravity, provider.getXOffset(), provider.getYOffset());
        toast.setView(provider.createView());
        // Shown before returning, so showToast stores a toast that is already visible.
        toast.show();
        return toast;
    }

    private static com.netease.mpay.widget.toast.ToastContent createToastView(final Context context, final String msg, final int x, final int y) {
        return new com.netease.mpay.widget.toast.ToastContent() {
            @Override
            public int getXOffset() {
                return x;
            }

            @Override
            public int getYOffset() {
                return y;
            }

            @Override
            public View createView() {
                View toastView = LayoutInflater.from(context).inflate(R.layout.netease_mpay__login_scan_code_login_toast, null, false);
                View toastLayout = toastView.findViewById(R.id.netease_mpay__login_scan_code_toast_layout);
                ViewGroup.LayoutParams layoutParams = toastLayout.getLayoutParams();
                // The toast layout's width is forced to the max-width dimension whatever the text
                // length.
                layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__login_scan_code_toast_max_width);
                toastLayout.setLayoutParams(layoutParams);
                TextView toastTextView = (TextView) toastView.findViewById(R.id.netease_mpay__login_scan_code_toast);
                toastTextView.setText(msg);
                return toastView;
            }
        };
    }

    public static synchronized void cancelToast() {
        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
    }

    public static void showToast(final Context context, String msg, final int x, final int y) {
        if (!TextUtils.isEmpty(msg)) {
            if (currentToast != null) {
                cancelToast();
            }
            // For an Activity, the view is inflated with PluginHelper.getProxyActivity2's result,
            // while the Toast itself is built with the original context.
            Context activity = context instanceof Activity ? PluginHelper.getProxyActivity2((Activity) context) : context;
            final com.netease.mpay.widget.toast.ToastContent toastView = createToastView(activity, msg, x, y);
            currentToast = buildToast(context, toastView);
            // The hash tags this toast so the 10-second timer cancels it only if it is still
            // current; a newer toast has another hash and is left alone.
            final int toastHash = currentToast.hashCode();
            new Handler(Looper.getMainLooper())
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (currentToast != null && toastHash == currentToast.hashCode()) {
                                cancelToast();
                            }
                        }
                    }, 10000L);
        }
    }
}
