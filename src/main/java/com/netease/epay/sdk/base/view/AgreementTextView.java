package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import com.netease.epay.sdk.base.model.SignAgreementInfo;

import java.util.List;

/**
 * "Read and agree" line of the add-card pages: each agreement a link that opens its page.
 */
public class AgreementTextView extends TextView {

    public AgreementTextView(Context context) {
        super(context);
    }

    public AgreementTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAgreementList(List<SignAgreementInfo> agreements) {
        setText(SignAgreementInfo.toLinkableText(getContext(), "阅读并同意", agreements));
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** The agreements open as links here, never in a sheet. */
    public boolean isActionSheetShow() {
        return false;
    }

    public void disMissSheet() {
    }
}
