/*
 * Sets the password EditText in the box to masked text input, optionally with the keyboard's
 * suggestions off, and sends the done key to the submit listener. The page reads, clears or
 * focuses the field through the other methods.
 */
package com.netease.mpay.view.widget;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.R;

/**
 * The password field of the URS login page; the done key submits like the page's button. An
 * input style of 1 keeps the keyboard's own suggestions off.
 */
public class PasswordInputView {
    private final EditText passwordInput;

    public PasswordInputView(View passwordBox, final View.OnClickListener submitClick, int inputStyle) {
        passwordInput = (EditText) passwordBox.findViewById(R.id.netease_mpay__password_input);
        // An inputStyle of 1 adds TYPE_TEXT_FLAG_NO_SUGGESTIONS to the text and password flags;
        // any other value, such as 0 or 2, leaves only those two flags.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                | (1 == inputStyle ? InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS : 0));
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Returning true marks the done action as handled, so the editor does not also
                    // run its default action for it.
                    submitClick.onClick(v);
                    return true;
                }
                return false;
            }
        });
    }

    public void setHint(String hint) {
        passwordInput.setHint(hint);
    }

    public String getPassword() {
        // Not trimmed, so spaces typed at either end stay in the password.
        return passwordInput.getText().toString();
    }

    public void clearPassword() {
        passwordInput.setText("");
    }

    public void requestInputFocus() {
        // Focus is taken first so that the field is the focused view when showSoftInput targets
        // it. SHOW_IMPLICIT is a request the system may decline, and a null manager skips the
        // keyboard without error.
        passwordInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) passwordInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
