/*
 * Help dialog for a missing SMS code. It shows either a given text or a tip built from a type and
 * a phone number, and it closes on its done button.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;

/**
 * "No code received?" help: what to check, for the phone the code went to (or a given text).
 */
public class NoSmsFragment extends SdkFragment {
    private static final String ARG_TEXT = "text";

    public static NoSmsFragment getInstance(String text) {
        NoSmsFragment fragment = new NoSmsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    /** type 1: the account's safe phone; 2: the phone the bank card was signed with. */
    public static NoSmsFragment getInstance(int type, String phone) {
        NoSmsFragment fragment = new NoSmsFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("phone", phone);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_onlymsg, container, false);
        // Without arguments an empty bundle is used, so the text falls back to the account tip
        // with an empty phone number.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        String text = args.getString(ARG_TEXT);
        // An explicit text always wins; type and phone are read only when no text was given.
        if (text == null) {
            String phone = args.getString("phone", "");
            // Type 2 picks the card tip, and any other value, including a missing one, picks the
            // account tip. The phone is put into the tip's format string, so getInstance(2, phone)
            // shows the card tip naming that phone.
            text = getString(args.getInt("type", 1) == 2 ? R.string.epaysdk_no_sms_tips_card : R.string.epaysdk_no_sms_tips_account, phone);
        }
        ((TextView) view.findViewById(R.id.tv_msg)).setText(text);
        view.findViewById(R.id.btn_done).setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }
}
