/*
 * Shows a list of SignAgreementInfo as one linked line after the prefix "阅读并同意", built by
 * SignAgreementInfo.toLinkableText. It keeps the list so that a tap on the line can open the first
 * agreement's page in WebViewActivity.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.ui.WebViewActivity;

import java.util.List;

/**
 * "Read and agree" line of the add-card pages: each agreement a link that opens its page.
 */
public class AgreementTextView extends TextView {
    private List<SignAgreementInfo> agreements;

    public AgreementTextView(Context context) {
        super(context);
    }

    public AgreementTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAgreementList(List<SignAgreementInfo> agreements) {
        this.agreements = agreements;
        setText(SignAgreementInfo.toLinkableText(getContext(), "阅读并同意", agreements));
        // The link spans in the built text receive taps only with this movement method set.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** A tap on the whole agreement line (a single link to them) opens the first agreement's page. */
    public void onClick(View widget) {
        // Does nothing when the list is null or empty or the first agreement has no address; later
        // agreements are never opened from here.
        if (agreements != null && !agreements.isEmpty() && !TextUtils.isEmpty(agreements.get(0).agreementAddress)) {
            WebViewActivity.launch(getContext(), agreements.get(0).agreementAddress);
        }
    }

    /** The agreements open as links here, never in a sheet. */
    public boolean isActionSheetShow() {
        return false;
    }

    /**
     * There is nothing to close, since no sheet is ever shown.
     */
    public void disMissSheet() {
    }
}
