/*
 * Wires the code field so that every edit reports the trimmed text to onInputChanged, and the done
 * key on an empty field calls onEmptyInput. Subclasses supply both callbacks. setScene records the
 * kind of code, and getText and clear read and reset the field.
 */
package com.netease.mpay.view.widget;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.R;

/**
 * The verification code field of the SMS login pages. Every change of the code is handed on; the
 * done key on an empty field asks the page to say that a code is needed.
 */
public abstract class SmsEditor {
    private final EditText codeInput;
    private String scene;

    public SmsEditor(View editorView) {
        codeInput = (EditText) editorView.findViewById(R.id.netease_mpay__sms_input);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, including clear(), which reports "". Spaces are trimmed,
                // so "  12 " is reported as "12".
                onInputChanged(s.toString().trim());
            }
        });
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // For a non-empty code this returns false, which leaves the done key to the
                // editor's default handling; the page is not called.
                if (actionId == EditorInfo.IME_ACTION_DONE && TextUtils.isEmpty(getText())) {
                    onEmptyInput();
                    return true;
                }
                return false;
            }
        });
    }

    public abstract void onEmptyInput();

    public abstract void onInputChanged(String code);

    /** Which kind of code the field takes: "sms" or "vcode" (voice). */
    public void setScene(String scene) {
        this.scene = scene;
        // The scene is also stored as the view's tag, where codeInput.getTag() returns it.
        codeInput.setTag(scene);
    }

    public String getText() {
        return codeInput.getText().toString().trim();
    }

    public void clear() {
        codeInput.setText("");
    }
}
