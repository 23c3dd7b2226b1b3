/*
 * Finds the password EditText in the editor view, sets it to masked text input, caps its length
 * from a JSON config and routes the done key to the page's click listener. The page reads the
 * entry back through getText, and the text is not trimmed.
 */
package com.netease.mpay.view.widget;

import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The password field of the password login and set-password pages; the done key acts like the
 * page's button. The common config may limit the length.
 */
public class PasswordEditor {
    private final EditText passwordInput;

    public PasswordEditor(View editorView, final View.OnClickListener doneClick, String config) {
        passwordInput = (EditText) editorView.findViewById(R.id.netease_mpay__password_input);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Zero or a negative number means no filter: {"max_length": 16} limits the field to 16
        // characters, while {"max_length": 0} or a missing key leaves it unlimited.
        int maxLength = maxLength(config);
        if (maxLength > 0) {
            // setFilters replaces any filters the layout had set on the field, rather than adding
            // to them.
            passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The listener receives the EditText itself as the clicked view, not the
                    // page's button.
                    doneClick.onClick(v);
                    return true;
                }
                return false;
            }
        });
    }

    public void setHint(String hint) {
        passwordInput.setHint(hint);
    }

    public String getText() {
        // Not trimmed, so leading and trailing spaces count as part of the password.
        return passwordInput.getText().toString();
    }

    /** The config is JSON text such as {"max_length": 16}; none or a bad one sets no limit. */
    private static int maxLength(String config) {
        if (TextUtils.isEmpty(config)) {
            return 0;
        }
        try {
            // A value that is not a number gives the default 0 here, which means no limit.
            return new JSONObject(config).optInt("max_length", 0);
        } catch (JSONException e) {
            return 0;
        }
    }
}
