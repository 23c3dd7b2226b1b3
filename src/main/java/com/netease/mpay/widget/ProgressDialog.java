/*
 * Builds the login progress dialog with its own theme and layout. show2 creates a dialog with no
 * cancel listener and returns it. create unwraps the context, sets the content view, copies a
 * short-edges cutout setting from the host activity and centres the window.
 */
package com.netease.mpay.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.SdkAvailability;

public class ProgressDialog extends SafeDialog {
    public ProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static ProgressDialog show2(Context context, boolean cancelable) {
        ProgressDialog dialog = create(context, cancelable, null);

        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private static ProgressDialog create(Context context, boolean cancelable,
                                         DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(
                SdkAvailability.unwrapContext(context),
                R.style.NeteaseMpay_Login_ProgressDialog);

        dialog.setContentView(R.layout.netease_mpay__login_progress_dialog);

        // Checked on the original context, since hasDisplayCutout needs an Activity to read its
        // window mode.
        if(hasDisplayCutout(context)) {
            ViewUtils.allowDisplayCutout(dialog.getWindow());
        }

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;

        dialog.setCancelable(cancelable);

        // A listener is not attached to a dialog that cannot be cancelled.
        if (cancelListener != null && cancelable) {
            dialog.setOnCancelListener(cancelListener);
        }

        return dialog;
    }

    private static boolean hasDisplayCutout(Context context) {
        // layoutInDisplayCutoutMode exists from API 28 (P), so older devices report no cutout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }

        if (!(context instanceof Activity)) {
            return false;
        }

        boolean result = false;
        try {
            int mode = ((Activity) context).getWindow().getAttributes().layoutInDisplayCutoutMode;
            // Only SHORT_EDGES counts; the other modes return false.
            if (mode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES) {
                result = true;
            }
        } catch (Exception e) {
            Logger2.debug(e);
        }

        return result;
    }
}
