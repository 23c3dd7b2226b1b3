/*
 * Wraps a dialog made by SdkAvailability and filled from a layout resource. It keeps the dialog
 * and its error line in fields so showError and dismiss can act on them after show. Confirm hides
 * any earlier error and passes the raw text, which may be empty, to onSubmit. Cancel dismisses
 * before calling onCancel.
 */
package com.netease.mpay.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkAvailability;

/**
 * Asks for the account's password: a title, the password field (its hint is the password policy
 * when there is one), an error line, and confirm/cancel. Confirm hands the input to the listener
 * and leaves the dialog open; the listener dismisses it or shows an error.
 */
public class PasswordDialog {
    public interface InputListener {
        void onSubmit(String password);

        void onCancel();
    }

    private final Activity activity;
    /**
     * Set by show. Both fields are null until then, and showError and dismiss allow for that.
     */
    private Dialog dialog;
    private TextView errorView;

    public PasswordDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(String title, String passwordPolicy, final InputListener listener) {
        // Built on the proxy activity from PluginHelper rather than on activity itself, while
        // activity is still used to look up text.
        dialog = SdkAvailability.createAlertDialog(PluginHelper.getProxyActivity2(activity), false);
        dialog.setContentView(R.layout.netease_mpay__password_dialog);
        ((TextView) dialog.findViewById(R.id.netease_mpay__password_title)).setText(title);
        final EditText input = (EditText) dialog.findViewById(R.id.netease_mpay__password_input);
        // An empty or null policy leaves the hint that the layout sets.
        if (!TextUtils.isEmpty(passwordPolicy)) {
            input.setHint(passwordPolicy);
        }
        errorView = (TextView) dialog.findViewById(R.id.netease_mpay__password_error);
        dialog.findViewById(R.id.netease_mpay__password_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared on each submit so an error from an earlier try does not linger while the
                // listener checks the new input.
                errorView.setVisibility(View.GONE);
                // The text is not trimmed or checked for empty here; that is left to the listener.
                listener.onSubmit(input.getText().toString());
            }
        });
        dialog.findViewById(R.id.netease_mpay__password_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onCancel();
            }
        });
        dialog.show();
    }

    /**
     * Resolves the string resource against the activity held here, then shows it like any text
     * message.
     */
    public void showError(int resId) {
        showError(PluginHelper.getText(activity, resId));
    }

    public void showError(String message) {
        // Before show there is no error view, so the call is ignored.
        if (errorView != null) {
            errorView.setText(message);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    public void dismiss() {
        // Skipped when the dialog was never shown or is already dismissed, so calling it more than
        // once has no further effect.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
