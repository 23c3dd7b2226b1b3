/*
 * Builds a password-error dialog on top of TwoButtonMessageFragment. It can show a close button
 * and can render part of its message as a tappable link. getInstance stores the caller's callback
 * in the static callback field and puts the showClose flag into the fragment's arguments Bundle.
 * onViewCreated reads that flag back to show or hide the close icon. setMessage takes its text and
 * link title from the same callback, and a link tap calls back into it.
 */
package com.netease.epay.sdk.base.view;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.EpayClickableSpan;

public class PwdErrorTipFragment extends TwoButtonMessageFragment {
    public static final String KEY_SHOWCLOSE = "KEY_SHOWCLOSE";
    private boolean showClose = false;

    public static PwdErrorTipFragment getInstance(TwoBtnFragCallback thisCallback, boolean showClose) {
        // callback is static, so it is shared by all instances, and the most recent getInstance
        // call decides which callback they all use.
        callback = thisCallback;
        PwdErrorTipFragment pwdErrorTipFragment = new PwdErrorTipFragment();
        Bundle bundle = new Bundle();
        // Keeping the flag in the arguments Bundle instead of a field lets it survive when Android
        // recreates the fragment.
        bundle.putBoolean(KEY_SHOWCLOSE, showClose);
        pwdErrorTipFragment.setArguments(bundle);
        return pwdErrorTipFragment;
    }

    @Override
    protected View getInflaterLayout(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.epaysdk_frag_pwd_error_tip, null);
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key falls back to false, so the close icon is hidden.
            showClose = arguments.getBoolean(KEY_SHOWCLOSE, false);
        }
        ImageView iv_frag_close = (ImageView) v.findViewById(R.id.iv_frag_close_c);
        if (showClose) {
            iv_frag_close.setVisibility(View.VISIBLE);
            iv_frag_close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                }
            });
        } else {
            iv_frag_close.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setMessage(TextView messageTv) {
        String message = callback.getMsgWithCode();
        // The link is styled only when the title is non-empty and occurs in the message; any other
        // case shows plain text.
        if (!TextUtils.isEmpty(callback.getTextLinkTitle()) && message.indexOf(callback.getTextLinkTitle()) >= 0) {
            // The link title occurs in the message here, so start is a valid index for the span
            // range.
            int start = message.indexOf(callback.getTextLinkTitle());
            SpannableString spannableString = new SpannableString(message);
            // The span covers only the first occurrence of the title. For example, the message
            // "Wrong password, reset it" with title "reset" gives start 16 and end 21.
            spannableString.setSpan(new EpayClickableSpan(false, getResources().getColor(R.color.epaysdk_v2_text_link)) {
                @Override
                public void onClick(View widget) {
                    callback.linkTitleClick();
                    // When autoDismiss is true, the dialog closes and the static callback is
                    // cleared, so the fragment no longer holds a reference to the caller.
                    if (callback.autoDismiss()) {
                        dismissAllowingStateLoss();
                        callback = null;
                    }
                }
            }, start, start + callback.getTextLinkTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageTv.setText(spannableString);
            // Without LinkMovementMethod, taps on the TextView would not reach the span's onClick.
            messageTv.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            messageTv.setText(message);
        }
    }
}
