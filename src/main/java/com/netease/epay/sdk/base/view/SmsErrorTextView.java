/*
 * Link-styled text that, when tapped, first runs any outside click listener and then opens
 * NoSmsFragment for the configured phone number and no-SMS type. It registers itself as its own
 * click listener, so callers hook in through setOuterOnClickListener rather than replacing the
 * dialog behaviour.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.ui.NoSmsFragment;

import androidx.fragment.app.FragmentActivity;

/**
 * "No code received?" link: shows what to check for the phone the code went to.
 */
public class SmsErrorTextView extends TextView implements View.OnClickListener {
    private String phoneNum;
    /**
     * Defaults to 1 when setNoSmsType is never called.
     */
    private int noSmsType = 1;
    private View.OnClickListener outer;

    public SmsErrorTextView(Context context) {
        this(context, null);
    }

    public SmsErrorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.epaysdk_sms_not_received);
        setTextColor(getResources().getColor(R.color.epaysdk_text_link));
        // Takes the one click-listener slot for itself; setOuterOnClickListener is the way to add
        // caller behaviour without losing the dialog.
        super.setOnClickListener(this);
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    /** 1: the account's safe phone; 2: the phone the bank card was signed with. */
    public void setNoSmsType(int noSmsType) {
        this.noSmsType = noSmsType;
    }

    public void setOuterOnClickListener(View.OnClickListener listener) {
        this.outer = listener;
    }

    @Override
    public void onClick(View v) {
        if (outer != null) {
            outer.onClick(v);
        }
        // The dialog needs a FragmentActivity's fragment manager; with any other context only the
        // outer listener runs.
        if (getContext() instanceof FragmentActivity) {
            // phoneNum is passed as set and may be null if setPhoneNum was never called.
            NoSmsFragment.getInstance(noSmsType, phoneNum).show(((FragmentActivity) getContext()).getSupportFragmentManager(), "noSms");
        }
    }
}
