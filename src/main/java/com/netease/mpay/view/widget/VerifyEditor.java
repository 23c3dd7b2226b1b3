/*
 * Binds the numeric code field and the send button in the editor view to the page's listeners. A
 * tap on send goes straight to sendClick, and the done key goes to nextClick with the field as the
 * view. sendVerifyCode only moves focus to the field and opens the keyboard; it sends nothing
 * itself.
 */
package com.netease.mpay.view.widget;

import android.app.Activity;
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
 * The code field of the SMS verify page: a send button that asks for a code and the field that
 * takes it; the done key submits like the page's verify button.
 */
public class VerifyEditor {
    private final EditText codeInput;

    public VerifyEditor(Activity activity, View editorView, View.OnClickListener sendClick, final View.OnClickListener nextClick) {
        codeInput = (EditText) editorView.findViewById(R.id.netease_mpay__sms_input);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    nextClick.onClick(v);
                    return true;
                }
                return false;
            }
        });
        // The send view is not kept in a field, so this class never disables or relabels it.
        editorView.findViewById(R.id.netease_mpay__sms_send).setOnClickListener(sendClick);
    }

    public void setHint(String hint) {
        codeInput.setHint(hint);
    }

    public String getText() {
        // Trimmed, so " 1234 " reads as "1234".
        return codeInput.getText().toString().trim();
    }

    /** A code is on its way: the field takes the focus and the keyboard opens for it. */
    public void sendVerifyCode(Activity activity) {
        codeInput.requestFocus();
        // The input-method manager comes from the activity passed in; a null manager skips the
        // keyboard.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(codeInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
