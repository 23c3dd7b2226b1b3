/*
 * Text button for asking for an SMS code. sendSms calls the listener, disables the button and
 * starts a 60-second CountDownTimer whose ticks rewrite the label. When the timer finishes, or a
 * caller calls resetColdTime, the timer is dropped and the button is enabled again. The timer
 * field doubles as the lock: while it is non-null, further sends are ignored.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;

/**
 * "Get code" button: a click asks the listener to send the code and locks the button for 60 s
 * (the countdown shows on it).
 */
public class SendSmsButton extends TextView implements View.OnClickListener {
    /**
     * Cooldown length in milliseconds; the timer ticks every 1000 ms.
     */
    private static final long COLD_MILLIS = 60000;

    public interface ISendSmsListener {
        void sendSms();
    }

    /** Whether a code has been asked for (by the user or automatically). */
    public boolean isClick;
    private ISendSmsListener listener;
    private CountDownTimer timer;

    public SendSmsButton(Context context) {
        this(context, null);
    }

    public SendSmsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.epaysdk_get_sms_code);
        setTextColor(getResources().getColor(R.color.epaysdk_text_link));
        setOnClickListener(this);
    }

    public void setListener(ISendSmsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        sendSms(false);
    }

    /** Asks for a code (auto: sent on the page's opening) and starts the countdown. */
    public void sendSms(boolean auto) {
        if (timer != null) {
            return;
        }
        // Stays true after the countdown ends; nothing in this class sets it back to false.
        isClick = true;
        if (listener != null) {
            listener.sendSms();
        }
        // Disabled before the timer starts so a second tap cannot reach onClick during the
        // cooldown.
        setEnabled(false);
        timer = new CountDownTimer(COLD_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the remainder; for example, 59500 ms left shows 59.
                setText(getResources().getString(R.string.epaysdk_sms_resend_after, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Goes through resetColdTime so the timer field is cleared; without that, the null
                // check in sendSms would block every later send.
                resetColdTime();
            }
        }.start();
    }

    /** Ends the countdown: the button can be clicked again. */
    public void resetColdTime() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        setEnabled(true);
        setText(R.string.epaysdk_get_sms_code);
    }

    /** Ends the countdown unless the server says the code sent is still good. */
    public void resetColdTime(Boolean codeStillEffective) {
        // A null answer counts as not effective, so the button is released.
        if (codeStillEffective == null || !codeStillEffective) {
            resetColdTime();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelled on detach so the timer no longer ticks against a view that is off screen.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
