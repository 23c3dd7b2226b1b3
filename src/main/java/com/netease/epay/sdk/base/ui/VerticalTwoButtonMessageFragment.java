/*
 * Same two-button message dialog, using a layout with stacked buttons and link underlines turned
 * off.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.netease.epay.sdk.base0.R;
import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;

/**
 * The two-button message dialog with its buttons stacked vertically.
 */
public class VerticalTwoButtonMessageFragment extends TwoButtonMessageFragment {

    public static VerticalTwoButtonMessageFragment getInstance(TwoBtnFragCallback callback) {
        // The callback goes into TwoButtonMessageFragment's static field, which every instance
        // shares, so the latest getInstance call's callback is the one in effect.
        TwoButtonMessageFragment.callback = callback;
        VerticalTwoButtonMessageFragment frag = new VerticalTwoButtonMessageFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_SHOWLINKUNDERLINE, false);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected View getInflaterLayout(LayoutInflater inflater) {
        // Inflated without a parent; the dialog attaches the view itself.
        return inflater.inflate(R.layout.epaysdk_frag_titlemsg2btn_vertical, null);
    }
}
