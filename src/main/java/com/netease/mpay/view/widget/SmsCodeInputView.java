/*
 * Binds the numeric code field and the send button in the SMS box. The send listener belongs to
 * the page; after asking for a code the page calls startCountDown, which disables the button and
 * runs a CountdownTimer on it. When the timer finishes, the button gets its earlier text back and
 * is enabled again. The done key goes to the submit listener.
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
import com.netease.mpay.widget.CountdownTimer;

/**
 * The SMS code field and its send button; the done key submits like the page's button. While a
 * code is on its way the send button counts down 60 seconds and cannot be pressed.
 */
public class SmsCodeInputView {
    private static final int COUNTDOWN_SECONDS = 60;

    private final EditText codeInput;
    private final TextView sendButton;
    /**
     * The running timer, kept so that a new countdown cancels the old one first.
     */
    private CountdownTimer timer;

    public SmsCodeInputView(Activity activity, View smsBox, View.OnClickListener sendClick, final View.OnClickListener submitClick) {
        codeInput = (EditText) smsBox.findViewById(R.id.netease_mpay__sms_input);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitClick.onClick(v);
                    return true;
                }
                return false;
            }
        });
        sendButton = (TextView) smsBox.findViewById(R.id.netease_mpay__sms_send);
        sendButton.setOnClickListener(sendClick);
    }

    public String getCode() {
        // Trimmed, so " 1234 " reads as "1234".
        return codeInput.getText().toString().trim();
    }

    public void clearCode() {
        codeInput.setText("");
    }

    public void requestInputFocus() {
        codeInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) codeInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(codeInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void startCountDown(Activity activity) {
        // The label is captured before the countdown so that onFinish can restore it. A call made
        // mid-countdown captures whatever the button shows at that moment.
        final CharSequence sendText = sendButton.getText();
        if (timer != null) {
            timer.cancel();
        }
        // Disabled before the timer starts, so the button cannot ask for another code during the
        // countdown; only onFinish enables it again.
        sendButton.setEnabled(false);
        timer = new CountdownTimer(activity, sendButton, COUNTDOWN_SECONDS, 1, new CountdownTimer.OnFinishListener() {
            @Override
            public void onFinish() {
                sendButton.setText(sendText);
                sendButton.setEnabled(true);
            }
        });
        timer.start();
        // Focus moves to the field and the keyboard is requested, so the code can be typed as soon
        // as it arrives.
        requestInputFocus();
    }
}
