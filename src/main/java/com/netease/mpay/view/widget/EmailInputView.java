/*
 * Base for the URS email field. The constructor finds the urs_email EditText in the given box,
 * sets an email input type and a next IME action, and routes the next key to nextClick. The
 * accessors read the field trimmed, set it with the cursor at the end, set its hint, and focus it
 * while asking for the soft keyboard.
 */
package com.netease.mpay.view.widget;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.R;

/**
 * The email (URS account) field of the URS login pages; the next key hands on to the next field.
 * An input style of 1 keeps the keyboard's own suggestions off.
 */
public abstract class EmailInputView {
    protected final EditText emailInput;

    protected EmailInputView(View emailBox, final View.OnClickListener nextClick, int inputStyle) {
        // The cast requires the view with this id to be an EditText or a subclass such as
        // AutoCompleteTextView. A missing id would throw.
        emailInput = (EditText) emailBox.findViewById(R.id.netease_mpay__urs_email);
        // Only an inputStyle of exactly 1 adds the no-suggestions flag; any other value adds
        // nothing.
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                | (1 == inputStyle ? InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS : 0));
        emailInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // nextClick must not be null, because the next action calls it without a check.
                // Other actions fall through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    nextClick.onClick(v);
                    return true;
                }
                return false;
            }
        });
    }

    public String getAccount() {
        // Surrounding spaces are dropped, so "  a " comes back as "a".
        return emailInput.getText().toString().trim();
    }

    public void setAccount(String account) {
        emailInput.setText(account);
        // The cursor is moved to the end only for non-null input. For null, setText leaves the
        // field empty.
        if (account != null) {
            emailInput.setSelection(emailInput.getText().length());
        }
    }

    public void setHint(String hint) {
        emailInput.setHint(hint);
    }

    public void requestInputFocus() {
        emailInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) emailInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT is a request the system may decline, so the keyboard is not guaranteed
            // to appear.
            imm.showSoftInput(emailInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
