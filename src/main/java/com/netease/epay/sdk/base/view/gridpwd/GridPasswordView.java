/*
 * Single numeric EditText that holds a six-digit payment password. It masks the digits, caps the
 * length at six, and spaces the characters. A watcher reports each key to the listener's riskInput
 * as a typing or deleting event, and reports the full text with a completion flag after every
 * change. The cell-related methods keep the interface of a grid input while this view uses one
 * field and the system keyboard.
 */
package com.netease.epay.sdk.base.view.gridpwd;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;

/**
 * The 6-digit payment password input.
 */
public class GridPasswordView extends EditText {
    private static final int LENGTH = 6;
    private EpaySdkPasswordChangedListener listener;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setTransformationMethod(PasswordTransformationMethod.getInstance());
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        // Spacing of one em between characters.
        setLetterSpacing(1f);
        addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Skips changes that neither add nor remove characters.
                if (listener != null && (before > 0 || count > 0)) {
                    // Typing one digit gives before 0, count 1, so false; a backspace gives before
                    // 1, count 0, so true.
                    listener.riskInput(count < before);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    // The length filter keeps length at six or less, so true means exactly six
                    // digits.
                    listener.onPwdChanged(s.length() == LENGTH, s.toString());
                }
            }
        });
    }

    public void setOnPasswordChangedListener(EpaySdkPasswordChangedListener listener) {
        this.listener = listener;
    }

    public void clearPassword() {
        // Fires the watcher, so the listener hears riskInput(true) if text was present and then
        // onPwdChanged(false, "").
        setText("");
    }

    public void showKeyBoard() {
        // Focus comes first; showSoftInput works on the focused view.
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** The digit cells: this one input holds all six. */
    public TextView[] getViewArr() {
        // A one-element array, so callers that loop over cells touch this input only.
        return new TextView[]{this};
    }

    /** Whether a password keyboard of its own stays up (this input uses the system's, shown on demand). */
    public boolean isAlwaysOn() {
        return false;
    }

    /** After a locked-orientation change: the single input needs no re-layout of cells. */
    public void screenOrientationChange() {
    }
}
