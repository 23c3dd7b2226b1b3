/*
 * Holds any chooser object and forwards a click only when that object implements
 * PayChooserLinkListener, passing the clicked view's context.
 */
package com.netease.epay.sdk.pay.listener;

import android.view.View;

import com.netease.epay.sdk.base_pay.listener.PayChooserLinkListener;

/**
 * Click of the link on a pay method's chooser line: handed to the method.
 */
public class PayChooserLinkTextClickListener<T> implements View.OnClickListener {
    private final T payChooser;

    public PayChooserLinkTextClickListener(T payChooser) {
        this.payChooser = payChooser;
    }

    @Override
    public void onClick(View v) {
        // Any other type, or null, makes the click do nothing.
        if (payChooser instanceof PayChooserLinkListener) {
            ((PayChooserLinkListener) payChooser).onLinkClick(v.getContext());
        }
    }
}
