/*
 * Numeric input for an SMS code, capped at six characters by a length filter. After each edit a
 * watcher reports the whole text and its length to the listener, and also reports completion when
 * the length reaches six. With no listener set, edits are not reported.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input of an SMS verification code: digits only, at most CODE_LENGTH of them. The listener hears
 * each change (with the number of digits typed) and, once all digits are in, the whole code.
 */
public class SmsAuthCodeEditText extends EditText {
    public static final int CODE_LENGTH = 6;

    public interface OnTextInputListener {
        void onTextInputChanged(String content, int size);

        void onTextInputCompleted(String content);
    }

    private OnTextInputListener listener;

    public SmsAuthCodeEditText(Context context) {
        this(context, null);
    }

    public SmsAuthCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter means the content never passes CODE_LENGTH, so the completion check below is
        // an exact match.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener == null) {
                    return;
                }
                String content = s.toString();
                // Also called on deletions, including when the field is cleared (size 0).
                listener.onTextInputChanged(content, content.length());
                // Fires every time the text reaches six digits; deleting one and typing it again
                // reports the code again.
                if (content.length() == CODE_LENGTH) {
                    listener.onTextInputCompleted(content);
                }
            }
        });
    }

    public void setOnTextInputListener(OnTextInputListener listener) {
        this.listener = listener;
    }
}
