/*
 * Wraps an EditText and its clear button. The button's visibility tracks whether the field is
 * empty, both at construction and after every edit. Tapping the button clears the field. The
 * keyboard's done and next actions run onAction instead of their default handling.
 */
package com.netease.mpay.view.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * A card number or password field with its clear button: the button shows only while the field
 * holds text and empties it; the keyboard's done/next action runs the given listener.
 */
public class CardNumberInput {
    private final EditText editText;
    private final View clearButton;

    public CardNumberInput(EditText editText, View clearButton, final View.OnClickListener onAction) {
        this.editText = editText;
        this.clearButton = clearButton;
        // Matches the button to any text already in the field before the watcher below exists.
        clearButton.setVisibility(TextUtils.isEmpty(editText.getText()) ? View.GONE : View.VISIBLE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which then hides the button.
                CardNumberInput.this.editText.setText("");
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                CardNumberInput.this.clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done and next are consumed even when onAction is null, so the editor's own
                // handling of them never runs.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (onAction != null) {
                        onAction.onClick(v);
                    }
                    return true;
                }
                // Other actions are left to the default editor handling.
                return false;
            }
        });
    }

    public String getText() {
        // The text is returned as typed, without trimming.
        return editText.getText().toString();
    }

    public void focus() {
        editText.requestFocus();
    }
}
